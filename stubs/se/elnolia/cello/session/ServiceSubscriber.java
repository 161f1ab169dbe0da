// Stand-in for the host session service's ServiceSubscriber (told when a service comes and goes).
package se.elnolia.cello.session;

public interface ServiceSubscriber {
    void serviceAdded();

    void serviceRemoved();
}

// Stand-in for the host MO framework's context handed to each MAO factory.
package se.elnolia.cello.moframework;

public class InitialMaoContext {
    public InitialMaoContext() {
    }
}

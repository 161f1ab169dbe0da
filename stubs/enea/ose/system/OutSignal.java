// Stand-in for the real-time OS's sent-signal type.
package enea.ose.system;

public interface OutSignal {
    int javaToOse();
}

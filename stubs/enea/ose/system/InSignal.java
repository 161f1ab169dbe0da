// Stand-in for the real-time OS's received-signal type.
package enea.ose.system;

public interface InSignal {
    int getSigNo();
}

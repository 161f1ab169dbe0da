// Stand-in for the real-time OS's process handle (a signal's receiver).
package enea.ose.system;

public interface OseProcess {
}

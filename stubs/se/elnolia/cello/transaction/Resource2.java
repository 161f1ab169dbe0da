// Stand-in for the host transaction service's Resource2 (prepare that is told its transaction).
package se.elnolia.cello.transaction;

public interface Resource2 {
    void prepare(Coordinator coordinator) throws PrepareFailedException;
}

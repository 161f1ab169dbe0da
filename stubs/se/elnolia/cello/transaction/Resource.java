// Stand-in for the host transaction service's Resource (a participant in two-phase commit).
package se.elnolia.cello.transaction;

public interface Resource {
    boolean prepare();

    void commit();

    void rollback();
}

// Stand-in for the host MAO support's Reservable (an MO that other MOs can reserve by reference).
package se.elnolia.cello.mao;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;

public interface Reservable {
    void reserve(ManagedObject reservingMo, Coordinator coordinator) throws MoAccessException;

    void release(ManagedObject reservingMo, Coordinator coordinator) throws MoAccessException;
}

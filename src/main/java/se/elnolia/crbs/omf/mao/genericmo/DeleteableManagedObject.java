package se.elnolia.crbs.omf.mao.genericmo;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;

/**
 * An MO that can be deleted without the checks and the lower-layer call of the ordinary delete.
 */
public interface DeleteableManagedObject {

    /**
     * This is used where the ordinary delete's checks and lower-layer call must not run.
     */
    void deleteInternal(Coordinator coordinator) throws MoAccessException;
}

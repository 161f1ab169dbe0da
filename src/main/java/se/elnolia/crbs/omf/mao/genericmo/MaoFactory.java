package se.elnolia.crbs.omf.mao.genericmo;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoNameAlreadyTakenException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * The factory of one MO type as the framework sees it: creates and recovers the MOs of that type.
 */
public interface MaoFactory {

    /**
     * Creates an MO of this factory's type under the given parent, within the coordinator's
     * transaction.
     */
    ManagedObject createMo(ManagedObject parent, AttrList attributes, String identity, ManagedObject source,
            Coordinator coordinator) throws MoAccessException;

    void init();

    /**
     * Rebuilds an MO from stored data. It fails when the MO's name is already taken.
     */
    ManagedObject recoverMo(MoDataWrapper recoveredData) throws MoNameAlreadyTakenException;

    void setMaoContext(InitialMaoContext initialmaocontext);

    void start();
}

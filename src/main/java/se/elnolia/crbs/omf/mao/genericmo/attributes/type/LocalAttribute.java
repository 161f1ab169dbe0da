package se.elnolia.crbs.omf.mao.genericmo.attributes.type;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.Attribute;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * One locally stored attribute of an MO, kept in the MO's stored data.
 */
public interface LocalAttribute {

    /**
     * Gives up the reservations the MO holds through this attribute.
     */
    void delete(ManagedObject myMo, Coordinator coordinator) throws MoAccessException;

    /**
     * The value as the coordinator's transaction sees it.
     */
    Object getValue(Coordinator coord) throws MoAccessException;

    /**
     * Creates the stored attribute from the value in the list (empty when absent) and registers it
     * in the MO data.
     */
    void init(AttrList attributes, MoDataWrapper mMoData, ManagedObject managedObject, Coordinator coordinator)
            throws MoAccessException;

    /**
     * Takes over the stored attribute after a restart.
     */
    void recover(Attribute newValue);

    /**
     * Stores the value in the transaction and moves any reservation held through this attribute
     * from the old value to the new one.
     */
    void setValue(Object newValue, Coordinator coord, ManagedObject myMo) throws MoAccessException;
}

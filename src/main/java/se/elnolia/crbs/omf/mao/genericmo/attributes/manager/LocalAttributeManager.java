package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import java.util.Map;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.genericmo.attributes.type.LocalAttribute;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * The attributes an MO keeps in its own stored data: the model's locally stored attributes,
 * reservedBy, the FRO id and additional attributes.
 */
public interface LocalAttributeManager {

    /**
     * Either this or recover must run first. It binds the stored data that every other method
     * uses.
     */
    void initMoData(AttrList attributes, MoDataWrapper moData, Coordinator coordinator) throws MoAccessException;

    void recover(MoDataWrapper recoveredData);

    /**
     * Sets the FRO id of a new MO and registers it in the stored data.
     */
    void initFroId(int froId) throws MoAccessException;

    /**
     * Fails when no FRO id was set or recovered.
     */
    int getFroId(Coordinator coordinator) throws MoAccessException;

    /**
     * Gives the transaction MoDataWrapper.READ_ACCESS or WRITE_ACCESS to the MO data.
     */
    void handleTransaction(Coordinator coordinator, int access) throws TransactionRequiredException,
            NoPermissionException, ResourceLockedException;

    /**
     * True only for the model's locally stored attributes and reservedBy, never for additional
     * attributes.
     */
    boolean isLocal(String attributeName);

    Object getAttribute(String attributeName, Coordinator coordinator) throws MoAccessException;

    LocalAttribute getLocalAttribute(String attributeName, Coordinator coordinator) throws MoAccessException;

    /**
     * Every name must be local. An unknown name throws NoSuchAttributeException, and names handled
     * before it stay set.
     */
    void setAttributes(Map attributeNameValuePairs, Coordinator coordinator) throws MoAccessException;

    void addReservedBy(ManagedObject moToReference, Coordinator coordinator) throws MoAccessException;

    void removeReservedBy(ManagedObject moToRemove, Coordinator coordinator) throws MoAccessException;

    /**
     * Refuses the delete of an MO that another MO reserves.
     */
    void validateReferencesAtDelete(Coordinator coordinator) throws MoAccessException;

    /**
     * Releases the reservations the MO's own attributes hold.
     */
    void delete(Coordinator coordinator) throws MoAccessException;

    /**
     * Returns null when the MO has no additional attribute of that name.
     */
    Object getAdditionalAttribute(String attributeName, Coordinator coordinator) throws MoAccessException;

    void setAdditionalAttribute(String attributeName, Object attributeValue, Coordinator coordinator)
            throws MoAccessException;

    /**
     * Does nothing when no additional attribute has that name.
     */
    void deleteAdditionalAttribute(String attributeName, Coordinator coordinator);
}

/*
 * Declares the attribute operations on one MO: reading and writing model and additional
 * attributes, reservedBy bookkeeping, the FRO id, transaction access, delete, and actions sent
 * with or without confirmation. Every method takes the Coordinator of the current transaction
 * except clear, initFroId and recover. Most methods declare MoAccessException or subclass-named
 * framework exceptions.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import java.util.Map;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.ResourceUnavailableException;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidator;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * The attributes of one MO: the ones it stores itself and the ones of its FRO in the lower layer.
 */
public interface AttributeManager {

    /**
     * LocalAttributeManager's version of this call adds moToReference to this MO's reservedBy
     * sequence under write access.
     */
    void addReservedBy(ManagedObject moToReference, Coordinator coordinator)
            throws TransactionRequiredException, MoAccessException;

    void checkForReferencesToMO(Coordinator coordinator) throws MoAccessException;

    void clear();

    void createMo(AttrList attributes, Integer softwareRevision, ManagedObject parent, GenericManagedObject genericMao,
            boolean deprecated, Coordinator coordinator) throws MoAccessException;

    void delete(Coordinator coordinator) throws MoAccessException, ProcessingFailureException;

    void deleteAdditionalAttribute(String attributeName, Coordinator coordinator);

    void deleteMo(AttrList attrList, boolean deprecated, Coordinator coordinator) throws MoAccessException;

    /**
     * LocalAttributeManagerImpl returns null for an additional attribute that was never set,
     * rather than throwing.
     */
    Object getAdditionalAttribute(String attributeName, Coordinator coordinator) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException, MoAccessException;

    Object getAttribute(String attributeName, Coordinator coordinator) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException, MoAccessException;

    Object[] getAttributes(String[] attrNames, Coordinator coordinator) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException, MoAccessException;

    int getFroId(Coordinator coordinator) throws MoAccessException, TransactionRequiredException;

    /**
     * Read variant; LocalAttributeManager.handleTransaction takes the access kind as an int
     * instead of having two methods.
     */
    void handleTransactionRead(Coordinator coordinator) throws TransactionRequiredException, NoPermissionException,
            ResourceLockedException;

    /**
     * Write variant of the same access handling as handleTransactionRead.
     */
    void handleTransactionWrite(Coordinator coordinator) throws TransactionRequiredException, NoPermissionException,
            ResourceLockedException;

    /**
     * Takes no Coordinator. In LocalAttributeManagerImpl it registers the id as a persistent
     * attribute, which needs the MO data set by initMoData or recover first.
     */
    void initFroId(int froId) throws MoAccessException;

    void initMoData(AttrList attributes, MoDataWrapper myMoData, Coordinator coordinator) throws MoAccessException;

    void recover(MoDataWrapper recoveredData);

    void removeReservedBy(ManagedObject moToRemove, Coordinator coordinator) throws TransactionRequiredException,
            MoAccessException;

    /**
     * Returns a Map of results, while sendActionWithoutCfm returns nothing and declares only
     * MoAccessException.
     */
    Map sendActionWithCfm(String actionName, Coordinator coordinator, Map attributes)
            throws TransactionRequiredException, MoAccessException;

    void sendActionWithoutCfm(String actionName, Coordinator coordinator, Map attributes) throws MoAccessException;

    void setAdditionalAttribute(String attributeName, Object attributeValue, Coordinator coordinator)
            throws MoAccessException;

    /**
     * isSystemWriteableOnly and performValidation are flags passed next to the MoValidator on each
     * call, so every call chooses them rather than the manager fixing them.
     */
    void setAttributes(Map attributeNameValuePairs, boolean isSystemWriteableOnly, boolean performValidation,
            MoValidator moValidator, Coordinator coordinator) throws MoAccessException;
}

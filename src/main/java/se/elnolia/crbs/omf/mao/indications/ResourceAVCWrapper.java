package se.elnolia.crbs.omf.mao.indications;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.cello.transaction.InactiveTransactionException;
import se.elnolia.cello.transaction.Resource;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapperFactory;

/**
 * <P>
 * Holds attributeValueChange-notifications tentatively during a transaction-objects Resource-interface.
 * Supports commit() and rollback() as required by Resource-interface.
 * </P>
 * 
 * <P>
 * Attribute-value-change-notifications (AVC) must be considered during a transaction-objects Resource-interface.
 * Thus they cannot be actually sent as long as the transaction is not committed. If a transaction is rolled back, they
 * are not any more relevant and must be deleted. Otherwise the notifications can be sent during commit.
 * </P>
 * <P>
 * In order to achieve the functionality required, AVCs are not directly handed over to the notificationsender. instead
 * it is done here. Here they can be stored tentatively and in case of commit pushed to the notifications-sender. In
 * case of rollback, the saved values are removed and end ain oblivion.
 * </P>
 * <P>
 * There is exactly one instance for a combination of MO and transaction.
 * </P>
 */
public final class ResourceAVCWrapper implements Resource {
    private static final Class THIS_CLASS = ResourceAVCWrapper.class;
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    /**
     * places where ResourceAVCWrapper-instances are stored. Key is in principle {@link #key(ManagedObject, Coordinator) } and values are
     * ResourceAVCWrapper-instances
     */
    private static Map resourceAVCWrapperHashMap = Collections.synchronizedMap(new HashMap());
    private final ManagedObject mo;
    private final String key;
    private final Map attrNamesAndValues = new HashMap();
    private final Object mutexInstance = new Object();

    /**
     * Creates the instance, stores it under its key and registers it as resource at the coordinator.
     */
    private ResourceAVCWrapper(final ManagedObject inMo, final Coordinator inCoordinator) {
        mo = inMo;
        key = key(inMo, inCoordinator);
        logger.traceGeneral(THIS_CLASS, "ResourceAVCWrapper() key: " + key);
        // The instance is put into the map before registering; a failed registration takes it
        // out again, since no commit or rollback will ever remove it.
        resourceAVCWrapperHashMap.put(key, this);
        try {
            inCoordinator.registerResource(this);
        } catch (final InactiveTransactionException e) {
            resourceAVCWrapperHashMap.remove(key);
            logger.traceError(THIS_CLASS, "ResourceAVCWrapper(): could not register resource");
        }
    }

    /**
     * defines key used to uniquely identify instance of this type and used as key.
     * 
     * @return String to uniquely denote instance, as soon as mo-name and transactionId are unique
     */
    private static String key(final ManagedObject inMo, final Coordinator inCoordinator) {
        // Two MOs with the same local distinguished name in the same transaction share a key, and
        // with it a wrapper and its stored values.
        return inMo.getLocalDistinguishedName() + "#" + transId(inCoordinator);
    }

    /**
     * get transactionId for a given coordinator
     */
    private static int transId(final Coordinator inCoordinator) {
        return inCoordinator.getTransactionID();
    }

    /**
     * @param inCoordinator for the current transaction
     * @return an instance which is used to store attribut/value-pairs.
     */
    public static ResourceAVCWrapper getInstance(final ManagedObject inMo, final Coordinator inCoordinator) {
        logger.traceEnter(THIS_CLASS, "getInstance()");
        ResourceAVCWrapper wrapper;
        final String key = key(inMo, inCoordinator);
        logger.traceDebug(THIS_CLASS, "getInstance() key: " + key);
        synchronized (resourceAVCWrapperHashMap) {
            // Check and create happen under the map's own lock, so two callers with the same MO
            // and transaction get one shared wrapper and only one resource is registered at the
            // coordinator.
            if (resourceAVCWrapperHashMap.containsKey(key)) {
                wrapper = (ResourceAVCWrapper) resourceAVCWrapperHashMap.get(key);
            } else {
                wrapper = new ResourceAVCWrapper(inMo, inCoordinator);
            }
        }
        logger.traceReturn(THIS_CLASS, "getInstance() key: " + key);
        return wrapper;
    }

    /**
     * Store attribute change notifuikation for later sending. The attribute-name and new value of the given MO are stored
     * for later use. The old value will be overridden.
     * @param inAttrName the name of the attribute
     * @param inNewValue the new value of the attribute
     */
    public void storeAttribute(final String inAttrName, final Object inNewValue) {
        logger.traceEnter(THIS_CLASS, "storeAttribute() inAttrName=" + inAttrName + ", inNewValue=" + inNewValue);
        synchronized (mutexInstance) {
            // Only the latest value per attribute is kept; storing "x" twice before commit sends
            // just the second value.
            attrNamesAndValues.put(inAttrName, inNewValue); // possibly overriding an old one here
        }
        logger.traceReturn(THIS_CLASS, "storeAttribute()");
    }

    /** {@inheritDoc} */
    public void commit() {
        logger.traceEnter(THIS_CLASS, "commit() key: " + key);
        synchronized (mutexInstance) {
            pushAvc();
        }
        // Removing the key after pushing lets a later getInstance() with the same MO and
        // transaction id build a fresh wrapper instead of reusing one already committed.
        resourceAVCWrapperHashMap.remove(key);
        logger.traceReturn(THIS_CLASS, "commit()");
    }

    /** {@inheritDoc} */
    public void rollback() {
        logger.traceEnter(THIS_CLASS, "rollback() key: " + key);
        synchronized (mutexInstance) {
            // Stored values are not sent; dropping the map entry is all rollback does, and the
            // wrapper and its values are left to the garbage collector.
            resourceAVCWrapperHashMap.remove(key);
        }
        logger.traceReturn(THIS_CLASS, "rollback()");
    }

    /**
     * Hands the stored attribute names and values over to the notification sender.
     */
    private void pushAvc() {
        final String[] attrNames = (String[]) attrNamesAndValues.keySet().toArray(new String[0]);
        // keySet() and values() of the same unmodified HashMap iterate in matching order, so
        // attrNames[i] pairs with attrValues[i]; this holds because both are read under
        // mutexInstance.
        final Object[] attrValues = attrNamesAndValues.values().toArray();
        for (int i = 0; i < attrNames.length; i++) {
            logger.traceDebug(THIS_CLASS, " pushAvc() key " + key + " name: " + attrNames[i] + " value: " + attrValues[i]);
        }
        // Called while holding mutexInstance, so storeAttribute() on this wrapper waits until the
        // notification sender returns.
        NotificationSenderWrapperFactory.getNotificationSender().pushAvc(
                mo,
                attrNames,
                attrValues);
    }

    /** {@inheritDoc} */
    public boolean prepare() {
        // Nothing can fail before commit, so the wrapper always votes yes.
        return true;
    }
}

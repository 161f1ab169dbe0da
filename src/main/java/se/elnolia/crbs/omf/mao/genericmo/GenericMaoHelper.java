/*
 * Carries one generic MO through its life. One of three init paths (create, deprecated create,
 * recovery) calls initParts to wire the indication handler, the service handler, a remote
 * attribute manager and the local attribute manager. After that, each get, set, action,
 * reservation, transaction and delete call is handed to the attribute manager. Most methods read
 * fields that initParts sets, so an init must run first or those fields are still null. The create
 * path then registers the LDN, the service subscription, indications and product data, in that
 * order. Every set goes through one private method, and deletes also drop any hardware product
 * data.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.cello.transaction.InactiveTransactionException;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager;
import se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManagerFactory;
import se.elnolia.crbs.omf.mao.genericmo.attributes.manager.RemoteAttributeManager;
import se.elnolia.crbs.omf.mao.indications.IndicationHandler;
import se.elnolia.crbs.omf.mao.indications.IndicationHandlerImpl;
import se.elnolia.crbs.omf.mao.indications.ServiceHandler;
import se.elnolia.crbs.omf.mao.pi.CrbsHardwareProductData;
import se.elnolia.crbs.omf.mao.pi.CrbsHardwareProductDataImpl;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * Does the work of one GenericMao: holds its attribute manager, its indication handler and its hardware product
 * data, and hands each MO operation to them.
 */
public class GenericMaoHelper {

    private static final AbstractLogger logger = LoggingService.getLogger(GenericMaoHelper.class.getName());
    private static final Class THIS_CLASS = GenericMaoHelper.class;
    /**
     * Model attribute whose presence on a type makes registerPi create hardware product data.
     */
    private static final String PRODUCT_DATA = "productData";

    /**
     * The MO this helper serves; set by initParts and used for registrations, transactions and the
     * repository key.
     */
    private GenericMao mo;
    private String moType;
    private GenericMaoContext context;
    private MoMetaDataFinder finder;
    private IndicationHandler indicationHandler;
    private ServiceHandler serviceHandler;
    /**
     * Remote manager built from the type and its service handler; it takes the LDN and indication
     * registrations.
     */
    private RemoteAttributeManager remote;
    /**
     * Local manager that takes almost every operation; it is built on top of remote, the
     * indication handler and the context.
     */
    private AttributeManager attributeManager;
    /**
     * Null unless registerPi found a productData attribute; reset to null once deleted.
     */
    private CrbsHardwareProductData hardware;
    /**
     * True only after the deprecated init; passed to the attribute manager on delete and reported
     * by replacesAnotherMO.
     */
    private boolean deprecated = false;

    /**
     * Creating an MO.
     */
    public void init(final ManagedObject parent, final AttrList attributes, final String identity,
            final String aMoType, final GenericMaoContext aContext, final Integer softwareRevision,
            final Coordinator coordinator, final InitialMaoContext initialMaoContext, final GenericMao aMo)
            throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "init() create - " + aMoType);
        initParts(aMoType, aContext, aMo);
        // createMo runs before any registration and gets false as the deprecated flag, so if it
        // throws, nothing below is registered.
        attributeManager.createMo(attributes, softwareRevision, parent, mo, false, coordinator);
        registerLdn(coordinator);
        registerServiceHandler(coordinator);
        registerIndications();
        // Passes the type set by initParts, so product data appears only when this type's model
        // has productData.
        registerPi(moType, coordinator);
        logger.traceReturn(THIS_CLASS, "init() create - " + aMoType);
    }

    /**
     * Creating a deprecated MO: no attributes and no lower-layer counterpart.
     */
    public void init(final ManagedObject parent, final String identity, final String aMoType,
            final GenericMaoContext aContext, final Coordinator coordinator,
            final InitialMaoContext initialMaoContext, final GenericMao aMo) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "init() deprecated - " + aMoType);
        initParts(aMoType, aContext, aMo);
        deprecated = true;
        // An empty AttrList and the type's software revision from the model are passed, with true
        // as the deprecated flag; unlike the create path, no LDN, service, indication or product
        // data registration follows.
        attributeManager.createMo(new AttrListImpl(context.getMoRepositoryWrapper()),
                Integer.valueOf(finder.getMoData(moType).getSwRevision()), parent, mo, true, coordinator);
        logger.traceReturn(THIS_CLASS, "init() deprecated - " + aMoType);
    }

    /**
     * Recovering an MO after restart; the registrations follow in GenericMao.postRecover.
     */
    public void init(final MoDataWrapper recoveredData, final String aMoType, final GenericMaoContext aContext,
            final InitialMaoContext initialMaoContext, final GenericMao aMo) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "init() recovery - " + aMoType);
        initParts(aMoType, aContext, aMo);
        // Only the stored data is restored; hardware stays null until registerPi is called for
        // this MO.
        attributeManager.recover(recoveredData);
        logger.traceReturn(THIS_CLASS, "init() recovery - " + aMoType);
    }

    /**
     * Order matters: the finder must be read from the context before the service handler lookup
     * needs the type's service name, the remote manager needs that handler, and the attribute
     * manager needs both remote and the indication handler. Each init call builds these parts
     * anew, replacing any from an earlier call.
     */
    private void initParts(final String aMoType, final GenericMaoContext aContext, final GenericMao aMo)
            throws MoAccessException {
        moType = aMoType;
        context = aContext;
        mo = aMo;
        finder = context.getMoMetaDataFinder();
        indicationHandler = new IndicationHandlerImpl(mo);
        // The service handler is chosen by the service name that the model gives this type.
        serviceHandler = context.getServiceHandlerFactory().getServiceHandler(finder.getMoData(moType).getServiceName());
        remote = AttributeManagerFactory.createRemoteAttributeManager(moType, serviceHandler);
        attributeManager = AttributeManagerFactory.createAttributeManager(mo, remote, indicationHandler, context);
    }

    public boolean replacesAnotherMO() {
        return deprecated;
    }

    public void registerLdn(final Coordinator coordinator) {
        // Registers with the remote manager under the MO's local distinguished name.
        remote.registerLdn(mo.getLocalDistinguishedName());
    }

    public void registerIndications() {
        remote.registerIndications(indicationHandler);
    }

    public void registerServiceHandler(final Coordinator coordinator) {
        // Adds the MO itself as a subscriber of the service handler chosen in initParts.
        serviceHandler.addServiceSubscriber(mo);
    }

    public void registerPi(final String aMoType, final Coordinator coordinator) {
        // When the type's model has no productData attribute, hardware stays null and
        // deleteHardware later does nothing.
        if (finder.getMoAttributes(aMoType, PRODUCT_DATA) != null) {
            // A null coordinator selects the product data constructor without one; the create path
            // passes its own coordinator.
            if (coordinator == null) {
                hardware = new CrbsHardwareProductDataImpl(mo);
            } else {
                hardware = new CrbsHardwareProductDataImpl(mo, coordinator);
            }
        }
    }

    /**
     * Enrolls the MO as a resource of the transaction; an inactive transaction becomes
     * ProcessingFailureException naming the LDN and the transaction ID.
     */
    public void registerGenericMaoInTransaction(final Coordinator coordinator) throws MoAccessException {
        try {
            coordinator.registerResource(mo);
        } catch (final InactiveTransactionException e) {
            throw new ProcessingFailureException("Could not register " + mo.getLocalDistinguishedName()
                    + " in transaction " + coordinator.getTransactionID() + ": " + e);
        }
    }

    public void delete(final Coordinator coordinator) throws MoAccessException {
        deleteMo(coordinator);
    }

    /**
     * Deletes with an empty AttrList and then drops product data; unlike delete(AttrList), it
     * leaves the repository wrapper entry in place.
     */
    public void deleteMo(final Coordinator coordinator) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "deleteMo() - " + moType);
        attributeManager.deleteMo(new AttrListImpl(context.getMoRepositoryWrapper()), deprecated, coordinator);
        deleteHardware(coordinator);
        logger.traceReturn(THIS_CLASS, "deleteMo() - " + moType);
    }

    public void delete(final AttrList attrList, final Coordinator coordinator) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "delete(AttrList) - " + moType);
        attributeManager.deleteMo(attrList, deprecated, coordinator);
        deleteHardware(coordinator);
        // Only this delete variant also removes the MO from the repository wrapper, keyed by its
        // LDN, after the manager and hardware deletes.
        context.getMoRepositoryWrapper().remove(mo.getLocalDistinguishedName());
        logger.traceReturn(THIS_CLASS, "delete(AttrList) - " + moType);
    }

    private void deleteHardware(final Coordinator coordinator) {
        if (hardware != null) {
            hardware.delete(coordinator);
            // Clearing the field makes a repeated delete skip the hardware step.
            hardware = null;
        }
    }

    /**
     * Calls only the attribute manager's own delete: no AttrList, no deprecated flag and no
     * product data removal.
     */
    public void deleteInternal(final Coordinator coordinator) throws MoAccessException {
        attributeManager.delete(coordinator);
    }

    public Object getAdditionalAttribute(final String attributeName, final Coordinator coordinator)
            throws MoAccessException {
        return attributeManager.getAdditionalAttribute(attributeName, coordinator);
    }

    public void deleteAdditionalAttribute(final String attributeName, final Coordinator coordinator) {
        attributeManager.deleteAdditionalAttribute(attributeName, coordinator);
    }

    public void setAdditionalAttribute(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        attributeManager.setAdditionalAttribute(attributeName, attributeValue, coordinator);
    }

    /**
     * Returns each PM attribute of the model with its value.
     */
    public Map filterPmCounters(final Coordinator coordinator) throws MoAccessException {
        // LinkedHashMap keeps the counters in the order the finder's attribute map iterates.
        final Map counters = new LinkedHashMap();
        final Iterator iter = finder.getMoAttributes(moType).values().iterator();
        while (iter.hasNext()) {
            final AttributeMetaData attribute = (AttributeMetaData) iter.next();
            // Non-PM attributes are skipped, so a type without PM attributes yields an empty map.
            if (attribute.isPmAttribute()) {
                counters.put(attribute.getName(), attributeManager.getAttribute(attribute.getName(), coordinator));
            }
        }
        return counters;
    }

    public Object getAttribute(final String attrName, final boolean clearCache, final Coordinator coordinator)
            throws MoAccessException {
        // Clearing the manager first means this read cannot reuse anything it held before.
        if (clearCache) {
            attributeManager.clear();
        }
        return attributeManager.getAttribute(attrName, coordinator);
    }

    public Object[] getAttributes(final String[] attrNames, final boolean clearCache, final Coordinator coordinator)
            throws MoAccessException {
        if (clearCache) {
            attributeManager.clear();
        }
        return attributeManager.getAttributes(attrNames, coordinator);
    }

    public Object getAttribute(final String attrName, final Coordinator coordinator) throws MoAccessException {
        return attributeManager.getAttribute(attrName, coordinator);
    }

    public Object[] getAttributes(final String[] attrNames, final Coordinator coordinator) throws MoAccessException {
        return attributeManager.getAttributes(attrNames, coordinator);
    }

    /**
     * Does the same transaction read handling as handleTransactionRead, ahead of a batch get.
     */
    public void preGetAttributes(final String[] attrNames, final Coordinator coordinator) throws MoAccessException {
        attributeManager.handleTransactionRead(coordinator);
    }

    /**
     * Same path as getAttribute(attrName, coordinator).
     */
    public Object getMoAttribute(final String attributeName, final Coordinator coordinator) throws MoAccessException {
        return attributeManager.getAttribute(attributeName, coordinator);
    }

    public int getFroId(final Coordinator coordinator) throws MoAccessException {
        return attributeManager.getFroId(coordinator);
    }

    /**
     * The FRO type and the service name come from the type's model data, not from the attribute
     * manager.
     */
    public int getFroType() {
        return finder.getMoData(moType).getFroType();
    }

    public String getServiceName() {
        return finder.getMoData(moType).getServiceName();
    }

    public String getRdnId(final Coordinator coordinator) throws MoAccessException {
        // The RDN id is the value of the MO's naming attribute.
        return mo.getNamingAttributeValue();
    }

    public IndicationHandler getIndicationSubscriber() {
        return indicationHandler;
    }

    public AlarmClassificationType getAlarmClassification(final String alarmDefinitionId) throws MoAccessException {
        // An alarm id unknown to the type's model gives a null classification, which is reported
        // as MoAccessException.
        final String classification = finder.getMoData(moType).getAlarmClassification(alarmDefinitionId);
        if (classification == null) {
            throw new MoAccessException("No alarm " + alarmDefinitionId + " in " + moType);
        }
        // Upper-casing maps the model string to the enum, so "primary" becomes PRIMARY; a string
        // that matches neither constant makes valueOf throw IllegalArgumentException.
        return AlarmClassificationType.valueOf(classification.toUpperCase());
    }

    public void handleTransactionRead(final Coordinator coordinator) throws TransactionRequiredException,
            NoPermissionException, ResourceLockedException {
        attributeManager.handleTransactionRead(coordinator);
    }

    public void handleTransactionWrite(final Coordinator coordinator) throws TransactionRequiredException,
            NoPermissionException, ResourceLockedException {
        attributeManager.handleTransactionWrite(coordinator);
    }

    /**
     * release and reserve update the attribute manager's reserved-by record for the referencing
     * MO.
     */
    public void release(final ManagedObject moToRemove, final Coordinator coordinator) throws MoAccessException {
        attributeManager.removeReservedBy(moToRemove, coordinator);
    }

    public void reserve(final ManagedObject moToReference, final Coordinator coordinator) throws MoAccessException {
        attributeManager.addReservedBy(moToReference, coordinator);
    }

    /**
     * With confirmation, the manager's result map is returned; the variant without confirmation
     * returns nothing.
     */
    public Map sendActionWithCfm(final String actionName, final Coordinator coordinator, final Map attributes)
            throws MoAccessException {
        return attributeManager.sendActionWithCfm(actionName, coordinator, attributes);
    }

    public void sendActionWithoutCfm(final String actionName, final Coordinator coordinator, final Map attributes)
            throws MoAccessException {
        attributeManager.sendActionWithoutCfm(actionName, coordinator, attributes);
    }

    /**
     * Both a service appearing and a service going away clear the attribute manager, so values
     * read before the change are not reused.
     */
    public void serviceAdded() {
        attributeManager.clear();
    }

    public void serviceRemoved() {
        attributeManager.clear();
    }

    /**
     * The public setters differ only in two flags: isSystemWriteableOnly is true for the read-only
     * and restricted setters, and performValidation is false only for
     * setAttributeWithoutValidation.
     */
    public void setAttribute(final String attributeName, final Object attributeValue, final Coordinator coordinator)
            throws MoAccessException {
        set(new String[] { attributeName }, new Object[] { attributeValue }, false, true, coordinator);
    }

    public void setAttributeWithoutValidation(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        set(new String[] { attributeName }, new Object[] { attributeValue }, false, false, coordinator);
    }

    public void setAttributes(final String[] attributeNames, final Object[] attributeValues,
            final Coordinator coordinator) throws MoAccessException {
        set(attributeNames, attributeValues, false, true, coordinator);
    }

    /**
     * The read-only and restricted setters pass identical flags, so they behave the same here.
     */
    public void setReadOnlyAttribute(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        set(new String[] { attributeName }, new Object[] { attributeValue }, true, true, coordinator);
    }

    public void setReadOnlyAttributes(final String[] attributeNames, final Object[] attributeValues,
            final Coordinator coordinator) throws MoAccessException {
        set(attributeNames, attributeValues, true, true, coordinator);
    }

    public void setRestrictedAttribute(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        set(new String[] { attributeName }, new Object[] { attributeValue }, true, true, coordinator);
    }

    public void setRestrictedAttributes(final String[] attributeNames, final Object[] attributeValues,
            final Coordinator coordinator) throws MoAccessException {
        set(attributeNames, attributeValues, true, true, coordinator);
    }

    /**
     * Pairs names[i] with values[i] in call order. A repeated name keeps its first position but
     * takes the later value. A values array shorter than names throws
     * ArrayIndexOutOfBoundsException.
     */
    private void set(final String[] attributeNames, final Object[] attributeValues,
            final boolean isSystemWriteableOnly, final boolean performValidation, final Coordinator coordinator)
            throws MoAccessException {
        final Map nameValuePairs = new LinkedHashMap();
        for (int i = 0; i < attributeNames.length; i++) {
            nameValuePairs.put(attributeNames[i], attributeValues[i]);
        }
        // The validator passed is the one the context bound to this MO type, whatever type is
        // named at the call.
        attributeManager.setAttributes(nameValuePairs, isSystemWriteableOnly, performValidation,
                context.getMoValidator(), coordinator);
    }
}

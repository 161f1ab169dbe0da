package se.elnolia.crbs.omf.mao.genericmo;

import java.util.Map;

import se.elnolia.cello.mao.Reservable;
import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.ManagedObjectBase;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoNameAlreadyTakenException;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.session.ServiceSubscriber;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.cello.transaction.PrepareFailedException;
import se.elnolia.cello.transaction.Resource;
import se.elnolia.cello.transaction.Resource2;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.ResourceUnavailableException;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;
import se.elnolia.crbs.omf.mao.indications.IndicationHandler;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * This general MO covers all functions that are common for FRO and Object model MOs. The functions are configurable by
 * an MO specific configuration tool structure. Note: In case of recovery, the "normal" createMO is not called. Do not
 * forget to copy content from there to the recoveryMO. Note: If the MO is common to all platforms (Systems), make sure
 * to have a field defined inside this class and set the configuration parameter to defaultMO, so that there will be no
 * parent deleted by the system check.
 */
public class GenericMao extends ManagedObjectBase implements GenericManagedObject, Resource, Resource2, Reservable,
        ServiceSubscriber, DeleteableManagedObject {
    @SuppressWarnings({ "rawtypes" })
    static private AbstractLogger logger = LoggingService.getLogger(GenericMao.class.getName());
    @SuppressWarnings({ "rawtypes" })
    static private final Class THIS_CLASS = GenericMao.class;

    /**
     * Fixed at construction and used in trace and error texts. getMoType returns it as given.
     */
    private final String moType;

    /*
     * Constants used by child MAOs
     */
    public static final String BLOCK_DELETE = "Operation deleteMo is disabled during upgrade";
    public static final String BLOCK_SET = "Operation setAttribute is disabled during upgrade";
    public static final String BLOCK_ACTION = "Actions are disabled during upgrade";

    /**
     * Protected so subclasses can reach the shared context. It is final and set in every
     * constructor before the helper is created.
     */
    protected final GenericMaoContext genericMaoContext;

    private final GenericMaoHelper genericMaoHelper;

    /**
     * Creating an MO.
     */
    @SuppressWarnings("rawtypes")
    public GenericMao(final ManagedObject parent, final AttrList attributes, final String identity,
            final String moType, final GenericMaoContext genericMaoContext, final Integer softwareRevision,
            final Coordinator coordinator, final InitialMaoContext initialmaocontext) throws MoAccessException {
        // super must come first. The helper's init is given this, so it receives an object whose
        // framework base is already set up but whose subclass fields are not yet initialised.
        super(parent, moType, identity, coordinator, initialmaocontext);
        logger.traceEnter(THIS_CLASS, "GenericMao(): create constructor for " + moType);
        this.moType = moType;
        this.genericMaoContext = genericMaoContext;

        // Each MO gets its own helper from the context's factory. The fields must be assigned
        // before init, because init may call back into this object through the passed reference.
        genericMaoHelper = genericMaoContext.getGenericMaoHelperFactory().createGenericMaoHelper();
        genericMaoHelper.init(parent, attributes, identity, moType, genericMaoContext, softwareRevision,
                coordinator, initialmaocontext, this);
        logger.traceReturn(THIS_CLASS, "GenericMao(): create constructor for " + moType);
    }

    /**
     * Creating an deprecated MO. This will create a DeprecatedGenericMao which is used if the replace MO does not yet
     * exist.
     */
    @SuppressWarnings("rawtypes")
    public GenericMao(final ManagedObject parent, final String identity, final String moType,
            final GenericMaoContext genericMaoContext, final Coordinator coordinator,
            final InitialMaoContext initialmaocontext) throws MoAccessException {
        super(parent, moType, identity, coordinator, initialmaocontext);
        logger.traceEnter(THIS_CLASS, "GenericMao(): create constructor for DeprecatedGenericMao for " + moType);
        this.moType = moType;
        this.genericMaoContext = genericMaoContext;
        genericMaoHelper = genericMaoContext.getGenericMaoHelperFactory().createGenericMaoHelper();
        // This constructor takes no attributes and no softwareRevision, so the helper is set up
        // through its reduced init overload for the deprecated variant.
        genericMaoHelper.init(parent, identity, moType, genericMaoContext, coordinator, initialmaocontext, this);
        logger.traceReturn(THIS_CLASS, "GenericMao(): create constructor for DeprecatedGenericMao for " + moType);
    }

    /**
     * Used by the replacement of MO generator to determine if the generated class was instantiated to configure the MAO
     * as a warp for another IM MO or as the IM MO itself.
     */
    protected boolean replacesAnotherMO() {
        return this.genericMaoHelper.replacesAnotherMO();
    }

    /**
     * Creating an MO after restart.
     */
    @SuppressWarnings("rawtypes")
    protected GenericMao(final MoDataWrapper recoveredData, final String moType,
            final GenericMaoContext genericMaoContext, final InitialMaoContext initialmaocontext)
            throws MoNameAlreadyTakenException, MoAccessException {
        // Recovery builds the base from the stored distinguished name only; no parent and no
        // coordinator are available here. Anything that createMO does must also be handled through
        // the helper's recovery init or postRecover.
        super(recoveredData.getLocalDistinguishedName(), initialmaocontext);
        logger.traceEnter(THIS_CLASS, "GenericMao(): recovery constructor for " + moType);

        this.moType = moType;
        this.genericMaoContext = genericMaoContext;

        this.genericMaoHelper = genericMaoContext.getGenericMaoHelperFactory().createGenericMaoHelper();
        // The helper receives the recovered data here. The registrations that depend on it are
        // made later, in postRecover.
        this.genericMaoHelper.init(recoveredData, moType, genericMaoContext, initialmaocontext, this);

        logger.traceReturn(THIS_CLASS, "GenericMao(): recovery constructor for " + moType);
    }

    /**
     * Create an MO: add the parameters from a configuration tool if needed. Called at MO create, before matching
     * swVersion and before execution of handler. Overrides Super. Remember to copy any code here also into the recovery
     * part of the constructor.
     */
    public AttrList addFroParametersAtCreate(final AttrList signalParameters, final AttrList clientProvidedParameters,
            final Coordinator coordinator) throws MoAccessException {
        // The default passes the signal parameters through unchanged; clientProvidedParameters is
        // ignored.
        return signalParameters; // If needed, implement (and delete return)
    }

    /**
     * Create an MO: add the parameters from a configuration tool if needed. Called at MO create, before execution of
     * handler. Overrides Super.
     */
    public AttrList addMaoParametersAtCreate(final AttrList froParametersList, final AttrList maoParametersList,
            final Coordinator coordinator) throws MoAccessException {
        // The default returns only the MAO list; froParametersList is ignored.
        return maoParametersList; // If needed, implement (and delete return)
    }

    /**
     * This method is preferably used with the ADVINSP iterator object, when SE intends to get attributes for all the
     * moType instances.
     */
    protected final Object getAdditionalAttribute(final String attributeName, final Coordinator coordinator)
            throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "getAdditionalAttribute(" + attributeName + ") - " + moType);
        Object res = genericMaoHelper.getAdditionalAttribute(attributeName, coordinator);
        logger.traceReturn(THIS_CLASS, "getAdditionalAttribute(" + attributeName + ") - " + moType);
        return (res);
    }

    /**
     * Alter MO parameters from a configuration tool: add parameters into the MAP if needed. Called at setting parameter
     * after matching swVersion (if needed), before execution of handler. Overrides Super.
     */
    public Map addFroParametersAtSet(final Map attributes, final Map attributeNameValuePairs,
            final Coordinator coordinator) throws MoAccessException {
        // The default returns the first map unchanged and ignores the name/value pairs.
        return attributes; // If needed, implement (and delete return)
    }

    /**
     * This method is called before finally a transaction commit is done. Overridden, delete if not wanted.
     */
    public void commit() {
    }

    /**
     * This method is used to delete this MO and its configuration data. The default behavior of an FRO is recursive
     * delete, that is, that the flag is irrelevant. Check parameter value for special cases. Can be overridden if the
     * default behavior need to be modified: the handling of the Flag must then be added.
     */
    public void delete(final Coordinator coordinator) throws MoAccessException, ProcessingFailureException {
        // Each mutating entry point checks the upgrade-conversion flag first and throws before any
        // work is done. This way the helper never sees a delete, set or action while a conversion
        // is ongoing. Keep this check ahead of the helper and super calls.
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_DELETE);
            throwMoAccessException(BLOCK_DELETE);
        }
        // The helper deletes first and the framework record is removed only afterwards. If the
        // helper throws, super.delete is never reached and the MO stays registered.
        genericMaoHelper.delete(coordinator);
        super.delete(coordinator);
    }

    protected void deleteMo(final Coordinator coordinator) throws MoAccessException, ProcessingFailureException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_DELETE);
            throwMoAccessException(BLOCK_DELETE);
        }
        // This path delegates to the helper's deleteMo rather than delete, then still removes the
        // framework record through super.delete. So the only difference from delete(Coordinator)
        // is which helper operation runs.
        genericMaoHelper.deleteMo(coordinator);
        super.delete(coordinator);
    }

    /**
     * Supporting 'Delete managed object' with flag=true. This is the real delete but with the possibility to filter out
     * unwanted deletion on some MOs. The default behavior of an FRO is recursive delete, that is, that the flag is
     * irrelevant. Check parameter value for special cases.
     */
    public void delete(final AttrList attrList, final Coordinator coordinator) throws MoAccessException,
            ProcessingFailureException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_DELETE);
            throwMoAccessException(BLOCK_DELETE);
        }
        // Unlike the other delete paths, this one does not call super.delete. Removing the
        // framework record is left entirely to the helper.
        genericMaoHelper.delete(attrList, coordinator);
    }

    /**
     * This method is preferably used with the ADVINSP iterator object. Iterator need to remove attributes for all the
     * moType instances.
     */
    protected final void deleteAdditionalAttribute(final String attributeName, final Coordinator coordinator)
            throws MoAccessException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_DELETE);
            throwMoAccessException(BLOCK_DELETE);
        }
        genericMaoHelper.deleteAdditionalAttribute(attributeName, coordinator);

    }

    /**
     * Does not conflict with other "delete" operations. This is the real delete but with the possibility to filter out
     * unwanted deletion on some MOs.
     */
    public void deleteInternal(final Coordinator coordinator) throws MoAccessException,
            ProcessingFailureException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_DELETE);
            throwMoAccessException(BLOCK_DELETE);
        }
        // The helper runs its internal delete before the framework record is removed, the same
        // order as delete(Coordinator).
        genericMaoHelper.deleteInternal(coordinator);
        super.delete(coordinator);
    }

    /**
     * Returns all attributes with data model name starting with "PM".
     */
    final public Map filterPmCounters(final Coordinator coordinator) throws MoAccessException {
        return (genericMaoHelper.filterPmCounters(coordinator));
    }

    /**
     * This overload passes clearCache through, so callers can choose whether the helper's cached
     * value is dropped before reading.
     */
    protected final Object getAttribute(final String attrName, final boolean clearCache, final Coordinator coordinator)
            throws MoAccessException, NoSuchAttributeException {
        return genericMaoHelper.getAttribute(attrName, clearCache, coordinator);
    }

    protected final Object[] getAttributes(final String[] attrNames, final boolean clearCache,
            final Coordinator coordinator) throws TransactionRequiredException, ProcessingFailureException,
            ResourceUnavailableException, MoAccessException {
        return genericMaoHelper.getAttributes(attrNames, clearCache, coordinator);
    }

    /**
     * Get attribute: allowed only for the same attributes that are visible in the SUI of this MO. Overrides Super. This
     * means that for the object model MO's the NON settable attributes can be obtained from the stored data, for the
     * FRO also the non persistent attributes like runtime data can be requested and determined internally. Do not
     * forget to copy content from there to the recoveryMO.
     */
    public Object getAttribute(final String attrName, final Coordinator coordinator) throws MoAccessException,
            NoSuchAttributeException {
        return genericMaoHelper.getAttribute(attrName, coordinator);
    }

    /**
     * Get attributes: allowed only for the same attributes that are visible in the SUI of this MO. Overrides Super.
     * Remember to copy any code here also into the recovery method.
     */
    public Object[] getAttributes(final String[] attrNames, final Coordinator coordinator) throws MoAccessException {
        return genericMaoHelper.getAttributes(attrNames, coordinator);
    }

    /**
     * Overrides Super. Lets the helper prepare before the given attributes are read.
     */
    public void preGetAttributes(final String[] attrNames, final Coordinator coordinator) throws MoAccessException {
        genericMaoHelper.preGetAttributes(attrNames, coordinator);
    }

    /**
     * This method handles the conversion from an IDM object to the FROs ID. Careful consideration must be taken to
     * provide a meaningful and informative error message if the counterpart MO does not exist.
     */
    @SuppressWarnings({ "deprecation" })
    public final int getFroId(final Coordinator coordinator) throws MoAccessException, TransactionRequiredException {
        // This only logs a null helper; it does not return early. The next line therefore still
        // throws NullPointerException, and the log entry records the moType before that happens.
        if (null == genericMaoHelper) {
            logger.traceError(THIS_CLASS, "HW87853 : getFroId(): genericMaoHelper == null, moType = " + moType);
        }

        return genericMaoHelper.getFroId(coordinator);
    }

    /**
     * This method returns the FROs type. The FRO type is an id that differentiates different kind of FROs.
     */
    public final int getFroType() {
        return genericMaoHelper.getFroType();
    }

    /**
     * Get reference to indication subscriber so that indications can be sent.
     * 
     * @return IndicationHandler object
     */
    public IndicationHandler getIndicationSubscriber() {
        return genericMaoHelper.getIndicationSubscriber();
    }

    /**
     * Overrides Super. This method is used to translate attribute requests from MO class implementations for attributes
     * that is handled through Configuration master outside of the MO implementation. Different MAO's subclasses will
     * have different implementations of this method.
     */
    public final Object getMoAttribute(final String attributeName, final Coordinator coordinator)
            throws TransactionRequiredException, ProcessingFailureException, ResourceUnavailableException,
            MoAccessException {
        return (genericMaoHelper.getMoAttribute(attributeName, coordinator));
    }

    /**
     * Returns the RDN id as provided by the helper. Overrides Super.
     */
    public final String getRdnId(final Coordinator coordinator) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException, MoAccessException {
        return (genericMaoHelper.getRdnId(coordinator));
    }

    /**
     * Extracts the quoted value following 'result" = "' from the given exception text.
     */
    protected String getResultFromString(final String exceptionVariables) {
        String searchString = "result\" = \"";
        // If the search string is absent, indexOf returns -1, so start becomes
        // searchString.length() - 1, which is 10. The substring then starts at the quote that ends
        // the search text, not at a real value. Callers must pass text that contains the marker.
        int start = exceptionVariables.indexOf(searchString) + searchString.length();
        // Searching from start finds the closing quote of the value. For example, with the text x
        // result" = "OK" y, start points at O and stop at the quote after K, so "OK" comes back.
        // If no closing quote follows, stop is -1 and substring throws
        // StringIndexOutOfBoundsException.
        int stop = exceptionVariables.indexOf('\"', start);
        return exceptionVariables.substring(start, stop);
    }

    /**
     * This method returns the service name that was registered at creation of the MO.
     */
    public final String getServiceName() {
        return (genericMaoHelper.getServiceName());
    }

    /**
     * Register this MO as a Resource with the Transaction Coordinator. This will ensure that all the Resource methods
     * (prepare, commit, rollback) are called at transaction completion.
     * 
     * @throws MoAccessException
     *             Failed to register the MO
     */
    protected final void registerGenericMaoInTransaction(final Coordinator coordinator) throws MoAccessException {
        genericMaoHelper.registerGenericMaoInTransaction(coordinator);
    }

    /**
     * If this method is called during a handler, the transaction becomes a readonly or false readwrite.
     */
    protected final void handleTransactionRead(final Coordinator coordinator) throws TransactionRequiredException,
            NoPermissionException, ResourceLockedException {
        genericMaoHelper.handleTransactionRead(coordinator);
    }

    /**
     * If this method is called during a handler, the transaction becomes a readwrite transaction.
     */
    protected final void handleTransactionWrite(final Coordinator coordinator) throws TransactionRequiredException,
            NoPermissionException, ResourceLockedException {
        genericMaoHelper.handleTransactionWrite(coordinator);
    }

    /**
     * Only logs that the parameter was changed. Overrides Super.
     */
    @SuppressWarnings("rawtypes")
    public void parameterChanged(final String attributeName, final Object attributeValue) {
        logger.traceDebug(THIS_CLASS, "parameterChanged(" + attributeName + ") called.");
    }

    /**
     * This method is called after the object is filled with data either from real COM or from stored data. Since COM
     * has no functionality that distinguishes between objects that are set by construct() and modify() this cannot be
     * avoided when taking over an object during m-m sync. Make sure that a construct() from OFS must not mean
     * doNothingJustPrepare() since the stored data is used at restart. Overrides Super.
     */
    public void postCreate(final AttrList attributes, final Coordinator coordinator) throws MoAccessException {
        // Implement this also for Fro handled types, to replay logs
    }

    /**
     * Overrides Super. Implement to handle restart and any COI store data. Called just after this MOs constructor is
     * called.
     */
    public void postRecover() throws TransactionRequiredException, MoAccessException {
        // After recovery, the registrations a normal create would make are redone here, with null
        // standing in for the transaction context that is not available at this point. The
        // helper's init ran in the recovery constructor, so it is ready for these calls.
        genericMaoHelper.registerLdn(null);
        genericMaoHelper.registerServiceHandler(null);
        genericMaoHelper.registerIndications();
        genericMaoHelper.registerPi(moType, null);
    }

    /**
     * This method is called after this object has been deleted. Overrides Super.
     */
    public void postDelete(final Coordinator coordinator) throws MoAccessException {
    }

    /**
     * This method is called when an attribute value has been changed. Contains information about the object state prior
     * to the attribute change. Overrides Super.
     */
    public void postSet(final String attributeName, final Object value, final Coordinator coordinator)
            throws MoAccessException {
    }

    /**
     * This method is called before this object is deleted in internal storage and can be used to check whether this MO
     * can be deleted or not. All pre-checks must be made here, not in prepare, since no pre-checks can be done in
     * prepare. Overrides Super.
     */
    public void preDelete(final Coordinator coordinator) throws ResourceUnavailableException, MoAccessException {
    }

    /**
     * This method prepares the transaction to commit. At this point no changes should be made to the resource: that is,
     * all pre-checks must have been made in preXX and the commit must not be allowed to fail. This is not possible so
     * here we just return true. Overrides Super.
     */
    public boolean prepare() {
        // Always accepting means every pre-check must already have happened in the preXX hooks.
        // Once commit starts, it is expected never to fail.
        return true; // changes are OK
    }

    public void prepare(final Coordinator coordinator) throws PrepareFailedException {

        // Delegates to the no-argument prepare so subclasses can veto by overriding that method
        // alone. A false result becomes a PrepareFailedException that names the moType.
        if (!prepare()) {
            throw new PrepareFailedException("Resource.prepare() for " + moType + " returned false");
        }

    }

    /**
     * This method contains pre-checks for set on attributes. Returns the values that was passed as the argument. ERROR:
     * this function was supposed to return the value that the attribute is allowed to have. But, as it is not called
     * before checking the range for the attribute, the possibility to change the value is reduced. The return value is
     * not used but set to value so that the value is left unchanged.
     */
    public Object preSet(final String attributeName, final Map attributes, final Object value,
            final Coordinator coordinator) throws ResourceUnavailableException, MoAccessException {
        // The return value is not used to change the stored value. Returning the input unchanged
        // keeps the effective value as the caller sent it.
        return value;
    }

    /**
     * This method unreserves a removed reference MO. Overrides Super.
     */
    public void release(final ManagedObject moToRemove, final Coordinator coordinator)
            throws TransactionRequiredException, MoAccessException, ProcessingFailureException {
        genericMaoHelper.release(moToRemove, coordinator);
    }

    /**
     * This method reserves a new reference MO. Overrides Super.
     */
    public void reserve(final ManagedObject moToReference, final Coordinator coordinator)
            throws TransactionRequiredException, ProcessingFailureException, ResourceUnavailableException,
            MoAccessException {
        genericMaoHelper.reserve(moToReference, coordinator);
    }

    /**
     * This method rolls back the transaction. At this point no changes have been made to the resource, that is, the
     * prepare has been successful. Delete if not in use. Overrides Super.
     */
    public void rollback() {
    }

    /**
     * This method sends an action notification to the counterpart in the lower layer. The method will wait for the
     * response from the lower layer. The method will throw an exception if the action fails. Overrides Super.
     */
    public final Map sendActionWithCfm(final String actionName, final Coordinator coordinator, final Map attributes)
            throws MoAccessException {

        // Actions, both with and without confirmation, are blocked during upgrade conversion by
        // the same flag as set and delete.
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_ACTION);
            throwMoAccessException(BLOCK_ACTION);
        }
        return genericMaoHelper.sendActionWithCfm(actionName, coordinator, attributes);
    }

    /**
     * This method sends an action notification to the counterpart in the lower layer. The method will NOT wait for the
     * response from the lower layer.
     * Overrides Super.
     */
    public final void sendActionWithoutCfm(final String actionName, final Coordinator coordinator, final Map attributes)
            throws MoAccessException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_ACTION);
            throwMoAccessException(BLOCK_ACTION);
        }
        genericMaoHelper.sendActionWithoutCfm(actionName, coordinator, attributes);
    }

    /**
     * Overrides Super.
     */
    public void serviceAdded() {
        genericMaoHelper.serviceAdded();
    }

    /**
     * Overrides Super.
     */
    public void serviceRemoved() {
        genericMaoHelper.serviceRemoved();
    }

    /**
     * This method is preferably used with the ADVINSP iterator object, when SE intends to put attributes for all the
     * moType instances.
     */
    protected final void setAdditionalAttribute(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        // Every setter variant carries its own guard, including the ones that skip validation or
        // target read-only and restricted attributes. A new setter needs the same check.
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }
        genericMaoHelper.setAdditionalAttribute(attributeName, attributeValue, coordinator);
    }

    /**
     * Set attribute: Allowed only for the same attributes that are visible in the SUI of this MO. Overrides Super. This
     * means, other MO's are not allowed to use any attributes which do not fit in the SUI. Blocked while an upgrade
     * conversion is ongoing.
     */
    public void setAttribute(final String attributeName, final Object attributeValue, final Coordinator coordinator)
            throws MoAccessException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }
        genericMaoHelper.setAttribute(attributeName, attributeValue, coordinator);
    }

    /**
     * For non-confOM MOs, set attribute without validation should be the same as setAttribute
     */
    public final void setAttributeWithoutValidation(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        // Even the unvalidated set path is blocked during conversion; skipping validation does not
        // bypass the upgrade guard.
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }
        genericMaoHelper.setAttributeWithoutValidation(attributeName, attributeValue, coordinator);
    }

    /**
     * Set attributes: Allowed only for the same attributes that are visible in the SUI of this MO. Overrides Super. This
     * means, other MO's are not allowed to use any attributes which do not fit in the SUI. Blocked while an upgrade
     * conversion is ongoing.
     */
    public void setAttributes(final String[] attributeNames, final Object[] attributeValues,
            final Coordinator coordinator) throws MoAccessException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }
        genericMaoHelper.setAttributes(attributeNames, attributeValues, coordinator);
    }

    /**
     * Set read only attributes: Allowed only for the same attributes that are visible in the SUI of this MO. Overrides
     * Super.
     */
    public void setReadOnlyAttributes(final String[] attributeNames, final Object[] attributeValues,
            final Coordinator coordinator) throws MoAccessException, ProcessingFailureException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }
        genericMaoHelper.setReadOnlyAttributes(attributeNames, attributeValues, coordinator);
    }

    /**
     * Set read only attribute.
     */
    public final void setReadOnlyAttribute(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }

        genericMaoHelper.setReadOnlyAttribute(attributeName, attributeValue, coordinator);
    }

    /**
     * Set restricted attributes: Allowed only for the same attributes that are visible in the SUI of this MO. Overrides
     * Super.
     */
    public void setRestrictedAttributes(final String[] attributeNames, final Object[] attributeValues,
            final Coordinator coordinator) throws MoAccessException, ProcessingFailureException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }
        genericMaoHelper.setRestrictedAttributes(attributeNames, attributeValues, coordinator);
    }

    /**
     * Set restricted attribute.
     */
    public final void setRestrictedAttribute(final String attributeName, final Object attributeValue,
            final Coordinator coordinator) throws MoAccessException {
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_SET);
            throwMoAccessException(BLOCK_SET);
        }

        genericMaoHelper.setRestrictedAttribute(attributeName, attributeValue, coordinator);
    }

    /**
     * This method should return the moType for this MO.
     * 
     * @return String: the MO type name
     */
    public String getMoType() {
        return moType;
    }

    /**
     * Validation hook called before creation; does nothing by default.
     */
    public void preCreateValidation(final AttrList attributes, final Coordinator coordinator) throws MoAccessException {
        // nothing here...to be overridden
    }

    /**
     * Returns the alarm classification for an alarm definition with given id, as resolved by the helper.
     * 
     * @param alarmDefinitionId
     *            the alarm definition id
     * @return alarm classification type for the given alarm
     */
    public AlarmClassificationType getAlarmClassification(final String alarmDefinitionId) throws MoAccessException {
        return genericMaoHelper.getAlarmClassification(alarmDefinitionId);
    }

    /**
     * Always throws and never returns normally. The guard blocks that call it rely on this,
     * because they fall through to the helper call right after. If this ever stopped throwing,
     * blocked operations would run during an upgrade conversion.
     */
    private void throwMoAccessException(final String textError) throws MoAccessException {
        // MoAccessException is subclassed anonymously here instead of thrown directly, so callers
        // that catch MoAccessException still see the thrown object, while its runtime class is an
        // anonymous subclass of it. Keep the empty braces: removing them changes the exception's
        // class, which matters to any code comparing exact classes.
        throw new MoAccessException(textError) {
        };
    }
}

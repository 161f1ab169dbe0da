/*
 * Routes attribute reads, writes, creation and deletion for one managed object to the right
 * backend. Locally stored data goes to the local attribute manager, other attributes go to the
 * remote manager that signals the FRO, and counters go to the PM handler. When the
 * additionalAttributes system property is enabled, names unknown to the model become additional
 * attributes held by the local manager. Before routing, model metadata resolves deprecated
 * attribute names to their replacements, and if the MO type itself is replaced, the whole read or
 * write is forwarded to the replacing sibling MO. Empty String[] values, including ones nested in
 * structs, are retyped to empty arrays of the model type, and writes and reserved-by changes end
 * with AVC or SDN notifications through the indication handler.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoNotFoundException;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.moframework.NotHandledAttributeTypeException;
import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.SequenceDiffInfo;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.common.StringHelper;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.commonmo.Definitions;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.ResourceUnavailableException;
import se.elnolia.crbs.omf.mao.commonmo.StructImpl;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.MoMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.StructMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinderFactory;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataNames;
import se.elnolia.crbs.omf.mao.commonmo.metadata.supplier.DataSupplier;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.AttributeDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.BooleanDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.EnumDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.IntegerDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.LongDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.MoRefType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.SeqDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StringDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StructRefType;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidator;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidatorFactory;
import se.elnolia.crbs.omf.mao.genericmo.DeprecatedGenericMaoHelper;
import se.elnolia.crbs.omf.mao.genericmo.GenericMao;
import se.elnolia.crbs.omf.mao.genericmo.attributes.type.MaoSequenceAttribute;
import se.elnolia.crbs.omf.mao.indications.IndicationHandler;
import se.elnolia.crbs.omf.mao.indications.IndicationHandlerSdn;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapperFactory;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

class AttributeManagerImpl implements AttributeManager {

    private static final Class THIS_CLASS=AttributeManagerImpl.class;
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());
    /**
     * Type names that convertDataType compares, ignoring case, against
     * AttributeDataType.getJavaReturnType(); a match selects the empty typed array that replaces
     * an empty String[].
     */
    final private static String JAVA_TYPE_INTEGER_ARRAY = "Integer[]";
    final private static String JAVA_TYPE_LONG_ARRAY = "Long[]";
    final private static String JAVA_TYPE_MANAGED_OBJECT_ARRAY = "ManagedObject[]";
    final private static String JAVA_TYPE_BOOLEAN_ARRAY = "Boolean[]";
    final private static String JAVA_TYPE_STRUCT_ARRAY = "struct[]";

    private final MoValidatorFactory moValidatorFactory;
    private final LocalAttributeManager localAttributeManager;
    private final RemoteAttributeManager remoteAttributeManager;
    private final GenericManagedObject myMo;
    private final MoDataWrapperFactory myMoDataWrapperFactory;
    /**
     * Not final because getMoMetaDataFinder fills it from MoMetaDataFinderFactory when the
     * constructor was given null; most methods read the field directly instead of going through
     * that getter.
     */
    private MoMetaDataFinder moMetaDataFinder;
    /**
     * Type of myMo, read once at construction; metadata lookups and trace text use it.
     */
    private final String myMoType;
    private final IndicationHandler myIndicationHandler;
    private final PmAttribute pmAttributeHandler;
    private final MoMetaDataNames moMetaDataNames;
    private final MoRepositoryWrapper moRepositoryWrapper;
    private final DataSupplier dataSupplier;

    /**
     * Only stores the collaborators and caches the MO type; nothing is checked here, and a null
     * finder is filled in only later, by getMoMetaDataFinder.
     */
    public AttributeManagerImpl(GenericManagedObject myMo, LocalAttributeManager aLocalAttributeManager,
            RemoteAttributeManager aRemoteAttributeManager,MoDataWrapperFactory aMoDataWrapperFactory,
            MoValidatorFactory aMoValidatorFactory, MoMetaDataFinder aFinder,
            IndicationHandler anIndicationHandler, PmAttribute aPmAttributeHandler,
            MoMetaDataNames aMoMetaDataNames, MoRepositoryWrapper aMoRepositoryWrapper,
            DataSupplier aDataSupplier) throws MoAccessException {
        logger.traceEnter(getClass(), "AttributeManagerImpl() - " + myMo.getType());
        this.moMetaDataNames = aMoMetaDataNames;
        this.localAttributeManager = aLocalAttributeManager;
        this.remoteAttributeManager = aRemoteAttributeManager;
        this.myMoDataWrapperFactory = aMoDataWrapperFactory;
        this.moValidatorFactory = aMoValidatorFactory;
        this.moMetaDataFinder = aFinder;
        this.myIndicationHandler = anIndicationHandler;
        this.pmAttributeHandler = aPmAttributeHandler;
        this.moRepositoryWrapper = aMoRepositoryWrapper;
        this.dataSupplier = aDataSupplier;
        this.myMo = myMo;
        this.myMoType = myMo.getType();
        logger.traceReturn(getClass(), "AttributeManagerImpl() - " + this.myMoType);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#addReservedBy(se.elnolia.cello.moframework.ManagedObject, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void addReservedBy(ManagedObject moToReference, Coordinator coordinator)
            throws TransactionRequiredException, MoAccessException {
        // The local reference list is updated first, so sdnForReservedBy reads a list that already
        // includes moToReference when it builds the notification.
        this.localAttributeManager.addReservedBy(moToReference, coordinator);
        sdnForReservedBy(coordinator);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#checkForReferencesToMO(se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void checkForReferencesToMO(Coordinator coordinator) throws MoAccessException {
        // Delegates the check on references to this MO; deleteMo runs it before signalling the
        // FRO, so a failing check stops the delete early.
        this.localAttributeManager.validateReferencesAtDelete(coordinator);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#clear()
     */
    @Override
    public void clear() {
        logger.traceEnter(getClass(), "clear() - " + this.myMoType);
        // Only the remote manager's state is cleared; the local manager is not called.
        remoteAttributeManager.clear();
        logger.traceReturn(getClass(), "clear() - " + this.myMoType);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#createMo(se.elnolia.cello.moframework.AttrList, java.lang.Integer, se.elnolia.cello.moframework.ManagedObject, se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject, boolean, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void createMo(AttrList attributes, Integer softwareRevision, ManagedObject parent, GenericManagedObject genericMao,
            boolean deprecated, Coordinator coordinator) throws MoAccessException {
        logger.traceEnter(getClass(), "createMo() - " + this.myMoType);
        AttrList attributeListTemp = null;
        try {
            // Empty String[] values are retyped to empty arrays of the model type, e.g. an empty
            // String[] for an attribute whose Java return type is Long[] becomes new Long[0].
            attributeListTemp = adjustAttrTypeForEmptyArrays(attributes);
        } catch(Exception e) {
            // Any exception, not only MoAccessException, falls back to the list as received, so
            // creation continues with those values left untyped.
            logger.info(getClass(), "Exception at adjustAttrTypeForEmptyArrays(AttrList): " + e);
            attributeListTemp = attributes;
        }
        // Deprecated names are mapped to their replacements only after type adjustment. That
        // adjustment looks attributes up under the names they came in with, and keeps a name it
        // cannot find as given.
        AttrList attributeList = replaceDeprecatedAttributes(attributeListTemp);
        // The wrapper is opened for writing under the caller's transaction and gets the software
        // revision before any attribute data is put into it.
        MoDataWrapper mMoData = this.myMoDataWrapperFactory.createMoDataWrapper(myMo.getLocalDistinguishedName(), myMo.getType(),
                true /*for writing*/, coordinator);
        mMoData.setRevision(softwareRevision);
        // A deprecated create only stores the data locally: no FRO parameters are built, the FRO
        // is not signalled and no FRO id is stored.
        if (deprecated) {
            initMoData(attributeList, mMoData, coordinator);
        } else {
            // Builds the FRO parameter list from the model, then lets the MO add to it;
            // getParametersForCreate throws ProcessingFailureException if an attribute the FRO
            // needs has no value.
            AttrList signalParameters = getParametersForCreate(attributeList, parent);
            signalParameters = genericMao.addFroParametersAtCreate(signalParameters, attributeList, coordinator);
            logger.traceDebug(THIS_CLASS, "Parameters sent to FRO: \n" + StringHelper.toString(signalParameters));
            try {
                // Only a GenericMao can add MAO parameters; for other GenericManagedObject
                // implementations attributeList stays as it is and the ClassCastException is only
                // traced.
                GenericMao castedGenericMao = (GenericMao) genericMao;
                attributeList = castedGenericMao.addMaoParametersAtCreate(signalParameters, attributeList, coordinator);
            } catch (ClassCastException e) {
                logger.traceDebug(THIS_CLASS, "Due to attribute genericMao is not instance of GenericMao class, method addMaoParametersAtCreate cannot be executed.");
            }
            // Local data is initialised before the remote create, and the id returned by the FRO
            // is stored afterwards, so initFroId on this path only receives an id from a createMo
            // call that returned normally.
            initMoData(attributeList, mMoData, coordinator);
            int froId = remoteAttributeManager.createMo(coordinator, signalParameters); // call FRO
            localAttributeManager.initFroId(froId);
        }
        logger.traceReturn(getClass(), "createMo() - " + this.myMoType);
    }

    /**
     * Builds the create signal for the FRO: parentRef first, then one entry for each model
     * attribute the FRO must receive, with its value taken from attributes. Entries follow the
     * order of the metadata map, not the order of the caller's list.
     */
    @SuppressWarnings("deprecation")
    private final AttrList getParametersForCreate(AttrList attributes, ManagedObject parent) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "getParametersForCreate(" + this.getClass().getPackage().getName() + ") - " + this.myMoType);
        AttrListImpl froParameters = new AttrListImpl(this.moRepositoryWrapper);
        // add parent reference
        froParameters.addAttribute("parentRef", parent);
        // iterate over all attributes
        Map moAttributes = this.moMetaDataFinder.getMoAttributes(this.myMoType);
        Iterator attributeIter = moAttributes.values().iterator();
        while (attributeIter.hasNext()) {
            AttributeMetaData currentAttribute = (AttributeMetaData) attributeIter.next();
            String currentAttributeName = currentAttribute.getName();
            // An attribute is sent unless it is a PM or PM flex counter, the naming attribute (MO
            // type plus "Id", e.g. "CellId" for type "Cell"), read-only, deprecated, or stored
            // locally without being required remotely at create. A locally stored attribute
            // flagged as required remotely at create is therefore sent.
            if (!(currentAttribute.isPmFlexAttribute() || currentAttribute.isPmAttribute()
                    || (this.myMoType + "Id").equals(currentAttributeName)
                    || currentAttribute.isReadOnly() || isAttributeDeprecated(currentAttribute)
                    || (currentAttribute.isLocalStored() && !currentAttribute.isRequiredRemotelyAtCreate()))) {
                // contains takes an array of names; a missing value for any attribute that passed
                // the filter aborts the whole create.
                if (attributes.contains(new String[]{currentAttributeName})) {
                    // put attribute and value to froParameters list
                    froParameters.addElement(currentAttributeName, attributes.getValue(attributes.indexOf(currentAttributeName)));
                    logger.traceDebug(THIS_CLASS, "Parameter " + currentAttributeName + " is needed by Fro");
                } else {
                    throw new ProcessingFailureException("No attribute value for attribute: " + currentAttributeName
                            + " when creating MO: " + this.myMoType);
                }
            }
        } // end while
        logger.traceReturn(THIS_CLASS, "getParametersForCreate(" + this.getClass().getPackage().getName() + ") - " + this.myMoType);
        return froParameters;
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#delete(se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void delete(Coordinator coordinator) throws MoAccessException, ProcessingFailureException {
        logger.traceEnter(getClass(), "delete() - " + this.myMoType);
        // Removes only the locally held data; deleteMo signals the FRO before calling this.
        this.localAttributeManager.delete(coordinator);
        logger.traceReturn(getClass(), "delete() - " + this.myMoType);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#deleteAdditionalAttribute(java.lang.String, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void deleteAdditionalAttribute(String attributeName, Coordinator coordinator){
        logger.traceEnter(THIS_CLASS, "deleteAdditionalAttribute(" + attributeName + ") - "+ myMoType);
        this.localAttributeManager.deleteAdditionalAttribute(attributeName, coordinator);
        logger.traceReturn(THIS_CLASS, "deleteAdditionalAttribute(" + attributeName + ") - "+ myMoType);
    }


    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#deleteMo(se.elnolia.cello.moframework.AttrList, boolean, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void deleteMo(AttrList attrList, boolean deprecated, Coordinator coordinator) throws MoAccessException {
        logger.traceEnter(getClass(), "deleteMo() - " + this.myMoType);
        // Write access is taken before anything else, so a lock or permission failure stops the
        // delete before the FRO is signalled.
        this.localAttributeManager.handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
        if (!deprecated) {
            // References are checked before the remote delete, so a failing check leaves the FRO
            // side untouched.
            checkForReferencesToMO(coordinator);
            remoteAttributeManager.deleteMo(attrList, coordinator); // call FRO
        }
        // Local data is deleted in both the deprecated and the normal case.
        delete(coordinator);
        logger.traceReturn(getClass(), "deleteMo() - " + this.myMoType);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#getAdditionalAttribute(java.lang.String, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public Object getAdditionalAttribute(String attributeName,
            Coordinator coordinator) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException,
            MoAccessException {
        logger.traceEnter(getClass(), "getAdditionalAttribute() - " + this.myMoType);
        // Plain delegation; a null result is what getAttribute and getAttributes read as "not
        // found" when they fall back here.
        Object res = this.localAttributeManager.getAdditionalAttribute(attributeName, coordinator);
        logger.traceReturn(getClass(), "getAdditionalAttribute() - " + this.myMoType);
        return res;
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#getAttribute(java.lang.String, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public Object getAttribute(String attributeName, Coordinator coordinator) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException, MoAccessException {
        logger.traceEnter(getClass(), "getAttribute(" + attributeName + ") - " + this.myMoType);
        Object attributeValue = null;
        // A non-null name means this MO type is replaced by another one, and the read is forwarded
        // in the else branch.
        String replacingMoName = checkIfDeprecatedMo();
        if (replacingMoName == null) {
            // Follows the deprecation chain to the final attribute name; throws
            // NoSuchAttributeException if any name in the chain has no metadata.
            String attrName = checkIfDeprecatedAttribute(attributeName);
            // PM counters come from the PM handler and skip validation and the local/remote split.
            if (Definitions.isPmAttribute(attrName)) {
                attributeValue = getPmAttribute(attrName);
            } else {
                // verifyAtGet runs before the value is fetched; it and the reads below may throw
                // NoSuchAttributeException, which the catch handles.
                MoValidator moValidator = moValidatorFactory.createMoValidatorImpl(myMo.getType());
                try {
                    logger.traceDebug(getClass(), attrName + " is not a PM counter");
                    moValidator.verifyAtGet(myMo.getType(), attrName);
                    // The local manager decides whether the attribute lives in local data; every
                    // other attribute is read from the FRO.
                    if (localAttributeManager.isLocal(attrName)) {
                        attributeValue = localAttributeManager.getAttribute(attrName, coordinator);
                    } else {
                        attributeValue = remoteAttributeManager.getAttribute(attrName, coordinator);
                    }
                } catch (NoSuchAttributeException nse) {
                    // Only when the system property additionalAttributes equals "enabled", in any
                    // letter case, is the name looked up among additional attributes; a null
                    // result rethrows the original exception.
                    if ("enabled".equalsIgnoreCase(System.getProperty("additionalAttributes"))) {
                        attributeValue = getAdditionalAttribute(attrName, coordinator);
                        if (attributeValue == null) {
                            throw nse;
                        }
                    } else {
                        throw nse;
                    }
                }
            }
        } else {
            // The replacing MO is read with the name as the caller gave it, not the resolved
            // replacement, so that MO's own deprecation handling applies.
            ManagedObject replacingMo = lookupReplacingMo(replacingMoName);
            attributeValue = replacingMo.getAttribute(attributeName, coordinator);
        }
        logger.traceReturn(getClass(), "getAttribute(" + attributeName + ") - " + this.myMoType);
        return attributeValue;
    }

    private Object getPmAttribute(String attributeName) throws ResourceUnavailableException, ProcessingFailureException {
        // Reading a counter without a registered PM handler fails with
        // ResourceUnavailableException rather than returning null.
        if (pmAttributeHandler == null) {
            throw new ResourceUnavailableException("PmHandler", "Not registred");
        }
        // single PM counter
        String[] counters = { attributeName };
        Object attributeValue = null;
        // Flex counters need a handler that also implements PmFlexAttribute; the first returned
        // Struct is the value, and a null or empty answer leaves the result null.
        if (Definitions.isPmFlexAttribute(attributeName)) {
            logger.traceDebug(getClass(), attributeName + " is a flex PM counter");
            if (pmAttributeHandler instanceof PmFlexAttribute) {
                Struct[] counterValues = ((PmFlexAttribute) pmAttributeHandler).getFlexCounterValues(myMo.getLocalDistinguishedName(), counters);
                if (counterValues != null && counterValues.length > 0) {
                    attributeValue = counterValues[0];
                }
            } else {
                throw new ResourceUnavailableException("PmFlexHandler", "Not registred");
            }
        } else {
            logger.traceDebug(getClass(), attributeName + " is a PM counter");
            // Row 0 is read as this counter's values, the same one-row-per-requested-name layout
            // getCounterAttributes relies on.
            int[][] counterValues = pmAttributeHandler.getCounterValues(myMo.getLocalDistinguishedName(), counters);
            // A counter modelled as IntegerDataType is returned as an Integer from its first
            // value, e.g. {{42}} gives 42; any other type returns the whole row, e.g. {{1, 2, 3}}
            // gives int[]{1, 2, 3}.
            if (isPmCounterValueASingleInteger(attributeName)) {
                attributeValue = new Integer(counterValues[0][0]);
            } else {
                attributeValue = counterValues[0];
            }
        }
        return attributeValue;
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#getAttributes(java.lang.String[], se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public Object[] getAttributes(String[] attrNames, Coordinator coordinator) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException, MoAccessException {
        logger.traceEnter(getClass(), "getAttributes() - " + this.myMoType);
        // As in getAttribute, a replaced MO type forwards the whole read; otherwise names are
        // resolved and sorted into groups, so that remote values and each kind of counter are
        // fetched with one call per group.
        String replacingMoName = checkIfDeprecatedMo();
        Object[] attributeValues;
        if (replacingMoName == null) {
            // Values are collected by resolved name and copied into the result array at the end,
            // so the order of the fetches does not matter.
            Map allAttributes = new HashMap();
            List remoteAttributeNames = new ArrayList();
            List counterAttributeNames = new ArrayList();
            List flexCounterAttributeNames = new ArrayList();
            // The copy is overwritten entry by entry with resolved names; attrNames itself stays
            // unchanged and is what a replacing MO receives.
            String[] attrNamesArr = new String[attrNames.length];
            System.arraycopy(attrNames, 0, attrNamesArr, 0, attrNames.length);
            for (int i = 0; i < attrNames.length; i++) {
                attrNamesArr[i] = checkIfDeprecatedAttribute(attrNames[i]);
                // Flex is tested before plain PM, so a name matching both tests goes to the flex
                // group.
                if (Definitions.isPmFlexAttribute(attrNamesArr[i])) {
                    logger.traceDebug(getClass(), attrNamesArr[i] + " is a PM flexible counter");
                    flexCounterAttributeNames.add(attrNamesArr[i]);
                } else if (Definitions.isPmAttribute(attrNamesArr[i])) {
                    logger.traceDebug(getClass(), attrNamesArr[i] + " is a PM counter");
                    counterAttributeNames.add(attrNamesArr[i]);
                } else {
                    MoValidator moValidator = moValidatorFactory.createMoValidatorImpl(myMo.getType());
                    try{
                        logger.traceDebug(getClass(), attrNamesArr[i] + " is not a PM counter");
                        moValidator.verifyAtGet(myMo.getType(), attrNamesArr[i]);
                        // Local values are fetched at once; remote names are only collected for
                        // the single batched call below.
                        if (localAttributeManager.isLocal(attrNamesArr[i])) {
                            allAttributes.put(attrNamesArr[i], localAttributeManager.getAttribute(attrNamesArr[i], coordinator));
                        } else {
                            remoteAttributeNames.add(attrNamesArr[i]);
                        }
                    } catch (NoSuchAttributeException nse) {
                        // Same additional-attribute fallback as in getAttribute, with the found
                        // value stored under the resolved name.
                        if ("enabled".equalsIgnoreCase(System.getProperty("additionalAttributes"))) {
                            Object attributeValue = getAdditionalAttribute(attrNamesArr[i], coordinator);
                            if (attributeValue == null) {
                                throw nse;
                            } else {
                                allAttributes.put(attrNamesArr[i], attributeValue);
                            }
                        } else {
                            throw nse;
                        }
                    }
                }
            }
            // Each group is fetched only if it has members, so no empty request is made.
            if (!remoteAttributeNames.isEmpty()) {
                allAttributes.putAll(getRemoteAttributes(remoteAttributeNames, coordinator));
            }
            if (!counterAttributeNames.isEmpty()) {
                allAttributes.putAll(getCounterAttributes(counterAttributeNames));
            }
            if (!flexCounterAttributeNames.isEmpty()) {
                allAttributes.putAll(getFlexCounterAttributes(flexCounterAttributeNames));
            }
            // The output keeps the caller's order: position i holds the value for the resolved
            // form of attrNames[i]. Two names resolving to the same attribute both get its value,
            // and a name absent from the map yields null.
            attributeValues = new Object[attrNamesArr.length];
            for (int i = 0; i < attrNamesArr.length; i++) {
                attributeValues[i] = allAttributes.get(attrNamesArr[i]);
            }
        } else {
            // Forwarded with the caller's original names, as in getAttribute.
            ManagedObject replacingMo = lookupReplacingMo(replacingMoName);
            attributeValues = replacingMo.getAttributes(attrNames, coordinator);
        }
        logger.traceReturn(getClass(), "getAttributes()");
        return attributeValues;
    }

    private String checkIfDeprecatedMo() throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "checkIfDeprecatedMo()");
        String replacingMo = null;
        // Returns the moName field of the MO type's replacedBy struct, or null when there is no
        // replacedBy, which callers read as "not deprecated".
        MoMetaData moMetaData = moMetaDataFinder.getMoData(myMoType);
        Struct replacedByValue = moMetaData.getReplacedBy();
        if (replacedByValue != null) {
            try {
                replacingMo = (String) replacedByValue.getValue("moName");
            } catch (se.elnolia.cello.moframework.NoSuchFieldException nsfe) {
                logger.traceAbnormal(THIS_CLASS, "Failed to get replacing MO name for MO " + myMoType + ".");
                // A replacedBy struct without moName is traced and rethrown, so the caller's read
                // or write fails rather than running against this MO.
                throw nsfe;
            }
        }
        logger.traceReturn(THIS_CLASS, "checkIfDeprecatedMo(), replacingMo=" + replacingMo);
        return replacingMo;
    }

    private ManagedObject lookupReplacingMo(String replacingMoName) throws MoNotFoundException {
        String parentLdn = myMo.getParent().getLocalDistinguishedName();
        // The replacing MO is a sibling under the same parent with the same naming value, e.g.
        // parent "Root=1", replacing type "NewMo" and naming value "7" give "Root=1,NewMo=7".
        String replacingLdn = parentLdn + "," + replacingMoName + "=" + myMo.getNamingAttributeValue();
        ManagedObject replacingMo = moRepositoryWrapper.lookup(replacingLdn);
        // A missing replacing MO is an error; there is no fallback to this MO.
        if (replacingMo == null) {
            throw new MoNotFoundException("Failed to lookup the MO with LDN=" + replacingLdn
                    + ", that replaces the MO with LDN=" + myMo.getLocalDistinguishedName());
        }
        return replacingMo;
    }

    private String checkIfDeprecatedAttribute(String attributeName) throws NoSuchAttributeException,
            MoAccessException {
        logger.traceEnter(THIS_CLASS, "checkIfDeprecatedAttribute()");
        boolean checkDeprecated = true;
        String attributeToCheck = attributeName;
        String attrName = attributeName;
        // Follows replacements until an attribute without replacedBy is reached, e.g. a replaced
        // by b, and b replaced by a non-deprecated c, returns c; a name that is not deprecated
        // comes back unchanged.
        while (checkDeprecated) {
            AttributeMetaData attributeMetaData = moMetaDataFinder.getMoAttributes(myMoType, attributeToCheck);
            if (attributeMetaData == null) {
                // The exception names the link in the chain that had no metadata, which may be a
                // replacement rather than the caller's name.
                throw new NoSuchAttributeException(attributeToCheck, myMoType);
            } else {
                if (isAttributeDeprecated(attributeMetaData)) {
                    attrName = DeprecatedGenericMaoHelper.getReplacingAttributeName(attributeMetaData, myMoType);
                    logger.traceDebug(THIS_CLASS, "The attribute " + attributeToCheck + " is deprecated and is replaced by " + attrName);
                    attributeToCheck = attrName;
                } else {
                    checkDeprecated = false;
                }
            }
        }
        logger.traceReturn(THIS_CLASS, "checkIfDeprecatedAttribute()");
        return attrName;
    }

    private Map getCounterAttributes(List counterAttributeNames) throws ResourceUnavailableException,
            ProcessingFailureException {
        // Copies the names into an array in list order; the handler's answer rows are matched back
        // to names by that same index.
        String[] counterNames = new String[counterAttributeNames.size()];
        ListIterator raIter = counterAttributeNames.listIterator();
        int i = 0;
        while (raIter.hasNext()) {
            counterNames[i] = raIter.next().toString();
            i++;
        }
        int[][] counterValues = pmAttributeHandler.getCounterValues(myMo.getLocalDistinguishedName(), counterNames);
        Map counterAttributes = new HashMap();
        // map the one or more counters' values with their counter names
        for (int j = 0; j < counterNames.length; j++) {
            // Same Integer-or-row rule as in getPmAttribute, applied to each counter.
            if (isPmCounterValueASingleInteger(counterNames[j])) {
                counterAttributes.put(counterNames[j], new Integer(counterValues[j][0]));
            } else {
                counterAttributes.put(counterNames[j], counterValues[j]);
            }
        }
        return counterAttributes;
    }

    private Map getFlexCounterAttributes(List flexCounterAttributeNames) throws ResourceUnavailableException,
            ProcessingFailureException {
        // Struct i of the answer is paired with counterNames[i], so the handler has to answer in
        // request order with at least as many entries as names.
        String[] counterNames = (String[]) flexCounterAttributeNames.toArray(new String[flexCounterAttributeNames.size()]);
        Struct[] counterValues = ((PmFlexAttribute) pmAttributeHandler).getFlexCounterValues(myMo.getLocalDistinguishedName(), counterNames);
        Map counterAttributes = new HashMap();
        // map the counters' values with the counter names
        for (int i = 0; i < counterNames.length; i++) {
            counterAttributes.put(counterNames[i], counterValues[i]);
        }
        return counterAttributes;
    }

    private Map getRemoteAttributes(List remoteAttributeNames, Coordinator coordinator) throws MoAccessException {
        // Turns the collected names into an array for one batched remote read; getAttributes
        // merges the returned map by name.
        String[] remoteAttrNames = new String[remoteAttributeNames.size()];
        ListIterator raIter = remoteAttributeNames.listIterator();
        int i = 0;
        while (raIter.hasNext()) {
            remoteAttrNames[i] = raIter.next().toString();
            i++;
        }
        return remoteAttributeManager.getAttributes(remoteAttrNames, coordinator);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#getFroId(se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public int getFroId(final Coordinator coordinator) throws MoAccessException, TransactionRequiredException {
        // A missing local manager is traced and reported as MoAccessException instead of surfacing
        // as a NullPointerException in the call below.
        if (this.localAttributeManager == null) {
            logger.traceAbnormal(THIS_CLASS, "HW87853 : getFroId(): localAttributeManager == null, myMoType = " + this.myMoType);
            throw new MoAccessException("Failed to getFroId for MO " + this.myMoType) {
                private static final long serialVersionUID = 1L;
            };
        }
        logger.traceEnter(getClass(), "getFroId() - " + this.myMoType);
        int res = this.localAttributeManager.getFroId(coordinator);
        logger.traceReturn(getClass(), "getFroId() - " + this.myMoType);
        return res;
    }

    private final void handleAVCNotification(final Map changedNameValues, final String moType, final Coordinator coord) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "handleAVCNotification() - " + this.myMoType);
        // Sends one AVC per changed attribute that the model knows and does not mark
        // noNotification; names without metadata, such as additional attributes, are skipped
        // silently.
        Iterator attrIter = changedNameValues.entrySet().iterator();
        while (attrIter.hasNext()) {
            final Map.Entry entry = (Map.Entry) attrIter.next();
            final String currentAttrName = (String) entry.getKey();
            AttributeMetaData attrMetaData = getMoMetaDataFinder().getMoAttributes(moType, currentAttrName);
            if(attrMetaData != null && !attrMetaData.isNoNotification()){
                // Empty arrays are retyped to the sequence's element type, so the notification
                // carries the model type rather than the array type the value arrived with.
                final Object val = correctTheTypeForEmptyArrays(entry.getValue(),attrMetaData);
                this.myIndicationHandler.handleAvcNotification(currentAttrName, val, coord);
            }
        }
        logger.traceReturn(THIS_CLASS, "handleAVCNotification() - " + this.myMoType);
    }

    private Object correctTheTypeForEmptyArrays(final Object val, final AttributeMetaData attrMetaData){
        Object result = val;
        final AttributeDataType attrDataType = attrMetaData.getData();
        // Only empty sequence values change; a non-empty array or a non-sequence attribute is
        // returned as is. Since String[] is an Object[], an empty String[] for an integer sequence
        // becomes new Integer[0].
        if(attrDataType instanceof SeqDataType && val instanceof Object[] && ((Object[])val).length == 0){
            final AttributeDataType seqType = ((SeqDataType)attrDataType).getSeqType();
            if(seqType instanceof BooleanDataType){
                result = new Boolean[0];
            }else if(seqType instanceof EnumDataType){
                result = new Integer[0];
            }else if(seqType instanceof IntegerDataType){
                result = new Integer[0];
            }else if(seqType instanceof LongDataType){
                result = new Long[0];
            }else if(seqType instanceof MoRefType){
                result = new ManagedObject[0];
            }else if(seqType instanceof StringDataType){
                result = new String[0];
            }else if(seqType instanceof StructRefType){
                result = new Struct[0];
            }
        }
        // Element types outside the checked list leave the original empty array in place.
        return result;
    }
    /**
     * Maps a Java type name to an empty array of that type; any other name, such as "String[]",
     * gives null, which callers read as "leave the value unchanged".
     */
    private Object convertDataType(String inputDataType) {
        Object adjustedDataType = null;
        if (JAVA_TYPE_INTEGER_ARRAY.equalsIgnoreCase(inputDataType)) {
            adjustedDataType = new Integer[0];
        } else if (JAVA_TYPE_BOOLEAN_ARRAY.equalsIgnoreCase(inputDataType)) {
            adjustedDataType = new Boolean[0];
        } else if (JAVA_TYPE_LONG_ARRAY.equalsIgnoreCase(inputDataType)) {
            adjustedDataType = new Long[0];
        } else if (JAVA_TYPE_MANAGED_OBJECT_ARRAY.equalsIgnoreCase(inputDataType)) {
            adjustedDataType = new ManagedObject[0];
        } else if (JAVA_TYPE_STRUCT_ARRAY.equalsIgnoreCase(inputDataType)) {
            adjustedDataType = new Struct[0];
        }
        return adjustedDataType;
    }


    private final MoMetaDataFinder getMoMetaDataFinder() throws MoAccessException {
        // Loads the finder on first use when the constructor got null; an IOException while
        // reading the MOM files becomes ProcessingFailureException.
        if (this.moMetaDataFinder == null) {
            try {
                this.moMetaDataFinder = MoMetaDataFinderFactory.getFinderInstance("MOM_META_DATA",moMetaDataNames);
            } catch (IOException e) {
                throw new ProcessingFailureException("Cannot read MOM XML Files. Original Exception: " + e.getMessage());
            }
        }
        return this.moMetaDataFinder;
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#handleTransactionRead(se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public final void handleTransactionRead(final Coordinator coordinator) throws TransactionRequiredException, NoPermissionException,
            ResourceLockedException {
        // Read and write access differ only in the access mode handed to the local manager.
        this.localAttributeManager.handleTransaction(coordinator, MoDataWrapper.READ_ACCESS);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#handleTransactionWrite(se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public final void handleTransactionWrite(final Coordinator coordinator) throws TransactionRequiredException, NoPermissionException,
            ResourceLockedException {
        this.localAttributeManager.handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#initFroId(int)
     */
    @Override
    public void initFroId(int froId) throws MoAccessException {
        this.localAttributeManager.initFroId(froId);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#initMoData(se.elnolia.cello.moframework.AttrList, se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void initMoData(AttrList attributes, MoDataWrapper myMoData, Coordinator coordinator) throws MoAccessException {
        // Stores the create attributes in myMoData through the local manager; createMo calls this
        // for both deprecated and normal creates.
        this.localAttributeManager.initMoData(attributes, myMoData, coordinator);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#recover(se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper)
     */
    @Override
    public void recover(MoDataWrapper recoveredData) {
        // Recovery restores local data only; the remote manager is not involved.
        this.localAttributeManager.recover(recoveredData);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#removeReservedBy(se.elnolia.cello.moframework.ManagedObject, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void removeReservedBy(ManagedObject moToRemove, Coordinator coordinator) throws TransactionRequiredException,
            MoAccessException {
        // As in addReservedBy, the local list changes first, so the notification reflects the
        // removal.
        this.localAttributeManager.removeReservedBy(moToRemove, coordinator);
        sdnForReservedBy(coordinator);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#sendActionWithCfm(java.lang.String, se.elnolia.cello.transaction.Coordinator, java.util.Map)
     */
    @Override
    public Map sendActionWithCfm(String actionName, Coordinator coordinator, Map attributes) throws TransactionRequiredException,
            MoAccessException {
        // Confirmed actions go to the FRO and return its answer map; no local data is touched
        // here.
        return this.remoteAttributeManager.sendActionWithCfm(actionName, coordinator, attributes);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#sendActionWithoutCfm(java.lang.String, se.elnolia.cello.transaction.Coordinator, java.util.Map)
     */
    @Override
    public void sendActionWithoutCfm(String actionName, Coordinator coordinator, Map attributes) throws MoAccessException {
        this.remoteAttributeManager.sendActionWithoutCfm(actionName, coordinator, attributes);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#setAdditionalAttribute(java.lang.String, java.lang.Object, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void setAdditionalAttribute(String attributeName, Object attributeValue, Coordinator coordinator) throws MoAccessException {
        logger.traceEnter(getClass(), "setAdditionalAttribute() - " + this.myMoType);
        this.localAttributeManager.setAdditionalAttribute(attributeName, attributeValue, coordinator);
        logger.traceReturn(getClass(), "setAdditionalAttribute() - " + this.myMoType);
    }

    /* (non-Javadoc)
     * @see se.elnolia.crbs.omf.mao.genericmo.attributes.manager.AttributeManager#setAttributes(java.util.Map, boolean, boolean, se.elnolia.crbs.omf.mao.commonmo.validation.MoValidator, se.elnolia.cello.transaction.Coordinator)
     */
    @Override
    public void setAttributes(Map attributeNameValuePairs, boolean isSystemWriteableOnly, boolean performValidation,
            MoValidator moValidator, Coordinator coordinator) throws MoAccessException {
        logger.traceEnter(getClass(), "setAttributes() - " + this.myMoType);
        // A replaced MO type forwards the raw pairs, original names included, to the replacing MO;
        // otherwise names are resolved and each value is routed to local data, the FRO or both.
        String replacingMoName = checkIfDeprecatedMo();
        if (replacingMoName == null) {
            // Unlike createMo, names are resolved before empty arrays are retyped, so the retyping
            // looks metadata up under the replacement names.
            Map attrNameValuePairsTemp = replaceDeprecatedAttributes(attributeNameValuePairs);
            Map attrNameValuePairs = null;
            try {
                attrNameValuePairs = adjustAttrTypeForEmptyArrays(attrNameValuePairsTemp);
            } catch (MoAccessException e) {
                // Only MoAccessException falls back to the resolved but unadjusted pairs; runtime
                // exceptions propagate.
                logger.info(getClass(), "Exception at adjustAttrTypeForEmptyArrays(Map): " + e);
                attrNameValuePairs = attrNameValuePairsTemp;
            }
            Iterator attributeIter = attrNameValuePairs.entrySet().iterator();
            Map froSetSignalParameters = new HashMap();
            Map maoSetSignalParameters = new HashMap();

            while (attributeIter.hasNext()) {
                Map.Entry entry = (Map.Entry) attributeIter.next();
                String currentAttributeName = (String) entry.getKey();
                Object currentAttributeValue = entry.getValue();
                logger.traceDebug(getClass(), "setAttribute() " + currentAttributeName + " invoked");
                try {
                    // The caller can skip validation; when it is done, it runs before the value is
                    // changed or routed.
                    if (performValidation) {
                        moValidator.verifyAtSet(currentAttributeName, currentAttributeValue, isSystemWriteableOnly, myMo, coordinator);
                    }
                    // May be null for a name without metadata;
                    // addMissingStructMembersInOptionalAttribute then leaves the value alone.
                    AttributeMetaData attrMetaData = moMetaDataFinder.getMoAttributes(this.myMoType, currentAttributeName);
                    //add missing struct members from the stored value
                    currentAttributeValue = addMissingStructMembersInOptionalAttribute(coordinator, currentAttributeName,
                            currentAttributeValue, attrMetaData);

                    // The MO may replace the value before routing and sees all pairs while doing
                    // so. myMo must be a GenericMao here: unlike in createMo, a failed cast is not
                    // caught.
                    currentAttributeValue = ((GenericMao) myMo).preSet(currentAttributeName, attrNameValuePairs,
                            currentAttributeValue, coordinator);

                    // A local attribute also goes to the FRO when it is flagged as required
                    // remotely at create, so both sides receive the value.
                    if (localAttributeManager.isLocal(currentAttributeName)) {
                        maoSetSignalParameters.put(currentAttributeName, currentAttributeValue);
                        AttributeMetaData attrData = this.moMetaDataFinder.getMoAttributes(myMo.getType(), currentAttributeName);
                        if (attrData.isRequiredRemotelyAtCreate()) {
                            froSetSignalParameters.put(currentAttributeName, currentAttributeValue);
                        }
                    } else {
                        // Everything not held locally is sent to the FRO only.
                        froSetSignalParameters.put(currentAttributeName, currentAttributeValue);
                    }
                } catch (NoSuchAttributeException nse) {
                    // With additionalAttributes enabled, a name rejected as unknown is stored as
                    // an additional attribute at once, ahead of the batched writes below.
                    if ("enabled".equalsIgnoreCase(System.getProperty("additionalAttributes"))) {
                        setAdditionalAttribute(currentAttributeName, currentAttributeValue, coordinator);
                    } else {
                        throw nse;
                    }
                }
            }

            logger.traceParam(THIS_CLASS, "Parameters sent to FRO: \n" + StringHelper.toString(froSetSignalParameters));
            // Local writes come before the remote set, and both happen only after every pair has
            // been validated and routed, so a failure inside the loop reaches neither of these two
            // writes.
            localAttributeManager.setAttributes(maoSetSignalParameters, coordinator);
            // The remote manager gets the full pairs and the validator alongside its own parameter
            // map.
            remoteAttributeManager.setAttributes(coordinator, froSetSignalParameters, moValidator, attrNameValuePairs);
            // Notifications come last, one for each entry of attrNameValuePairs that has metadata
            // and does not have notifications switched off.
            handleAVCNotification(attrNameValuePairs, myMo.getType(), coordinator);
        } else {
            ManagedObject replacingMo = lookupReplacingMo(replacingMoName);
            // In the standard map implementations, keySet and values of the same unmodified map
            // iterate in matching order, so attrNames[i] pairs with attrValues[i].
            String[] attrNames = (String[]) attributeNameValuePairs.keySet().toArray(new String[0]);
            Object[] attrValues = attributeNameValuePairs.values().toArray();
            replacingMo.setAttributes(attrNames, attrValues, coordinator);
        }
        logger.traceReturn(getClass(), "setAttributes() - " + this.myMoType);
    }

    /**
     * If the attribute is not mandatory and the value is a struct or an array of structs,
     * struct members that are not delivered are supplied from the currently stored value.
     */
    private Object addMissingStructMembersInOptionalAttribute(Coordinator coordinator, String currentAttributeName,
            Object currentAttributeValue, AttributeMetaData attrMetaData) throws TransactionRequiredException,
            ProcessingFailureException, ResourceUnavailableException, MoAccessException {
        Object result = currentAttributeValue;

        // Mandatory attributes keep the given value. For optional ones, the current value is read
        // through getAttribute before this call's batched writes, and the data supplier combines
        // it with the new value.
        if(attrMetaData != null && !(attrMetaData.isMandatory())
           && (currentAttributeValue instanceof Struct || currentAttributeValue instanceof Struct[])){
            Object attrValueInDataBase = getAttribute(currentAttributeName, coordinator);
            result = dataSupplier.supplyStructDataAtSet(currentAttributeValue, attrValueInDataBase, attrMetaData
                    , coordinator);
        }
        return result;
    }

    private boolean isAttributeDeprecated(AttributeMetaData attributeMetaData) {
        // An attribute counts as deprecated exactly when its metadata has a replacedBy struct; the
        // struct's content is not checked here.
        boolean deprecated = false;
        Struct replacedByValue = attributeMetaData.getReplacedBy();
        if (replacedByValue != null) {
            deprecated = true;
        }
        return deprecated;
    }

    /**
     * Rebuilds the list, swapping empty String[] values for empty arrays of the model type. The
     * same is done inside Structs and Struct[] at any depth. Order and names are kept, and an
     * attribute unknown to the model, such as transparent data, is kept as given.
     */
    private AttrList adjustAttrTypeForEmptyArrays(AttrList inputAttributeList)
            throws se.elnolia.cello.moframework.NoSuchFieldException,
            NotHandledAttributeTypeException, MoNotFoundException {
        logger.traceEnter(THIS_CLASS, "adjustAttrTypeForEmptyArrays (AttrList) for " +
                myMoType);
        // Builds a new list in input order; entries that need no change are copied as they are.
        AttrListImpl adjustedAttributeList = new AttrListImpl(this.moRepositoryWrapper);
        for(int i=0; i<inputAttributeList.size(); i++) {
            Object adjustedValue = null;
            String attrName = inputAttributeList.getName(i);
            Object attrValue = inputAttributeList.getValue(i);
            // Metadata is looked up under the incoming name, because createMo runs this before
            // deprecated names are replaced.
            AttributeMetaData attrMetaData = moMetaDataFinder.getMoAttributes(myMoType, attrName);
            if (attrMetaData == null) {
                adjustedAttributeList.addAttribute(attrName, attrValue);
                continue;
            }
            AttributeDataType attrDataType = attrMetaData.getData();
            // Structs and Struct[] are walked member by member, and a plain String[] is retyped
            // only when empty; every other value is copied.
            if(attrValue instanceof Struct) {
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName, (Struct)attrValue);
            } else if((attrValue instanceof String[]) && (((String[])attrValue).length == 0)){
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName);
            }  else if(attrValue instanceof Struct[]) {
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName, (Struct[])attrValue);
            }
            // null means nothing needed changing, including a Struct whose members were all left
            // alone.
            if(adjustedValue == null) {
                adjustedAttributeList.addAttribute(attrName, attrValue);
            } else {
                logger.info(THIS_CLASS, "adjustAttrTypeForEmptyArrays (AttrList) adjusting " + attrName + "=" + adjustedValue);
                adjustedAttributeList.addAttribute(attrName, adjustedValue);
            }
        }
        logger.traceReturn(THIS_CLASS, "adjustAttrTypeForEmptyArrays (AttrList)");
        return adjustedAttributeList;

    }

    private Map adjustAttrTypeForEmptyArrays(Map inputAttributeNameValuePairs)
            throws se.elnolia.cello.moframework.NoSuchFieldException,
            NotHandledAttributeTypeException, MoNotFoundException {
        // Works on a copy, so the caller's map stays unchanged; only entries whose value was
        // adjusted are replaced.
        Map adjustedAttributeNameValuePairs = new HashMap(inputAttributeNameValuePairs);
        logger.traceEnter(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Map) for " +
                myMoType);
        Iterator iter = inputAttributeNameValuePairs.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String attrName = (String)entry.getKey();
            Object attrValue = entry.getValue();
            // Names without metadata stay in the copy as they are.
            AttributeMetaData attrMetaData = moMetaDataFinder.getMoAttributes(myMoType, attrName);
            if (attrMetaData == null) {
                continue;
            }
            AttributeDataType attrDataType = attrMetaData.getData();
            Object adjustedValue = null;
            if(attrValue instanceof Struct) {
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName, (Struct)attrValue);
            } else if((attrValue instanceof String[]) && (((String[])attrValue).length == 0)){
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName);
            } else if(attrValue instanceof Struct[]) {
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName, (Struct[])attrValue);
            }
            if(adjustedValue != null) {
                logger.info(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Map) adjusting " + attrName + "=" + adjustedValue);
                adjustedAttributeNameValuePairs.remove(attrName);
                adjustedAttributeNameValuePairs.put(attrName, adjustedValue);
            }
        }
        logger.traceReturn(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Map)");
        return adjustedAttributeNameValuePairs;
    }

    private Struct[] adjustAttrTypeForEmptyArrays(AttributeDataType inputAttributeDataType, String inputName,
                                           Struct[] inputArrayOfStructs)
    throws NotHandledAttributeTypeException, MoNotFoundException,
            se.elnolia.cello.moframework.NoSuchFieldException {
        // Stays null until an element changes; the first change clones the input array, so the
        // caller's array is not modified. For three structs where only [1] changes, the clone gets
        // the new [1] and keeps the same objects at [0] and [2]; with no change, null is returned.
        Struct[] adjustedArrayOfStructs = null;
        logger.traceEnter(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Struct[]) for " +
                myMoType + ", " + inputName);
        // The attribute has to be a sequence of struct references; each element is adjusted
        // against that element type.
        AttributeDataType internalAttributeDataType = ((SeqDataType)inputAttributeDataType).getSeqType();
        for(int i=0; i<inputArrayOfStructs.length; i++) {
            Struct adjustedValue = adjustAttrTypeForEmptyArrays(internalAttributeDataType, inputName,
                                                           inputArrayOfStructs[i]);
            if(adjustedValue != null) {
                logger.info(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Struct[]) adjusting " + inputName +
                            "[" + i + "]");
                if(adjustedArrayOfStructs == null) {
                    adjustedArrayOfStructs = inputArrayOfStructs.clone();
                }
                adjustedArrayOfStructs[i] = adjustedValue;
            }
        }
        logger.traceReturn(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Struct[])");
        return adjustedArrayOfStructs;

    }

    private Struct adjustAttrTypeForEmptyArrays(AttributeDataType inputAttributeDataType, String inputName,
            Struct inputStruct)
            throws MoNotFoundException, NotHandledAttributeTypeException,
            se.elnolia.cello.moframework.NoSuchFieldException
    {
        logger.traceEnter(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Struct) for " +
                myMoType + ", " + inputName);
        // The original names and values seed the copy made on the first change.
        String[] namesExtractedFromInputStruct = inputStruct.getNames();
        Object[] valuesExtractedFromInputStruct = inputStruct.getValues();
        Struct adjustedStruct = null;
        // Members come from the referenced struct's metadata, so only fields the model defines are
        // examined; extra fields in the input are carried into the copy but not retyped.
        String refStructName = ((StructRefType)inputAttributeDataType).getReferencedStruct();
        Iterator structMemberIter = ((StructMetaData)moMetaDataFinder.getStructmap().get(refStructName))
                .getMembers().values().iterator();
        while (structMemberIter.hasNext()) {
            Object adjustedValue = null;
            AttributeDataType attrDataType = (AttributeDataType)structMemberIter.next();
            Object attrValue = null;
            // A model member missing from the input struct is skipped, so partial structs pass
            // through.
            try {
                attrValue = inputStruct.getValue(attrDataType.getAttributeName());
            } catch (se.elnolia.cello.moframework.NoSuchFieldException nsfe) {
                //continuing processing for not found field
                continue;
            }
            String attrName = attrDataType.getAttributeName();
            // The same three cases as at top level, applied recursively, so nesting of any depth
            // in the model is handled.
            if((attrValue instanceof String[]) && (((String[])attrValue).length == 0)) {
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName);
            } else if(attrValue instanceof Struct[]) {
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName, (Struct[])attrValue);
            } else if(attrValue instanceof Struct) {
                adjustedValue = adjustAttrTypeForEmptyArrays(attrDataType, attrName, (Struct)attrValue);
            }

            if(adjustedValue != null) {
                logger.info(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Struct) adjusting " + inputName +
                            "." + attrName + "=" + adjustedValue);
                // Copy on write: the input struct is not modified, and null is returned when no
                // member changed.
                if(adjustedStruct == null) {
                    adjustedStruct = new StructImpl(namesExtractedFromInputStruct, valuesExtractedFromInputStruct);
                }
                ((StructImpl)adjustedStruct).setValue(attrName, adjustedValue);
            }
        }
        logger.traceReturn(THIS_CLASS, "adjustAttrTypeForEmptyArrays (Struct)");
        return adjustedStruct;

    }

    private Object adjustAttrTypeForEmptyArrays(AttributeDataType inputAttributeDataType, String inputName) {
        logger.traceEnter(THIS_CLASS, "adjustAttrTypeForEmptyArrays (String[]) for " + myMoType + ", " + inputName);
        // An empty String[] becomes an empty array of the type named by the attribute's Java
        // return type, or null when convertDataType has no match.
        Object adjustedArray = convertDataType(inputAttributeDataType.getJavaReturnType());
        logger.traceReturn(THIS_CLASS, "adjustAttrTypeForEmptyArrays (String[]) returning " + adjustedArray);
        return adjustedArray;
    }

    private Map replaceDeprecatedAttributes(Map attributeNameValuePairs) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "replaceDeprecatedAttributes(Map)");
        // Works on a copy; each non-transparent name is resolved through the full chain, and its
        // entry is renamed when the result differs.
        Map newAttributeNameValuePairs = new HashMap(attributeNameValuePairs);
        Iterator iter = attributeNameValuePairs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String attrName = (String) entry.getKey();
            if (Definitions.isTransparentData(attrName)) { // no need to
                                                           // check
                                                           // deprecation
                                                           // for
                                                           // temporary
                                                           // data
                continue;
            }
            // Throws NoSuchAttributeException for an unknown name, so one unknown key fails the
            // whole write before anything is stored.
            String resultingAttrName = checkIfDeprecatedAttribute(attrName);
            // When a deprecated key resolves to a name already present, its value overwrites that
            // entry; if two deprecated keys resolve to the same name, iteration order decides
            // which value remains.
            if (!(resultingAttrName.equals(attrName))) {
                newAttributeNameValuePairs.remove(attrName);
                newAttributeNameValuePairs.put(resultingAttrName, entry.getValue());
            }
        }
        logger.traceReturn(THIS_CLASS, "replaceDeprecatedAttributes(Map)");
        return newAttributeNameValuePairs;
    }

    private AttrList replaceDeprecatedAttributes(AttrList attributes)
            throws NotHandledAttributeTypeException,
            se.elnolia.cello.moframework.NoSuchFieldException,
            MoNotFoundException, NoSuchAttributeException {
        logger.traceEnter(THIS_CLASS, "replaceDeprecatedAttributes(AttrList)");
        // Builds a new list in input order, renaming each deprecated attribute in a single step to
        // the name DeprecatedGenericMaoHelper returns.
        AttrListImpl newAttrList = new AttrListImpl(this.moRepositoryWrapper);
        Map attrMetaDataMap = moMetaDataFinder.getMoAttributes(myMoType);
        for (int attrIndex = 0; attrIndex < attributes.size(); attrIndex++) {
            String attrName = attributes.getName(attrIndex);
            Object attrValue = attributes.getValue(attrIndex);
            if (!Definitions.isTransparentData(attrName)) { // no need to
                                                            // check
                                                            // deprecation
                                                            // for
                                                            // temporary
                                                            // data

                AttributeMetaData attrMetaData = (AttributeMetaData) attrMetaDataMap.get(attrName);
                // Unlike adjustAttrTypeForEmptyArrays, an unknown name here aborts the create with
                // NoSuchAttributeException.
                if (attrMetaData == null) {
                    throw new NoSuchAttributeException(attrName, myMoType);
                } else {
                    if (isAttributeDeprecated(attrMetaData)) {
                        String replacingAttrName = DeprecatedGenericMaoHelper.getReplacingAttributeName(attrMetaData, myMoType);
                        newAttrList.addAttribute(replacingAttrName, attrValue);
                    } else {
                        newAttrList.addAttribute(attrName, attrValue);
                    }
                }
            }
        }
        logger.traceReturn(THIS_CLASS, "replaceDeprecatedAttributes(AttrList)");
        return newAttrList;
    }

    private boolean isPmCounterValueASingleInteger(String counterName) {
        logger.traceEnter(THIS_CLASS, "isPmCounterValueASingleInteger()");
        AttributeMetaData attributeMetaData = moMetaDataFinder.getMoAttributes(myMoType, counterName);
        // The model decides: IntegerDataType means one value per counter, and any other type is
        // treated as a row of values.
        boolean singleInteger = attributeMetaData.getData() instanceof IntegerDataType;
        logger.traceReturn(THIS_CLASS, "isPmCounterValueASingleInteger(), singleInteger=" + singleInteger);
        return singleInteger;
    }

    private void sdnForReservedBy(Coordinator coordinator) throws TransactionRequiredException,
    ProcessingFailureException, ResourceUnavailableException, MoAccessException {
        // Wraps the current reservedBy value in a one-entry map, so it goes through the same
        // notification path as other changes.
        HashMap resByMap = new HashMap();
        resByMap.put(MaoSequenceAttribute.RESERVED_BY, localAttributeManager.getLocalAttribute(MaoSequenceAttribute.RESERVED_BY, coordinator));
        handleSDNNotification(resByMap, myMoType, coordinator);
    }

    private final void handleSDNNotification(final Map changedNameValues, final String moType, final Coordinator coord) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "handleSDNNotification() - " + this.myMoType);
        // With an SDN-capable handler, sequence attributes are announced as differences; otherwise
        // the full value is sent as an AVC.
        if(myIndicationHandler instanceof IndicationHandlerSdn) {
            Iterator attrIter = changedNameValues.entrySet().iterator();
            while (attrIter.hasNext()) {
                final Map.Entry entry = (Map.Entry) attrIter.next();
                final String currentAttrName = (String) entry.getKey();
                final AttributeMetaData attrMetaData = getMoMetaDataFinder().getMoAttributes(moType, currentAttrName);
                if(attrMetaData != null && !attrMetaData.isNoNotification()) {
                    final Object attribute = entry.getValue();
                    // Only MaoSequenceAttribute values produce an SDN, sent under RESERVED_BY, the
                    // only key sdnForReservedBy puts in the map.
                    if(attribute instanceof MaoSequenceAttribute) {
                        SequenceDiffInfo sequenceDiffInfo = ((MaoSequenceAttribute)attribute).getSequenceDiffInfo(coord);
                        ((IndicationHandlerSdn)this.myIndicationHandler).handleSdnNotification(MaoSequenceAttribute.RESERVED_BY, sequenceDiffInfo, coord);
                    }
                }
            }
        }
        else {
            // For handlers without SDN support, the same map goes through handleAVCNotification,
            // which retypes only empty array values.
            handleAVCNotification(changedNameValues, moType, coord);
        }
        logger.traceReturn(THIS_CLASS, "handleSDNNotification() - " + this.myMoType);
    }
}

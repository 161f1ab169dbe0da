/*
 * Keeps the attributes an MO stores in its own MoDataWrapper. The constructor builds one
 * LocalAttribute for each model attribute that is locally stored, plus reservedBy. Before use,
 * initMoData (new MO) or recover (restored MO) must set the MO data, because nearly every read and
 * write first gains read or write access to it through the transaction's Coordinator. The FRO id
 * and additional attributes live in the same data. Additional attributes are stored under the
 * "additional." prefix, kept in their own map by bare name, and are never returned by the
 * model-attribute lookup.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.Attribute;
import se.elnolia.cello.moframework.IntegerAttribute;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.moframework.NotHandledAttributeTypeException;
import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.SequenceAttribute;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.SeqDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StructRefType;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;
import se.elnolia.crbs.omf.mao.genericmo.attributes.type.LocalAttribute;
import se.elnolia.crbs.omf.mao.genericmo.attributes.type.MaoSequenceAttribute;
import se.elnolia.crbs.omf.mao.genericmo.attributes.type.MaoSingleAttribute;
import se.elnolia.crbs.omf.mao.genericmo.attributes.type.MaoStructureAttribute;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

class LocalAttributeManagerImpl implements LocalAttributeManager {

    private static final Class THIS_CLASS = LocalAttributeManagerImpl.class;
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    /**
     * Taken from MaoSequenceAttribute so the name matched here and in recover is the one that
     * class uses.
     */
    private static final String RESERVED_BY = MaoSequenceAttribute.RESERVED_BY;
    private static final String FRO_ID = "froId";
    /** Additional attributes are stored under this prefix, apart from the model's names. */
    private static final String ADDITIONAL_PREFIX = "additional.";

    private final GenericManagedObject myMo;
    private final String myMoType;
    private final MoRepositoryWrapper moRepositoryWrapper;
    /** The model's local attributes: name -> LocalAttribute. */
    private final Map localAttributes = new LinkedHashMap();
    /** name (without prefix) -> LocalAttribute. */
    private final Map additionalAttributes = new HashMap();
    /**
     * Null until initMoData or recover runs. handleTransaction, initFroId and
     * deleteAdditionalAttribute dereference it.
     */
    private MoDataWrapper moData;
    /**
     * Null until initFroId or recover sets it; getFroId reports a missing id as
     * ProcessingFailureException.
     */
    private IntegerAttribute froId;

    LocalAttributeManagerImpl(GenericManagedObject myMo, MoMetaDataFinder finder,
            MoRepositoryWrapper moRepositoryWrapper) throws MoAccessException {
        this.myMo = myMo;
        this.myMoType = myMo.getType();
        this.moRepositoryWrapper = moRepositoryWrapper;
        // The LinkedHashMap keeps the finder's iteration order, which then becomes the order of
        // the init and delete calls.
        Iterator iter = finder.getMoAttributes(myMoType).values().iterator();
        while (iter.hasNext()) {
            AttributeMetaData attrMetaData = (AttributeMetaData) iter.next();
            String name = attrMetaData.getName();
            // reservedBy is kept even when the model does not mark it locally stored, so the
            // reservation methods find it whenever the model defines it.
            if (attrMetaData.isLocalStored() || RESERVED_BY.equals(name)) {
                // Value changes notify unless the model marks the attribute noNotification.
                boolean isAvcNotifier = !attrMetaData.isNoNotification();
                LocalAttribute attribute;
                // Structure references are checked before sequences; anything else becomes a
                // single value.
                if (attrMetaData.getData() instanceof StructRefType) {
                    attribute = new MaoStructureAttribute(myMoType, name, isAvcNotifier, finder);
                } else if (attrMetaData.getData() instanceof SeqDataType) {
                    attribute = new MaoSequenceAttribute(myMoType, name, isAvcNotifier, finder);
                } else {
                    attribute = new MaoSingleAttribute(myMoType, name, isAvcNotifier, finder);
                }
                localAttributes.put(name, attribute);
            }
        }
    }

    public void initMoData(AttrList attributes, MoDataWrapper moData, Coordinator coordinator)
            throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "initMoData() - " + myMoType);
        // Set before the loop because each attribute's init receives this data.
        this.moData = moData;
        // Every model attribute gets the whole creation AttrList and the MO itself.
        Iterator iter = localAttributes.values().iterator();
        while (iter.hasNext()) {
            ((LocalAttribute) iter.next()).init(attributes, moData, myMo, coordinator);
        }
        logger.traceReturn(THIS_CLASS, "initMoData() - " + myMoType);
    }

    public void recover(MoDataWrapper recoveredData) {
        logger.traceEnter(THIS_CLASS, "recover() - " + recoveredData.getLocalDistinguishedName());
        this.moData = recoveredData;
        // Model attributes are restored from the persistent attribute of the same name.
        Iterator iter = localAttributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            LocalAttribute attribute = (LocalAttribute) entry.getValue();
            attribute.recover(recoveredData.getPersistentAttr((String) entry.getKey()));
        }
        // The FRO id is restored directly, without a LocalAttribute wrapper.
        froId = (IntegerAttribute) recoveredData.getPersistentAttr(FRO_ID);
        // Any persistent attribute whose name starts with the prefix is rebuilt as an additional
        // attribute, with its type inferred from the stored value because no metadata describes
        // it.
        Iterator storedIter = recoveredData.getPersistentAttrs().iterator();
        while (storedIter.hasNext()) {
            Attribute stored = (Attribute) storedIter.next();
            if (stored.getName().startsWith(ADDITIONAL_PREFIX)) {
                LocalAttribute attribute;
                if (stored instanceof SequenceAttribute) {
                    Attribute[] elements = ((SequenceAttribute) stored).getValue(null);
                    // The element type comes from the first element. A stored sequence with zero
                    // elements has none, so it is recovered with type "String".
                    String elementType = elements.length > 0 ? MaoSingleAttribute.javaTypeOf(elements[0]) : null;
                    attribute = new MaoSequenceAttribute(stored.getName(), elementType == null ? "String" : elementType,
                            false, false);
                } else {
                    attribute = new MaoSingleAttribute(stored.getName(), MaoSingleAttribute.javaTypeOf(stored),
                            false, false);
                }
                attribute.recover(stored);
                // Keyed by the bare name: a stored "additional.label" becomes "label", matching
                // the names get, set and deleteAdditionalAttribute receive.
                additionalAttributes.put(stored.getName().substring(ADDITIONAL_PREFIX.length()), attribute);
            }
        }
        logger.traceReturn(THIS_CLASS, "recover() - " + recoveredData.getLocalDistinguishedName());
    }

    public void initFroId(int id) throws MoAccessException {
        // Registers a new persistent attribute on each call without taking transaction access, so
        // moData must already be set.
        froId = new IntegerAttribute(FRO_ID, false);
        froId.setValue(Integer.valueOf(id));
        moData.registerPersistentAttr(froId);
    }

    public int getFroId(Coordinator coordinator) throws MoAccessException {
        // Read access is taken first, so a locked or unpermitted transaction fails before the id
        // is read.
        handleTransaction(coordinator, MoDataWrapper.READ_ACCESS);
        Integer id = froId == null ? null : froId.getValue(coordinator);
        if (id == null) {
            throw new ProcessingFailureException("No FRO id for " + myMo.getLocalDistinguishedName());
        }
        return id.intValue();
    }

    public void handleTransaction(Coordinator coordinator, int access) throws TransactionRequiredException,
            NoPermissionException, ResourceLockedException {
        moData.handleTransaction(coordinator, access);
    }

    public boolean isLocal(String attributeName) {
        // Checks model attributes only and takes no transaction; additional attributes are not
        // counted.
        return localAttributes.containsKey(attributeName);
    }

    public Object getAttribute(String attributeName, Coordinator coordinator) throws MoAccessException {
        // Read access and the name check happen in getLocalAttribute; the value is then read under
        // the same coordinator.
        return getLocalAttribute(attributeName, coordinator).getValue(coordinator);
    }

    public LocalAttribute getLocalAttribute(String attributeName, Coordinator coordinator) throws MoAccessException {
        handleTransaction(coordinator, MoDataWrapper.READ_ACCESS);
        return lookup(attributeName);
    }

    public void setAttributes(Map attributeNameValuePairs, Coordinator coordinator) throws MoAccessException {
        // Write access is taken once for the whole map. Entries are applied in the map's iteration
        // order. A name not in the model throws NoSuchAttributeException when reached, after the
        // earlier entries were set.
        handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
        Iterator iter = attributeNameValuePairs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            logger.traceDebug(THIS_CLASS, "set local attribute " + entry.getKey() + " of " + myMoType);
            lookup((String) entry.getKey()).setValue(entry.getValue(), coordinator, myMo);
        }
    }

    /**
     * moToReference is added to this MO's own reservedBy sequence. A model without reservedBy
     * makes lookup throw NoSuchAttributeException.
     */
    public void addReservedBy(ManagedObject moToReference, Coordinator coordinator) throws MoAccessException {
        handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
        ((MaoSequenceAttribute) lookup(RESERVED_BY)).add(moToReference, coordinator);
    }

    /**
     * Mirror of addReservedBy; the sequence attribute's remove decides what happens when the MO is
     * not in it.
     */
    public void removeReservedBy(ManagedObject moToRemove, Coordinator coordinator) throws MoAccessException {
        handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
        ((MaoSequenceAttribute) lookup(RESERVED_BY)).remove(moToRemove, coordinator);
    }

    public void validateReferencesAtDelete(Coordinator coordinator) throws MoAccessException {
        // reservedBy is read under read access through getAttribute; null slots are skipped below.
        Object[] reservingMos = (Object[]) getAttribute(RESERVED_BY, coordinator);
        StringBuffer ldns = new StringBuffer();
        for (int i = 0; i < reservingMos.length; i++) {
            if (reservingMos[i] != null) {
                // A separator is written only once something precedes it: [A, null, B] gives "A,
                // B". An empty or all-null sequence lets the delete pass.
                ldns.append(ldns.length() == 0 ? "" : ", ");
                ldns.append(((ManagedObject) reservingMos[i]).getLocalDistinguishedName());
            }
        }
        if (ldns.length() > 0) {
            throw new ProcessingFailureException("MO " + myMo.getLocalDistinguishedName()
                    + " cannot be deleted, it is reserved by " + ldns);
        }
    }

    public void delete(Coordinator coordinator) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "delete() - " + myMo.getLocalDistinguishedName());
        // Write access is taken before any attribute's delete, and the deletes run in model order.
        // Additional attributes are not touched here.
        handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
        Iterator iter = localAttributes.values().iterator();
        while (iter.hasNext()) {
            ((LocalAttribute) iter.next()).delete(myMo, coordinator);
        }
        logger.traceReturn(THIS_CLASS, "delete() - " + myMo.getLocalDistinguishedName());
    }

    public Object getAdditionalAttribute(String attributeName, Coordinator coordinator) throws MoAccessException {
        // Access is taken even when the name is absent, so a locked MO fails rather than returning
        // null.
        handleTransaction(coordinator, MoDataWrapper.READ_ACCESS);
        LocalAttribute attribute = (LocalAttribute) additionalAttributes.get(attributeName);
        return attribute == null ? null : attribute.getValue(coordinator);
    }

    /**
     * Stores a value under any name when additional attributes are enabled (system property
     * additionalAttributes=enabled).
     */
    public void setAdditionalAttribute(String attributeName, Object attributeValue, Coordinator coordinator)
            throws MoAccessException {
        // The system property is read on every call and compared ignoring case. Unless it is
        // "enabled", the call acts as if the attribute did not exist.
        if (!"enabled".equalsIgnoreCase(System.getProperty("additionalAttributes"))) {
            throw new NoSuchAttributeException(attributeName, myMoType);
        }
        handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
        String storedName = ADDITIONAL_PREFIX + attributeName;
        LocalAttribute attribute;
        // Arrays become sequences typed by their component class. Other values need a Java type
        // that javaTypeOf recognises, or NotHandledAttributeTypeException is thrown.
        if (attributeValue.getClass().isArray()) {
            // Typed by the array's component type.
            attribute = new MaoSequenceAttribute(storedName,
                    MaoSingleAttribute.javaTypeOf(attributeValue.getClass().getComponentType()), false, false);
        } else {
            String javaType = MaoSingleAttribute.javaTypeOf(attributeValue.getClass());
            if (javaType == null) {
                throw new NotHandledAttributeTypeException();
            }
            attribute = new MaoSingleAttribute(storedName, javaType, false, false);
        }
        // The value is wrapped in a one-entry AttrList under the prefixed name, so the attribute's
        // init finds it the way a model attribute is found at creation.
        AttrListImpl value = new AttrListImpl(moRepositoryWrapper);
        value.addAttribute(storedName, attributeValue);
        attribute.init(value, moData, myMo, coordinator);
        // A second set under the same name replaces the map entry with the new attribute.
        additionalAttributes.put(attributeName, attribute);
    }

    public void deleteAdditionalAttribute(String attributeName, Coordinator coordinator) {
        // Needs no transaction. An unknown name does nothing; only a known one is removed from the
        // persistent data.
        if (additionalAttributes.remove(attributeName) != null) {
            moData.removePersistentAttr(ADDITIONAL_PREFIX + attributeName);
        }
    }

    private LocalAttribute lookup(String attributeName) throws NoSuchAttributeException {
        // Searches only the model attributes and reservedBy; additional attributes are never
        // returned here.
        LocalAttribute attribute = (LocalAttribute) localAttributes.get(attributeName);
        if (attribute == null) {
            throw new NoSuchAttributeException(attributeName, myMoType);
        }
        return attribute;
    }
}

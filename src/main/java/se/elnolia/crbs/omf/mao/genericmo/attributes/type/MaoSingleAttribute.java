/*
 * Holds one stored value of an MO (Integer, String, Boolean or MO reference) in a framework
 * attribute and keeps the referenced MO reserved for the owner while it is the value. init builds
 * the framework attribute from the model's Java type, fills it from the creation list and
 * registers it in the MO data, while recover instead adopts an already stored attribute; one of
 * the two must run first, since attributeValue starts null and setHostValue then throws. The
 * static helpers convert between plain values and framework attributes and also serve each element
 * of MaoSequenceAttribute.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.type;

import se.elnolia.cello.mao.Reservable;
import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.Attribute;
import se.elnolia.cello.moframework.BooleanAttribute;
import se.elnolia.cello.moframework.IntegerAttribute;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NotHandledAttributeTypeException;
import se.elnolia.cello.moframework.ReferenceAttribute;
import se.elnolia.cello.moframework.StringAttribute;
import se.elnolia.cello.swmanagement.LoadModuleMoImpl;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * A locally stored single value: Integer (also enums), String, Boolean or an MO reference. A
 * reference reserves the referenced MO for the owning MO and releases the one it replaces.
 */
public class MaoSingleAttribute implements LocalAttribute {

    private static final Class THIS_CLASS = MaoSingleAttribute.class;
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    /**
     * The model's Java type names; newAttribute maps them to framework attribute classes, and the
     * javaTypeOf methods map back.
     */
    static final String JAVA_TYPE_INTEGER = "Integer";
    static final String JAVA_TYPE_STRING = "String";
    static final String JAVA_TYPE_BOOLEAN = "Boolean";
    static final String JAVA_TYPE_MANAGED_OBJECT = "ManagedObject";

    private final String attributeName;
    private final String javaType;
    private final boolean isAvcNotifier;
    private final boolean reserving;
    /**
     * The framework attribute that holds the value; null until init or recover.
     */
    private Attribute attributeValue = null;

    public MaoSingleAttribute(String moName, String attributeName, boolean isAvcNotifier, MoMetaDataFinder finder) {
        // The type comes from the model metadata by MO and attribute name, and this path always
        // reserves referenced MOs.
        this(attributeName, finder.getMoAttributes(moName, attributeName).getData().getJavaReturnType(),
                isAvcNotifier, true);
    }

    /**
     * @param javaType  the model's Java type of the value, e.g. "Integer"
     * @param reserving whether an MO reference reserves the referenced MO
     */
    public MaoSingleAttribute(String attributeName, String javaType, boolean isAvcNotifier, boolean reserving) {
        this.attributeName = attributeName;
        this.javaType = javaType;
        this.isAvcNotifier = isAvcNotifier;
        this.reserving = reserving;
    }

    public void delete(ManagedObject myMo, Coordinator coordinator) throws MoAccessException {
        if (reserving) {
            // Releases whatever the attribute references now; plain values and null pass through
            // release without effect.
            release(valueOf(attributeValue, coordinator), myMo, coordinator);
        }
    }

    public Object getValue(Coordinator coord) throws MoAccessException {
        return valueOf(attributeValue, coord);
    }

    public void init(AttrList attributes, MoDataWrapper mMoData, ManagedObject managedObject,
            Coordinator coordinator) throws MoAccessException {
        // Stays null when the creation list lacks the attribute, which setHostValue accepts, so
        // the attribute is created empty and reserve does nothing.
        Object value = null;
        if (attributes.contains(new String[] { attributeName })) {
            value = attributes.getValue(attributes.indexOf(attributeName));
        }
        // The attribute is set before it is registered, and the reservation follows once the
        // stored data holds the reference.
        attributeValue = newAttribute(attributeName, isAvcNotifier, javaType);
        setHostValue(attributeValue, value);
        mMoData.registerPersistentAttr(attributeValue);
        if (reserving) {
            reserve(value, managedObject, coordinator);
        }
    }

    public void recover(Attribute newValue) {
        // Adopts the stored attribute as it is and takes no reservation.
        attributeValue = newValue;
    }

    public void setValue(Object newValue, Coordinator coord, ManagedObject myMo) throws MoAccessException {
        // The old value is read before it is overwritten so that it can still be released.
        Object oldValue = valueOf(attributeValue, coord);
        setHostValue(attributeValue, newValue);
        // sameValue compares references by LDN, so setting an MO with the same LDN keeps the
        // reservation untouched; for old A and new B, A is released and then B reserved. A
        // mismatched type throws in setHostValue before any reservation changes.
        if (reserving && !sameValue(oldValue, newValue)) {
            release(oldValue, myMo, coord);
            reserve(newValue, myMo, coord);
        }
    }

    /**
     * Creates an empty framework attribute for a value of the model's Java type.
     */
    static Attribute newAttribute(String name, boolean isAvcNotifier, String javaType)
            throws NotHandledAttributeTypeException {
        // For example "Integer" gives an IntegerAttribute; any name not listed here is logged and
        // refused with NotHandledAttributeTypeException.
        if (JAVA_TYPE_INTEGER.equals(javaType)) {
            return new IntegerAttribute(name, isAvcNotifier);
        } else if (JAVA_TYPE_STRING.equals(javaType)) {
            return new StringAttribute(name, isAvcNotifier);
        } else if (JAVA_TYPE_BOOLEAN.equals(javaType)) {
            return new BooleanAttribute(name, isAvcNotifier, null);
        } else if (JAVA_TYPE_MANAGED_OBJECT.equals(javaType)) {
            return new ReferenceAttribute(name, isAvcNotifier);
        }
        logger.traceError(THIS_CLASS, "Local attribute " + name + " of type " + javaType + " not handled");
        throw new NotHandledAttributeTypeException();
    }

    /**
     * Sets a plain value (null allowed) into a framework attribute of the matching kind.
     */
    static void setHostValue(Attribute attribute, Object value) throws NotHandledAttributeTypeException {
        // The value must be null or match the attribute's kind: an Integer into a StringAttribute,
        // or any value into a null attribute, throws NotHandledAttributeTypeException.
        if (attribute instanceof IntegerAttribute && (value == null || value instanceof Integer)) {
            ((IntegerAttribute) attribute).setValue((Integer) value);
        } else if (attribute instanceof StringAttribute && (value == null || value instanceof String)) {
            ((StringAttribute) attribute).setValue((String) value);
        } else if (attribute instanceof BooleanAttribute && (value == null || value instanceof Boolean)) {
            ((BooleanAttribute) attribute).setValue((Boolean) value);
        } else if (attribute instanceof ReferenceAttribute && (value == null || value instanceof ManagedObject)) {
            ((ReferenceAttribute) attribute).setValue((ManagedObject) value);
        } else {
            throw new NotHandledAttributeTypeException();
        }
    }

    /**
     * The plain value of a framework attribute of a single value, null for any other.
     */
    static Object valueOf(Attribute attribute, Coordinator coord) {
        // Reads the value as seen by the transaction; a null attribute or any other attribute kind
        // gives null.
        if (attribute instanceof IntegerAttribute) {
            return ((IntegerAttribute) attribute).getValue(coord);
        } else if (attribute instanceof StringAttribute) {
            return ((StringAttribute) attribute).getValue(coord);
        } else if (attribute instanceof BooleanAttribute) {
            return ((BooleanAttribute) attribute).getValue(coord);
        } else if (attribute instanceof ReferenceAttribute) {
            return ((ReferenceAttribute) attribute).getValue(coord);
        }
        return null;
    }

    /**
     * The Java type of the values a framework attribute holds, null when not a single value.
     */
    public static String javaTypeOf(Attribute attribute) {
        if (attribute instanceof IntegerAttribute) {
            return JAVA_TYPE_INTEGER;
        } else if (attribute instanceof StringAttribute) {
            return JAVA_TYPE_STRING;
        } else if (attribute instanceof BooleanAttribute) {
            return JAVA_TYPE_BOOLEAN;
        } else if (attribute instanceof ReferenceAttribute) {
            return JAVA_TYPE_MANAGED_OBJECT;
        }
        return null;
    }

    /**
     * The Java type of a value class, null when it is not one of the handled ones.
     */
    public static String javaTypeOf(Class valueClass) {
        // Integer, String and Boolean must match exactly, while any ManagedObject implementation
        // counts as a reference; null gives null.
        if (Integer.class.equals(valueClass)) {
            return JAVA_TYPE_INTEGER;
        } else if (String.class.equals(valueClass)) {
            return JAVA_TYPE_STRING;
        } else if (Boolean.class.equals(valueClass)) {
            return JAVA_TYPE_BOOLEAN;
        } else if (valueClass != null && ManagedObject.class.isAssignableFrom(valueClass)) {
            return JAVA_TYPE_MANAGED_OBJECT;
        }
        return null;
    }

    /**
     * Equal values; MO references are compared by LDN.
     */
    static boolean sameValue(Object a, Object b) {
        // Two MO references are equal when their LDNs are; otherwise two nulls are equal and a
        // null never equals a value.
        if (a instanceof ManagedObject && b instanceof ManagedObject) {
            return ((ManagedObject) a).getLocalDistinguishedName()
                    .equals(((ManagedObject) b).getLocalDistinguishedName());
        }
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Reserves a referenced MO for myMo. Other values and load modules take no reservation.
     */
    static void reserve(Object value, ManagedObject myMo, Coordinator coord) throws MoAccessException {
        // Only Reservable values other than load modules are reserved; null, plain values and load
        // modules are skipped.
        if (value instanceof Reservable && !(value instanceof LoadModuleMoImpl)) {
            ((Reservable) value).reserve(myMo, coord);
        }
    }

    static void release(Object value, ManagedObject myMo, Coordinator coord) throws MoAccessException {
        // Uses the same filter as reserve, so only what reserve would have reserved is released.
        if (value instanceof Reservable && !(value instanceof LoadModuleMoImpl)) {
            ((Reservable) value).release(myMo, coord);
        }
    }
}

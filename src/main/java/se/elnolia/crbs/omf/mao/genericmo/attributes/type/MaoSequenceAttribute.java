package se.elnolia.crbs.omf.mao.genericmo.attributes.type;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.Attribute;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NotHandledAttributeTypeException;
import se.elnolia.cello.moframework.SequenceAttribute;
import se.elnolia.cello.moframework.SequenceDiffInfo;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.SeqDataType;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/**
 * A locally stored sequence of Integer (also enums), String, Boolean or MO reference elements. A
 * sequence of MO references reserves the MOs added to it and releases the ones removed, except
 * reservedBy, which only records the MOs that reserve the owning MO.
 */
public class MaoSequenceAttribute implements LocalAttribute {

    private static final Class THIS_CLASS = MaoSequenceAttribute.class;
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    /**
     * The one sequence that takes no reservations; the metadata constructor passes reserving =
     * false only for this name.
     */
    public static final String RESERVED_BY = "reservedBy";

    private final String attributeName;
    private final String elementType;
    private final boolean isAvcNotifier;
    private final boolean reserving;
    private SequenceAttribute attributeValue = null;
    /** The values at the last getSequenceDiffInfo; null until known after a recovery. */
    private List lastValues = new ArrayList();
    /** The transaction of the last getSequenceDiffInfo, and the values before its first call. */
    private int diffTransactionId = -1;
    private List diffBase;

    public MaoSequenceAttribute(String moName, String attributeName, boolean isAvcNotifier,
            MoMetaDataFinder finder) {
        // The model must declare the attribute as a sequence, or the cast to SeqDataType fails.
        this(attributeName, ((SeqDataType) finder.getMoAttributes(moName, attributeName).getData()).getSeqType()
                .getJavaReturnType(), isAvcNotifier, !RESERVED_BY.equals(attributeName));
    }

    /**
     * @param elementType the model's Java type of the elements, e.g. "Integer"
     * @param reserving   whether MO reference elements reserve the referenced MOs
     */
    public MaoSequenceAttribute(String attributeName, String elementType, boolean isAvcNotifier,
            boolean reserving) {
        this.attributeName = attributeName;
        this.elementType = elementType;
        this.isAvcNotifier = isAvcNotifier;
        this.reserving = reserving;
    }

    public void delete(ManagedObject myMo, Coordinator coordinator) throws MoAccessException {
        if (reserving) {
            // Each occurrence was reserved, so each is released: [A, A] releases A twice.
            for (Iterator iter = values(coordinator).iterator(); iter.hasNext();) {
                MaoSingleAttribute.release(iter.next(), myMo, coordinator);
            }
        }
    }

    /**
     * A typed array of the elements' values (Integer[], String[], Boolean[], ManagedObject[]),
     * empty when there are none.
     */
    public Object getValue(Coordinator coord) throws MoAccessException {
        return toArray(values(coord));
    }

    public void init(AttrList attributes, MoDataWrapper mMoData, ManagedObject managedObject,
            Coordinator coordinator) throws MoAccessException {
        List newValues = new ArrayList();
        // An absent attribute starts as an empty sequence, never null.
        if (attributes.contains(new String[] { attributeName })) {
            newValues = toList(attributes.getValue(attributes.indexOf(attributeName)));
        }
        attributeValue = new SequenceAttribute(attributeName, isAvcNotifier);
        attributeValue.setValue(toAttributes(newValues));
        mMoData.registerPersistentAttr(attributeValue);
        if (reserving) {
            for (Iterator iter = newValues.iterator(); iter.hasNext();) {
                MaoSingleAttribute.reserve(iter.next(), managedObject, coordinator);
            }
        }
        // The initial values are the baseline of the first diff, so creation itself is not
        // reported as an addition.
        lastValues = newValues;
    }

    public void recover(Attribute newValue) {
        attributeValue = (SequenceAttribute) newValue;
        // The referenced MOs may not be recovered yet, so the values are read at first change.
        lastValues = null;
    }

    public void setValue(Object newValue, Coordinator coord, ManagedObject myMo) throws MoAccessException {
        List newValues = toList(newValue);
        Attribute[] newAttributes = toAttributes(newValues);
        // The old values must be read, and kept as the baseline after a recovery, before setValue
        // overwrites them. Otherwise the first diff would already contain this change.
        List oldValues = values(coord);
        keepLastValues(oldValues);
        attributeValue.setValue(newAttributes);
        if (reserving) {
            // Counted by occurrence and matched by LDN: old [A, A, B], new [A, C] releases A and
            // B, then reserves C.
            for (Iterator iter = minus(oldValues, newValues).iterator(); iter.hasNext();) {
                MaoSingleAttribute.release(iter.next(), myMo, coord);
            }
            for (Iterator iter = minus(newValues, oldValues).iterator(); iter.hasNext();) {
                MaoSingleAttribute.reserve(iter.next(), myMo, coord);
            }
        }
    }

    /**
     * Appends an MO to the sequence (reservedBy: the MO that reserves the owner). Takes no
     * reservation.
     */
    public void add(ManagedObject mo, Coordinator coord) throws MoAccessException {
        // The baseline must be captured before the element is added.
        keepLastValues(values(coord));
        // Elements never notify on their own; only the sequence attribute does.
        Attribute element = MaoSingleAttribute.newAttribute(attributeName, false, elementType);
        MaoSingleAttribute.setHostValue(element, mo);
        attributeValue.addElement(element);
    }

    /**
     * Removes one occurrence of an MO from the sequence, and references to MOs that no longer
     * exist. Releases nothing.
     */
    public void remove(ManagedObject mo, Coordinator coord) throws MoAccessException {
        List oldValues = values(coord);
        keepLastValues(oldValues);
        // Only one occurrence goes: removing A from [A, B, A] leaves [B, A].
        List newValues = minus(oldValues, Arrays.asList(new Object[] { mo }));
        // Every null element is dropped. Any removal therefore also clears elements whose value
        // reads as null.
        newValues.removeAll(Arrays.asList(new Object[] { null }));
        attributeValue.setValue(toAttributes(newValues));
    }

    /**
     * What was added to and removed from the sequence in this transaction so far; the transaction
     * sends only the latest notification of an attribute.
     */
    public SequenceDiffInfo getSequenceDiffInfo(Coordinator coord) {
        List current = values(coord);
        keepLastValues(current);
        // The base is fixed at the first call in a transaction. Later calls in the same
        // transaction diff against that same base, so the last notification covers the whole
        // transaction. Base [A], then B added: added [B]. Then C added: added [B, C]. The initial
        // -1 makes the first call always set a base.
        if (coord.getTransactionID() != diffTransactionId) {
            diffTransactionId = coord.getTransactionID();
            diffBase = lastValues;
        }
        SequenceDiffInfo diff = new SequenceDiffInfo(toArray(minus(current, diffBase)),
                toArray(minus(diffBase, current)));
        // Becomes the base when the next transaction first asks.
        lastValues = current;
        logger.traceDebug(THIS_CLASS, attributeName + ": " + diff);
        return diff;
    }

    /**
     * Has an effect only after a recovery, when lastValues is null; otherwise the existing
     * baseline stays.
     */
    private void keepLastValues(List values) {
        if (lastValues == null) {
            lastValues = values;
        }
    }

    private List values(Coordinator coord) {
        List values = new ArrayList();
        Attribute[] elements = attributeValue.getValue(coord);
        // A null element array reads as an empty sequence.
        for (int i = 0; elements != null && i < elements.length; i++) {
            values.add(MaoSingleAttribute.valueOf(elements[i], coord));
        }
        return values;
    }

    private Attribute[] toAttributes(List values) throws NotHandledAttributeTypeException {
        Attribute[] elements = new Attribute[values.size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = MaoSingleAttribute.newAttribute(attributeName, false, elementType);
            MaoSingleAttribute.setHostValue(elements[i], values.get(i));
        }
        return elements;
    }

    /**
     * The elements of an array value (Object[], int[] or boolean[]); none for null.
     */
    private static List toList(Object value) throws NotHandledAttributeTypeException {
        List values = new ArrayList();
        if (value == null) {
            return values;
        }
        // Array.get boxes primitives, so int[] and boolean[] give Integer and Boolean elements.
        if (!value.getClass().isArray()) {
            throw new NotHandledAttributeTypeException();
        }
        for (int i = 0; i < Array.getLength(value); i++) {
            values.add(Array.get(value, i));
        }
        return values;
    }

    private Object[] toArray(List values) {
        // Any element type other than the three below gives a String[].
        Class elementClass = String.class;
        if (MaoSingleAttribute.JAVA_TYPE_INTEGER.equals(elementType)) {
            elementClass = Integer.class;
        } else if (MaoSingleAttribute.JAVA_TYPE_BOOLEAN.equals(elementType)) {
            elementClass = Boolean.class;
        } else if (MaoSingleAttribute.JAVA_TYPE_MANAGED_OBJECT.equals(elementType)) {
            elementClass = ManagedObject.class;
        }
        return values.toArray((Object[]) Array.newInstance(elementClass, values.size()));
    }

    /**
     * The values of a without one occurrence of each value of b (MO references by LDN).
     */
    private static List minus(List a, List b) {
        // Works on a copy, so neither argument changes. [1, 2, 2, 3] minus [2, 4] gives [1, 2, 3].
        List result = new ArrayList(a);
        for (Iterator iter = b.iterator(); iter.hasNext();) {
            Object value = iter.next();
            for (int i = 0; i < result.size(); i++) {
                if (MaoSingleAttribute.sameValue(result.get(i), value)) {
                    result.remove(i);
                    break;
                }
            }
        }
        return result;
    }
}

package se.elnolia.crbs.omf.mao.commonmo.metadata.supplier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.commonmo.StringHolder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.AttributeDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.BooleanDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.LongDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.MoRefType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.SeqDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StringDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StructRefType;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

/**
 * Completes the attribute values of one MO type from the model: at create with the defaults of
 * the attributes not given, at set with the struct members not given.
 */
public class DataSupplier {

    private final String moType;
    private final MoMetaDataFinder finder;

    public DataSupplier(final String moType, final MoMetaDataFinder finder) {
        this.moType = moType;
        this.finder = finder;
    }

    /**
     * Returns the given attributes, the naming attribute (&lt;MoType&gt;Id) with the naming id, and
     * every other model attribute not given with its default: an empty array for a sequence, the
     * model's default or null otherwise. PM attributes and deprecated attributes are not added; a
     * deprecated attribute given counts as giving the attribute that replaces it.
     */
    public AttrList supplyDataAtCreate(final ManagedObject source, final AttrList attributes,
            final ManagedObject parent, final StringHolder namingId, final Coordinator coordinator,
            final MoRepositoryWrapper moRepositoryWrapper) throws MoAccessException {
        // For example, MO type "Cell" gives the naming attribute "CellId".
        final String namingAttribute = moType + "Id";
        final AttrListImpl result = new AttrListImpl(moRepositoryWrapper);
        final Set given = new HashSet();
        for (int i = 0; i < attributes.size(); i++) {
            final String name = attributes.getName(i);
            // A value given for the naming attribute is dropped and the naming id is used instead.
            // The name still goes into the given set.
            if (!name.equals(namingAttribute)) {
                // Reading a value can throw, for example when a given MO no longer exists.
                result.addAttribute(name, attributes.getValue(i));
            }
            // Given names the model lacks, such as transparent data, are passed through but are
            // never matched below.
            given.add(name);
            final AttributeMetaData attribute = finder.getMoAttributes(moType, name);
            if (attribute != null && attribute.getReplacedBy() != null) {
                // For example, if "a" is deprecated for "b", giving "a" keeps "b" from getting a
                // default as well.
                given.add(attribute.getReplacedBy().getValue("attributeName"));
            }
        }
        // getMoAttributes returns null for a type not in the model, so moType must be a model type
        // here.
        for (Iterator iter = finder.getMoAttributes(moType).values().iterator(); iter.hasNext();) {
            final AttributeMetaData attribute = (AttributeMetaData) iter.next();
            final String name = attribute.getName();
            if (name.equals(namingAttribute)) {
                // The naming attribute is added only if the model declares it, and always at its
                // position in model order.
                result.addAttribute(name, namingId.getString());
            } else if (!given.contains(name) && !attribute.isPmAttribute() && attribute.getReplacedBy() == null) {
                result.addAttribute(name, defaultValue(attribute));
            }
        }
        return result;
    }

    private static Object defaultValue(final AttributeMetaData attribute) {
        final AttributeDataType data = attribute.getData();
        // A non-sequence attribute gets the model's default, which may be null.
        if (!(data instanceof SeqDataType)) {
            return attribute.getDefaultValue();
        }
        // The empty array is typed by element type so that callers can cast it. Integer and enum
        // both give Integer[], matching how their defaults are parsed.
        final AttributeDataType seqType = ((SeqDataType) data).getSeqType();
        if (seqType instanceof StringDataType) {
            return new String[0];
        } else if (seqType instanceof LongDataType) {
            return new Long[0];
        } else if (seqType instanceof BooleanDataType) {
            return new Boolean[0];
        } else if (seqType instanceof MoRefType) {
            return new ManagedObject[0];
        } else if (seqType instanceof StructRefType) {
            return new Struct[0];
        }
        // integer and enum
        return new Integer[0];
    }

    /**
     * Returns the new value with the members it lacks taken from the stored value: for a Struct
     * the stored Struct, for a Struct[] the stored Struct of the same index. Any other value is
     * returned as it is.
     */
    public Object supplyStructDataAtSet(final Object newValue, final Object storedValue,
            final AttributeMetaData attributeMetaData, final Coordinator coordinator) throws MoAccessException {
        if (newValue instanceof Struct) {
            // If the stored value is not a Struct, the new Struct is returned unchanged.
            return storedValue instanceof Struct ? complete((Struct) newValue, (Struct) storedValue) : newValue;
        }
        if (newValue instanceof Struct[] && storedValue instanceof Struct[]) {
            final Struct[] newStructs = (Struct[]) newValue;
            final Struct[] storedStructs = (Struct[]) storedValue;
            // The result has the length of the new array. Stored elements past that length are
            // dropped, and new elements past the stored length are kept as given.
            final Struct[] result = new Struct[newStructs.length];
            for (int i = 0; i < newStructs.length; i++) {
                result[i] = newStructs[i];
                // A null entry on either side leaves the new entry as it is.
                if (newStructs[i] != null && i < storedStructs.length && storedStructs[i] != null) {
                    result[i] = complete(newStructs[i], storedStructs[i]);
                }
            }
            return result;
        }
        return newValue;
    }

    /**
     * New members come first, then the stored members the new struct lacks. For example, new {a=1}
     * and stored {a=0, b=2} give {a=1, b=2}.
     */
    private static Struct complete(final Struct newStruct, final Struct storedStruct) {
        final List names = new ArrayList();
        final List values = new ArrayList();
        final String[] newNames = newStruct.getNames();
        final Object[] newValues = newStruct.getValues();
        for (int i = 0; i < newNames.length; i++) {
            names.add(newNames[i]);
            values.add(newValues[i]);
        }
        final String[] storedNames = storedStruct.getNames();
        final Object[] storedValues = storedStruct.getValues();
        for (int i = 0; i < storedNames.length; i++) {
            // Members are matched by name with equals. The stored value is used only for names the
            // new struct does not have.
            if (!names.contains(storedNames[i])) {
                names.add(storedNames[i]);
                values.add(storedValues[i]);
            }
        }
        // If no stored member was added, the same new struct object is returned instead of a copy.
        if (names.size() == newNames.length) {
            return newStruct;
        }
        return new StructImpl((String[]) names.toArray(new String[names.size()]), values.toArray());
    }
}

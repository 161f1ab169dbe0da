package se.elnolia.crbs.omf.mao.commonmo.metadata;

import se.elnolia.cello.moframework.Struct;
import se.elnolia.crbs.omf.mao.commonmo.Definitions;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.AttributeDataType;

/**
 * An attribute of an MO type in the model.
 */
public class AttributeMetaData {

    private final String name;
    private final AttributeDataType data;
    /**
     * A non-null replacedBy is what marks the attribute as deprecated. DataSupplier relies on
     * this.
     */
    private final Struct replacedBy;
    private final boolean readOnly;
    private final boolean mandatory;
    private final boolean localStored;
    private final boolean requiredRemotelyAtCreate;
    private final boolean noNotification;
    private final Object defaultValue;

    /**
     * @param replacedBy
     *            a struct with the member "attributeName", null when the attribute is not deprecated
     * @param defaultValue
     *            Integer, Long, Boolean or String, null when the model gives none
     */
    public AttributeMetaData(final String name, final AttributeDataType data, final Struct replacedBy,
            final boolean readOnly, final boolean mandatory, final boolean localStored,
            final boolean requiredRemotelyAtCreate, final boolean noNotification, final Object defaultValue) {
        // The values are stored as given and are not checked against each other or against the
        // data type.
        this.name = name;
        this.data = data;
        this.replacedBy = replacedBy;
        this.readOnly = readOnly;
        this.mandatory = mandatory;
        this.localStored = localStored;
        this.requiredRemotelyAtCreate = requiredRemotelyAtCreate;
        this.noNotification = noNotification;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public AttributeDataType getData() {
        return data;
    }

    /**
     * @return a struct with the member "attributeName" naming the replacing attribute, null when the
     *         attribute is not deprecated
     */
    public Struct getReplacedBy() {
        return replacedBy;
    }

    /**
     * @return true for a PM counter, flex counters included
     */
    public boolean isPmAttribute() {
        // This depends only on the name prefix, not on any model flag. A "pmFlex" name is true
        // here and in isPmAttribute.
        return Definitions.isPmAttribute(name);
    }

    public boolean isPmFlexAttribute() {
        return Definitions.isPmFlexAttribute(name);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isLocalStored() {
        return localStored;
    }

    public boolean isRequiredRemotelyAtCreate() {
        return requiredRemotelyAtCreate;
    }

    public boolean isNoNotification() {
        return noNotification;
    }

    /**
     * @return the value a create gives the attribute when the client gives none, null when the model
     *         gives none
     */
    public Object getDefaultValue() {
        // The type follows the data type as MoMetaDataFinder parses it: Integer for integer and
        // enum, Long, Boolean, and String for any other type.
        return defaultValue;
    }
}

package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * The model type enum; an enum value is its Integer.
 */
public class EnumDataType extends AttributeDataType {

    public EnumDataType(final String attributeName) {
        super(attributeName);
    }

    @Override
    public String getJavaReturnType() {
        // An enum value is carried as its integer, so enums share this name with integers.
        return "Integer";
    }
}

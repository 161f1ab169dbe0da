package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * The data type of an attribute or a struct member in the model.
 */
public abstract class AttributeDataType {

    private final String attributeName;

    /**
     * The name is the only state shared by every subclass, and it never changes after
     * construction.
     */
    protected AttributeDataType(final String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * @return the name of the attribute or struct member of this type
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @return the Java type of a value: "String", "Integer", "Long", "Boolean", "ManagedObject" or
     *         "struct", with "[]" for a sequence
     */
    public abstract String getJavaReturnType();
}

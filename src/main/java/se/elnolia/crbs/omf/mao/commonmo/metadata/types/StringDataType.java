/*
 * Maps the model's string type to Java String, so a sequence of strings reports String[].
 */
package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * The model type string.
 */
public class StringDataType extends AttributeDataType {

    public StringDataType(final String attributeName) {
        super(attributeName);
    }

    @Override
    public String getJavaReturnType() {
        return "String";
    }
}

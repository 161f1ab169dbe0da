/*
 * Maps the model's boolean type to the Java value type Boolean for an attribute or struct member.
 */
package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * The model type boolean.
 */
public class BooleanDataType extends AttributeDataType {

    public BooleanDataType(final String attributeName) {
        super(attributeName);
    }

    @Override
    public String getJavaReturnType() {
        return "Boolean";
    }
}

/*
 * Maps the model's integer type to Java Integer, the same Java type that enum attributes report.
 */
package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * The model type integer.
 */
public class IntegerDataType extends AttributeDataType {

    public IntegerDataType(final String attributeName) {
        super(attributeName);
    }

    @Override
    public String getJavaReturnType() {
        return "Integer";
    }
}

/*
 * Maps the model's long type to Java Long for an attribute or member.
 */
package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * The model type long.
 */
public class LongDataType extends AttributeDataType {

    public LongDataType(final String attributeName) {
        super(attributeName);
    }

    @Override
    public String getJavaReturnType() {
        return "Long";
    }
}

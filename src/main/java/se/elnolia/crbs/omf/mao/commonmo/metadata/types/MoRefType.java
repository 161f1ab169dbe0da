package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * The model type moRef: a reference to an MO.
 */
public class MoRefType extends AttributeDataType {

    public MoRefType(final String attributeName) {
        super(attributeName);
    }

    @Override
    public String getJavaReturnType() {
        // The value of a reference is the referenced ManagedObject itself.
        return "ManagedObject";
    }
}

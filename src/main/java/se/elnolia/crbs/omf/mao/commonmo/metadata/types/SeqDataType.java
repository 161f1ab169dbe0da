package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

/**
 * A sequence of values of one type.
 */
public class SeqDataType extends AttributeDataType {

    private final AttributeDataType seqType;

    public SeqDataType(final String attributeName, final AttributeDataType seqType) {
        super(attributeName);
        this.seqType = seqType;
    }

    /**
     * @return the type of the elements
     */
    public AttributeDataType getSeqType() {
        return seqType;
    }

    @Override
    public String getJavaReturnType() {
        // This recurses into the element type; for example, integers give "Integer[]" and structs
        // give "struct[]".
        return seqType.getJavaReturnType() + "[]";
    }
}

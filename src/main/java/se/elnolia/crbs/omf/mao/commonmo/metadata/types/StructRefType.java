package se.elnolia.crbs.omf.mao.commonmo.metadata.types;

import java.io.IOException;

import se.elnolia.crbs.omf.mao.commonmo.metadata.StructMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;

/**
 * The model type struct: a value of one of the model's structs.
 */
public class StructRefType extends AttributeDataType {

    private final String referencedStruct;

    public StructRefType(final String attributeName, final String referencedStruct) {
        super(attributeName);
        this.referencedStruct = referencedStruct;
    }

    /**
     * @return the name of the struct
     */
    public String getReferencedStruct() {
        return referencedStruct;
    }

    /**
     * @return the types of the struct's members, in model order
     * @throws IOException
     *             if the model has no struct of that name
     */
    public AttributeDataType[] getStructMembers(final MoMetaDataFinder finder) throws IOException {
        // The struct is looked up by name in the finder's struct map. The cast expects every value
        // in that map to be a StructMetaData.
        final StructMetaData struct = (StructMetaData) finder.getStructmap().get(referencedStruct);
        if (struct == null) {
            throw new IOException("No struct " + referencedStruct + " in the model");
        }
        // Each call builds a new array, so callers can change it without touching the model.
        return (AttributeDataType[]) struct.getMembers().values().toArray(new AttributeDataType[0]);
    }

    @Override
    public String getJavaReturnType() {
        // This only marks a struct; the struct's name comes from getReferencedStruct.
        return "struct";
    }
}

package se.elnolia.crbs.omf.mao.commonmo.metadata;

import java.util.Map;

/**
 * A struct of the model.
 */
public class StructMetaData {

    private final Map members;

    /**
     * @param members
     *            member name to AttributeDataType, in model order
     */
    public StructMetaData(final Map members) {
        // The map is kept as given. Member order is the iteration order of the caller's map.
        this.members = members;
    }

    /**
     * @return member name to AttributeDataType, in model order
     */
    public Map getMembers() {
        return members;
    }
}

package se.elnolia.crbs.omf.mao.genericmo;

import se.elnolia.cello.moframework.NoSuchFieldException;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;

/**
 * Helps with deprecated parts of the model.
 */
public final class DeprecatedGenericMaoHelper {

    /**
     * This member of the model's replacedBy struct holds the replacing attribute's name.
     * MoValidatorImpl reads the same member.
     */
    private static final String ATTRIBUTE_NAME = "attributeName";

    private DeprecatedGenericMaoHelper() {
    }

    /**
     * Returns the name of the attribute that replaces a deprecated attribute, taken from the replacedBy struct of
     * the model.
     */
    public static String getReplacingAttributeName(final AttributeMetaData attributeMetaData, final String moType)
            throws NoSuchFieldException {
        // Call this only for a deprecated attribute. The cast expects the member to hold a String.
        return (String) attributeMetaData.getReplacedBy().getValue(ATTRIBUTE_NAME);
    }
}

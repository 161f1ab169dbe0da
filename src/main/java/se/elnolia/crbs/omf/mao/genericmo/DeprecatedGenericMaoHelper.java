package se.elnolia.crbs.omf.mao.genericmo;

import se.elnolia.cello.moframework.NoSuchFieldException;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;

/**
 * Helps with deprecated parts of the model.
 */
public final class DeprecatedGenericMaoHelper {

    private static final AbstractLogger logger = LoggingService.getLogger(DeprecatedGenericMaoHelper.class.getName());
    private static final Class THIS_CLASS = DeprecatedGenericMaoHelper.class;
    private static final String ATTRIBUTE_NAME = "attributeName";

    private DeprecatedGenericMaoHelper() {
    }

    /**
     * Returns the name of the attribute that replaces a deprecated attribute, taken from the replacedBy struct of
     * the model.
     */
    public static String getReplacingAttributeName(final AttributeMetaData attributeMetaData, final String moType)
            throws NoSuchFieldException {
        final Struct replacedBy = attributeMetaData.getReplacedBy();
        if (replacedBy == null) {
            throw new NoSuchFieldException(ATTRIBUTE_NAME);
        }
        final String replacingName = (String) replacedBy.getValue(ATTRIBUTE_NAME);
        logger.traceDebug(THIS_CLASS, moType + "." + attributeMetaData.getName() + " is replaced by " + replacingName);
        return replacingName;
    }
}

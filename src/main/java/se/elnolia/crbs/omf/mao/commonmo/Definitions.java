package se.elnolia.crbs.omf.mao.commonmo;

/**
 * Naming rules of attribute names.
 */
public final class Definitions {

    public static final String PM_PREFIX = "pm";

    public static final String PM_FLEX_PREFIX = "pmFlex";

    /**
     * Names starting with this are transparent data: values passed through at create that the
     * model does not hold. No model attribute name contains an underscore.
     */
    public static final String TRANSPARENT_DATA_PREFIX = "transparent_";

    private Definitions() {
    }

    /**
     * @return true for a PM counter, flex counters included
     */
    public static boolean isPmAttribute(String name) {
        // Every "pmFlex" name also starts with "pm", so flex counters count here too. The match is
        // case-sensitive.
        return name.startsWith(PM_PREFIX);
    }

    public static boolean isPmFlexAttribute(String name) {
        return name.startsWith(PM_FLEX_PREFIX);
    }

    public static boolean isTransparentData(String name) {
        // A name must start with exactly this prefix, in the same case.
        return name.startsWith(TRANSPARENT_DATA_PREFIX);
    }
}

package se.elnolia.crbs.omf.mao.commonmo.metadata.finder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one MoMetaDataFinder per key.
 */
public final class MoMetaDataFinderFactory {

    /**
     * The map is only used inside the synchronized method, so the class lock guards it.
     */
    private static final Map FINDERS = new HashMap();

    private MoMetaDataFinderFactory() {
    }

    /**
     * Returns the finder of the key. The first request of a key reads the model the names point
     * at; later requests of that key get the same finder whatever names they give.
     * 
     * @throws IOException
     *             if the model cannot be read or is not valid
     */
    public static synchronized MoMetaDataFinder getFinderInstance(final String key, final MoMetaDataNames names)
            throws IOException {
        MoMetaDataFinder finder = (MoMetaDataFinder) FINDERS.get(key);
        if (finder == null) {
            // When reading fails, nothing is stored for the key, so the next request reads the
            // model again.
            finder = new MoMetaDataFinder(names);
            FINDERS.put(key, finder);
        }
        return finder;
    }
}

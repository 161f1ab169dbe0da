package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.ResourceUnavailableException;

/**
 * Reads PM counters of an MO from the lower layer.
 */
public interface PmAttribute {

    /**
     * One row of values per counter name, in the order of the names.
     */
    int[][] getCounterValues(String ldn, String[] counterNames) throws ResourceUnavailableException,
            ProcessingFailureException;
}

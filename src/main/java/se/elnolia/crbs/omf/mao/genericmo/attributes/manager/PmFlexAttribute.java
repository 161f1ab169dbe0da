package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import se.elnolia.cello.moframework.Struct;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.ResourceUnavailableException;

/**
 * Reads flexible PM counters, each a Struct, of an MO from the lower layer.
 */
public interface PmFlexAttribute extends PmAttribute {

    /**
     * One Struct per counter name, in the order of the names.
     */
    Struct[] getFlexCounterValues(String ldn, String[] counterNames) throws ResourceUnavailableException,
            ProcessingFailureException;
}

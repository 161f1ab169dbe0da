package se.elnolia.crbs.omf.mao.commonmo;

import se.elnolia.cello.moframework.MoAccessException;

/**
 * Thrown when an operation on an MO fails for a reason inside this layer.
 */
public class ProcessingFailureException extends MoAccessException {

    /**
     * The reason tag becomes the exception message.
     */
    public ProcessingFailureException(String reasonTag) {
        super(reasonTag);
    }
}

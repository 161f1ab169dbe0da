package se.elnolia.crbs.omf.mao.commonmo;

import se.elnolia.cello.moframework.MoAccessException;

/**
 * Thrown when a resource an MO operation needs, such as the lower layer's service, is not there.
 * The resource and the reason are carried as the variables "resource" and "reason".
 */
public class ResourceUnavailableException extends MoAccessException {

    public ResourceUnavailableException(String resource, String reason) {
        // The message and the two variables carry the same values, so either one can be read on
        // its own.
        super("Resource unavailable: " + resource + ", " + reason);
        addVariable("resource", resource);
        addVariable("reason", reason);
    }
}

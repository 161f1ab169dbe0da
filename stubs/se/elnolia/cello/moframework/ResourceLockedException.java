// Stand-in for the host MO framework's ResourceLockedException.
package se.elnolia.cello.moframework;

public class ResourceLockedException extends MoAccessException {
    public ResourceLockedException(String reasonTag) {
        super(reasonTag);
    }
}

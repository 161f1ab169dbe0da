// Stand-in for the host MO framework's NoPermissionException.
package se.elnolia.cello.moframework;

public class NoPermissionException extends MoAccessException {
    public NoPermissionException(String reasonTag) {
        super(reasonTag);
    }
}

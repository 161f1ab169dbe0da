// Stand-in for the host MO framework's MoNameAlreadyTakenException.
package se.elnolia.cello.moframework;

public class MoNameAlreadyTakenException extends MoAccessException {
    public MoNameAlreadyTakenException(String reasonTag) {
        super(reasonTag);
    }
}

// Stand-in for the host MO framework's MoNotFoundException.
package se.elnolia.cello.moframework;

public class MoNotFoundException extends MoAccessException {
    public MoNotFoundException(String reasonTag) {
        super(reasonTag);
    }
}

// Stand-in for the host MO framework's unchecked SoftwareErrorException.
package se.elnolia.cello.moframework;

public class SoftwareErrorException extends RuntimeException {
    public SoftwareErrorException(Throwable cause) {
        super(cause);
    }
}

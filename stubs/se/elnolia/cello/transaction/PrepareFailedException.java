// Stand-in for the host transaction service's PrepareFailedException.
package se.elnolia.cello.transaction;

public class PrepareFailedException extends Exception {
    public PrepareFailedException(String message) {
        super(message);
    }
}

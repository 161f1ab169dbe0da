// Stand-in for the host MO framework's TransactionRequiredException.
package se.elnolia.cello.moframework;

public class TransactionRequiredException extends MoAccessException {
    public TransactionRequiredException(String reasonTag) {
        super(reasonTag);
    }
}

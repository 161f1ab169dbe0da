// Stand-in for the host transaction service's InactiveTransactionException.
package se.elnolia.cello.transaction;

public class InactiveTransactionException extends Exception {
    public InactiveTransactionException(String message) {
        super(message);
    }
}

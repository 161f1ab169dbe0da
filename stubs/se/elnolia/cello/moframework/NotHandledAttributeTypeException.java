// Stand-in for the host MO framework's NotHandledAttributeTypeException.
package se.elnolia.cello.moframework;

public class NotHandledAttributeTypeException extends MoAccessException {
    public NotHandledAttributeTypeException() {
        super("Attribute type not handled");
    }
}

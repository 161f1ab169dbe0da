// Stand-in for the host MO framework's NoSuchFieldException (a struct member that is absent).
package se.elnolia.cello.moframework;

public class NoSuchFieldException extends MoAccessException {
    public NoSuchFieldException(String fieldName) {
        super("No such field " + fieldName);
        addVariable("fieldName", fieldName);
    }
}

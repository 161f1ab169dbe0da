// Stand-in for the host MO framework's NoSuchAttributeException.
package se.elnolia.cello.moframework;

public class NoSuchAttributeException extends MoAccessException {
    public NoSuchAttributeException(String attributeName, String moType) {
        super("No such attribute " + attributeName + " in " + moType);
        addVariable("attributeName", attributeName);
        addVariable("moType", moType);
    }
}

// Stand-in for the host MO framework's Struct, a named set of member values.
package se.elnolia.cello.moframework;

public interface Struct {
    Object getValue(String name) throws NoSuchFieldException;

    String[] getNames();

    Object[] getValues();
}

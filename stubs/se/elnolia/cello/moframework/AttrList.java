// Stand-in for the host MO framework's AttrList, an ordered list of attribute name/value pairs.
package se.elnolia.cello.moframework;

public interface AttrList {
    int size();

    String getName(int index);

    Object getValue(int index) throws NotHandledAttributeTypeException, MoNotFoundException;

    /** True when every given name is present. */
    boolean contains(String[] names);

    /** The index of the name, -1 when absent. */
    int indexOf(String name);
}

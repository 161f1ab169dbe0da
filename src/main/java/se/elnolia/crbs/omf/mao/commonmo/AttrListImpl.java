package se.elnolia.crbs.omf.mao.commonmo;

import java.util.ArrayList;
import java.util.List;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoNotFoundException;
import se.elnolia.cello.moframework.NotHandledAttributeTypeException;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

/**
 * An ordered list of attribute names and values. An MO given as a value is kept by its LDN and
 * looked up again when the value is read, so a list never holds on to a deleted MO.
 */
public class AttrListImpl implements AttrList {

    private final MoRepositoryWrapper moRepositoryWrapper;
    /**
     * Names and values are parallel lists: index i of one belongs to index i of the other. A name
     * added twice is kept twice.
     */
    private final List names = new ArrayList();
    private final List values = new ArrayList();

    public AttrListImpl(MoRepositoryWrapper moRepositoryWrapper) {
        this.moRepositoryWrapper = moRepositoryWrapper;
    }

    public void addAttribute(String name, Object value) {
        names.add(name);
        // The LDN is taken when the value is added, so the MO itself is never held by the list.
        values.add(value instanceof ManagedObject ? new MoReference((ManagedObject) value) : value);
    }

    /**
     * The same as {@link #addAttribute(String, Object)}.
     */
    public void addElement(String name, Object value) {
        // Kept separate from addAttribute so both method names can be called.
        addAttribute(name, value);
    }

    public int size() {
        return names.size();
    }

    public String getName(int index) {
        return (String) names.get(index);
    }

    /**
     * @throws MoNotFoundException
     *             if the value is an MO that no longer exists
     */
    public Object getValue(int index) throws NotHandledAttributeTypeException, MoNotFoundException {
        Object value = values.get(index);
        if (value instanceof MoReference) {
            String ldn = ((MoReference) value).ldn;
            // The MO is looked up on every read, so two reads may return different objects. A null
            // lookup means the MO is gone.
            value = moRepositoryWrapper.lookup(ldn);
            if (value == null) {
                throw new MoNotFoundException(ldn);
            }
        }
        return value;
    }

    /**
     * @return true if every one of the names is in the list
     */
    public boolean contains(String[] attributeNames) {
        // An empty array gives true.
        for (int i = 0; i < attributeNames.length; i++) {
            if (!names.contains(attributeNames[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the index of the first attribute of that name, -1 if there is none
     */
    public int indexOf(String name) {
        return names.indexOf(name);
    }

    private static final class MoReference {
        private final String ldn;

        private MoReference(ManagedObject mo) {
            ldn = mo.getLocalDistinguishedName();
        }
    }
}

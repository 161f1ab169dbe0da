// Stand-in for the host MO framework's persistent struct attribute.
package se.elnolia.cello.moframework;

import java.util.ArrayList;
import java.util.List;

import se.elnolia.cello.transaction.Coordinator;

public class StructAttribute extends Attribute {
    private final List<Attribute> elements = new ArrayList<Attribute>();

    public StructAttribute(String name, boolean avcNotifier) {
        super(name, avcNotifier);
    }

    /** Adds a member; it replaces a member of the same name. */
    public void addElement(Attribute element) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getName().equals(element.getName())) {
                elements.set(i, element);
                return;
            }
        }
        elements.add(element);
    }

    public Attribute[] getElements(Coordinator coordinator) {
        return elements.toArray(new Attribute[elements.size()]);
    }

    /** The member of that name, null when absent. */
    public Attribute getElement(String name, Coordinator coordinator) {
        for (Attribute element : elements) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    /** A StructImpl of the members' plain values (an empty sequence member gives null). */
    public Object getValue(Coordinator coordinator) {
        String[] names = new String[elements.size()];
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = elements.get(i).getName();
            values[i] = plainValue(elements.get(i));
        }
        return new StructImpl(names, values);
    }
}

// Stand-in for the host MO framework's persistent sequence attribute.
package se.elnolia.cello.moframework;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.elnolia.cello.transaction.Coordinator;

public class SequenceAttribute extends Attribute {
    private final List<Attribute> elements = new ArrayList<Attribute>();

    public SequenceAttribute(String name, boolean avcNotifier) {
        super(name, avcNotifier);
    }

    public void addElement(Attribute element) {
        elements.add(element);
    }

    public Attribute[] getValue(Coordinator coordinator) {
        return elements.toArray(new Attribute[elements.size()]);
    }

    public void setValue(Attribute[] newElements) {
        elements.clear();
        elements.addAll(Arrays.asList(newElements));
    }

    /** The elements' plain values in an array typed by the elements; null when empty. */
    Object[] plainValues() {
        if (elements.isEmpty()) {
            return null;
        }
        Object[] values = (Object[]) Array.newInstance(plainType(elements.get(0)), elements.size());
        for (int i = 0; i < values.length; i++) {
            values[i] = plainValue(elements.get(i));
        }
        return values;
    }
}

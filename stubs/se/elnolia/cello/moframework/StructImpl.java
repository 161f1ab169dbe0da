// Stand-in for the host MO framework's StructImpl, the plain implementation of Struct.
package se.elnolia.cello.moframework;

public class StructImpl implements Struct {
    protected final String[] names;
    protected final Object[] values;

    public StructImpl(String[] names, Object[] values) {
        this.names = names.clone();
        this.values = values.clone();
    }

    public Object getValue(String name) throws NoSuchFieldException {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return values[i];
            }
        }
        throw new NoSuchFieldException(name);
    }

    public String[] getNames() {
        return names.clone();
    }

    public Object[] getValues() {
        return values.clone();
    }

    /** {name=value;name=value} */
    public String toString() {
        return NotificationSender.render(this);
    }
}

// Stand-in for the host MO framework's Attribute, the base of its persistent value holders.
package se.elnolia.cello.moframework;

public abstract class Attribute {
    private final String name;
    private final boolean avcNotifier;

    protected Attribute(String name, boolean avcNotifier) {
        this.name = name;
        this.avcNotifier = avcNotifier;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name + "=" + NotificationSender.render(plainValue(this));
    }

    /**
     * The plain value an attribute holds: Integer, String, Boolean, ManagedObject, a StructImpl for a
     * struct, and for a sequence an array of its elements' plain values (null when empty).
     */
    static Object plainValue(Attribute attribute) {
        if (attribute instanceof IntegerAttribute) {
            return ((IntegerAttribute) attribute).getValue(null);
        } else if (attribute instanceof StringAttribute) {
            return ((StringAttribute) attribute).getValue(null);
        } else if (attribute instanceof BooleanAttribute) {
            return ((BooleanAttribute) attribute).getValue(null);
        } else if (attribute instanceof ReferenceAttribute) {
            return ((ReferenceAttribute) attribute).getValue(null);
        } else if (attribute instanceof StructAttribute) {
            return ((StructAttribute) attribute).getValue(null);
        } else if (attribute instanceof SequenceAttribute) {
            return ((SequenceAttribute) attribute).plainValues();
        }
        return null;
    }

    /** The Java type of the plain value, used as element type of a sequence's array. */
    static Class<?> plainType(Attribute attribute) {
        if (attribute instanceof IntegerAttribute) {
            return Integer.class;
        } else if (attribute instanceof StringAttribute) {
            return String.class;
        } else if (attribute instanceof BooleanAttribute) {
            return Boolean.class;
        } else if (attribute instanceof ReferenceAttribute) {
            return ManagedObject.class;
        } else if (attribute instanceof StructAttribute) {
            return StructImpl.class;
        }
        return Object.class;
    }
}

// Stand-in for the host MO framework's persistent boolean attribute.
package se.elnolia.cello.moframework;

import se.elnolia.cello.transaction.Coordinator;

public class BooleanAttribute extends Attribute {
    private Boolean value;

    public BooleanAttribute(String name, boolean avcNotifier, Boolean value) {
        super(name, avcNotifier);
        this.value = value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }

    public Boolean getValue(Coordinator coordinator) {
        return value;
    }
}

// Stand-in for the host MO framework's persistent string attribute.
package se.elnolia.cello.moframework;

import se.elnolia.cello.transaction.Coordinator;

public class StringAttribute extends Attribute {
    private String value;

    public StringAttribute(String name, boolean avcNotifier) {
        super(name, avcNotifier);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue(Coordinator coordinator) {
        return value;
    }
}

// Stand-in for the host MO framework's persistent integer attribute.
package se.elnolia.cello.moframework;

import se.elnolia.cello.transaction.Coordinator;

public class IntegerAttribute extends Attribute {
    private Integer value;

    public IntegerAttribute(String name, boolean avcNotifier) {
        super(name, avcNotifier);
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getValue(Coordinator coordinator) {
        return value;
    }
}

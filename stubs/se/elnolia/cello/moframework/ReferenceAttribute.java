// Stand-in for the host MO framework's persistent MO reference attribute.
package se.elnolia.cello.moframework;

import se.elnolia.cello.transaction.Coordinator;

public class ReferenceAttribute extends Attribute {
    /** The referenced MO's LDN, as stored data keeps it. */
    private String ldn;

    public ReferenceAttribute(String name, boolean avcNotifier) {
        super(name, avcNotifier);
    }

    public void setValue(ManagedObject mo) {
        ldn = mo == null ? null : mo.getLocalDistinguishedName();
    }

    /** The live MO with the kept LDN; null when unset or gone. */
    public ManagedObject getValue(Coordinator coordinator) {
        return ldn == null ? null : MoRepository.getInstance().lookup(ldn);
    }
}

// Stand-in for the host MO framework's ManagedObjectBase, the base class of every MO implementation.
package se.elnolia.cello.moframework;

import se.elnolia.cello.transaction.Coordinator;

public abstract class ManagedObjectBase implements ManagedObject {
    private final ManagedObject parent;
    private final String parentLdn;
    private final String moType;
    private final String identity;
    private final String ldn;

    /**
     * Creation: the LDN is the parent's LDN + "," + moType + "=" + identity.
     */
    public ManagedObjectBase(ManagedObject parent, String moType, String identity, Coordinator coordinator,
            InitialMaoContext context) throws MoNameAlreadyTakenException {
        this.parent = parent;
        this.parentLdn = parent == null ? null : parent.getLocalDistinguishedName();
        this.moType = moType;
        this.identity = identity;
        this.ldn = (parentLdn == null ? "" : parentLdn + ",") + moType + "=" + identity;
        MoRepository.getInstance().register(this);
    }

    /**
     * Recovery: type and identity come from the last RDN of the stored LDN.
     */
    public ManagedObjectBase(String ldn, InitialMaoContext context) throws MoNameAlreadyTakenException {
        int comma = ldn.lastIndexOf(',');
        String rdn = ldn.substring(comma + 1);
        int equals = rdn.indexOf('=');
        this.parent = null;
        this.parentLdn = comma < 0 ? null : ldn.substring(0, comma);
        this.moType = rdn.substring(0, equals);
        this.identity = rdn.substring(equals + 1);
        this.ldn = ldn;
        MoRepository.getInstance().register(this);
    }

    public String getType() {
        return moType;
    }

    public ManagedObject getParent() {
        if (parent != null || parentLdn == null) {
            return parent;
        }
        return MoRepository.getInstance().lookup(parentLdn);
    }

    public String getNamingAttributeValue() {
        return identity;
    }

    public String getLocalDistinguishedName() {
        return ldn;
    }

    /**
     * Removes the object and its stored data from the framework.
     */
    public void delete(Coordinator coordinator) throws MoAccessException {
        MoRepository.getInstance().remove(ldn);
    }

    /**
     * Called by the framework after the object has been recovered; nothing by default.
     */
    public void postRecover() throws MoAccessException {
    }
}

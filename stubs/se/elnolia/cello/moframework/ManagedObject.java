// Stand-in for the host MO framework's ManagedObject interface.
package se.elnolia.cello.moframework;

import se.elnolia.cello.transaction.Coordinator;

public interface ManagedObject {
    String getLocalDistinguishedName();

    Object getAttribute(String name, Coordinator coordinator) throws MoAccessException;

    Object[] getAttributes(String[] names, Coordinator coordinator) throws MoAccessException;

    void setAttributes(String[] names, Object[] values, Coordinator coordinator) throws MoAccessException;
}

package se.elnolia.crbs.omf.mao.indications.wrappers;

import se.elnolia.cello.moframework.ManagedObject;

/**
 * Sends notifications of an MO's attribute value changes.
 */
public interface NotificationSenderWrapper {

    /**
     * Sends one attribute value change per name; values[i] is the new value of names[i].
     */
    void pushAvc(ManagedObject mo, String[] names, Object[] values);
}

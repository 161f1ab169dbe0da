/*
 * Sends an MO's attribute value changes as AVC notifications through the framework.
 */
package se.elnolia.crbs.omf.mao.indications.wrappers;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.NotificationSender;

/**
 * Hands the notifications to the framework's notification service.
 */
public class NotificationSenderWrapperImpl implements NotificationSenderWrapper {

    public void pushAvc(ManagedObject mo, String[] names, Object[] values) {
        // The MO is identified by its LDN; names and values pass on unchanged.
        NotificationSender.getInstance().sendAvc(mo.getLocalDistinguishedName(), names, values);
    }
}

package se.elnolia.crbs.omf.mao.indications;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;

/**
 * Receives the changes of an MO's attribute values, to be notified when the transaction commits.
 */
public interface IndicationHandler {

    /**
     * value is the attribute's new value; it is sent only when the transaction commits.
     */
    void handleAvcNotification(String attributeName, Object value, Coordinator coordinator)
            throws MoAccessException;
}

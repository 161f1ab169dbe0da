package se.elnolia.crbs.omf.mao.indications;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.SequenceDiffInfo;
import se.elnolia.cello.transaction.Coordinator;

/**
 * Keeps the changes of one MO with the transaction, through ResourceAVCWrapper, which sends them
 * when the transaction commits.
 */
public class IndicationHandlerImpl implements IndicationHandlerSdn {

    private final ManagedObject mo;

    public IndicationHandlerImpl(ManagedObject mo) {
        this.mo = mo;
    }

    public void handleAvcNotification(String attributeName, Object value, Coordinator coordinator) {
        // One wrapper per MO and transaction collects the changes. For the same attribute, the
        // later stored value is the one sent.
        ResourceAVCWrapper.getInstance(mo, coordinator).storeAttribute(attributeName, value);
    }

    public void handleSdnNotification(String attributeName, SequenceDiffInfo diff, Coordinator coordinator) {
        // The diff is stored under the attribute's name, like a plain value.
        ResourceAVCWrapper.getInstance(mo, coordinator).storeAttribute(attributeName, diff);
    }
}

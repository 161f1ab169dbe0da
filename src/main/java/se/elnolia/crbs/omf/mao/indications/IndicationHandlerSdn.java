package se.elnolia.crbs.omf.mao.indications;

import se.elnolia.cello.moframework.SequenceDiffInfo;
import se.elnolia.cello.transaction.Coordinator;

/**
 * An indication handler that also takes the changes of a sequence as what was added and removed.
 */
public interface IndicationHandlerSdn extends IndicationHandler {

    /**
     * diff holds what was added and removed in the transaction so far.
     */
    void handleSdnNotification(String attributeName, SequenceDiffInfo diff, Coordinator coordinator);
}

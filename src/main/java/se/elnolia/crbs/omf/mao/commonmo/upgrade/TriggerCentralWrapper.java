package se.elnolia.crbs.omf.mao.commonmo.upgrade;

import se.elnolia.cello.upgradepackage.main.TriggerCentral;
import se.elnolia.cello.upgradepackage.main.interfaces.UpgradeParticipator;

/**
 * Reaches the host's upgrade master.
 */
public final class TriggerCentralWrapper {

    /**
     * The class has no instances; it only holds the static call.
     */
    private TriggerCentralWrapper() {
    }

    /**
     * Registers the participator for the upgrade triggers.
     */
    public static void addUpgradeParticipator(UpgradeParticipator participator) {
        // This goes through the singleton, so every caller registers with the same upgrade master.
        TriggerCentral.getInstance().addUpgradeParticipator(participator);
    }
}

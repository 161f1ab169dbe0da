// Stand-in for the host upgrade service's trigger central, the upgrade master.
package se.elnolia.cello.upgradepackage.main;

import java.util.ArrayList;
import java.util.List;

import se.elnolia.cello.upgradepackage.main.interfaces.UpgradeMaster;
import se.elnolia.cello.upgradepackage.main.interfaces.UpgradeParticipator;

public class TriggerCentral implements UpgradeMaster {
    private static final TriggerCentral INSTANCE = new TriggerCentral();

    private final List<UpgradeParticipator> participators = new ArrayList<UpgradeParticipator>();

    private TriggerCentral() {
    }

    public static TriggerCentral getInstance() {
        return INSTANCE;
    }

    public synchronized void addUpgradeParticipator(UpgradeParticipator participator) {
        participators.add(participator);
    }

    /** Sends the trigger to every participator. */
    public void sendTrigger(String trigger) {
        List<UpgradeParticipator> all;
        synchronized (this) {
            all = new ArrayList<UpgradeParticipator>(participators);
        }
        for (UpgradeParticipator participator : all) {
            participator.triggerIndicated(this, trigger);
        }
    }

    public void triggerConfirmed(UpgradeParticipator participator, String trigger, boolean ok) {
        System.out.println("Trigger " + trigger + " confirmed by " + participator.participatorName() + ": " + ok);
    }
}

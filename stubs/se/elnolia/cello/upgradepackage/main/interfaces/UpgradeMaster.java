// Stand-in for the host upgrade service's UpgradeMaster (sends triggers, takes confirmations).
package se.elnolia.cello.upgradepackage.main.interfaces;

public interface UpgradeMaster {
    void triggerConfirmed(UpgradeParticipator participator, String trigger, boolean ok);
}

// Stand-in for the host upgrade service's UpgradeParticipator (receives upgrade triggers).
package se.elnolia.cello.upgradepackage.main.interfaces;

public interface UpgradeParticipator {
    String participatorName();

    void triggerIndicated(UpgradeMaster upgradeMaster, String trigger);
}

/*
 * Keeps a process-wide flag that createMo in GenericMaoFactory checks, so MO creation is refused
 * while an upgrade conversion or a GOAM lock is in progress. A single instance is created lazily
 * by getInstance. Its constructor registers it with TriggerCentralWrapper, so it can only receive
 * triggers after the first getInstance call. Triggers delivered through triggerIndicated set or
 * clear the flag, and each one is confirmed back to the UpgradeMaster.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import se.elnolia.cello.upgradepackage.main.interfaces.UpgradeMaster;
import se.elnolia.cello.upgradepackage.main.interfaces.UpgradeParticipator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.upgrade.TriggerCentralWrapper;

public class GenericMaoUpgradeSubscriber implements UpgradeParticipator {

    private static AbstractLogger logger = LoggingService.getLogger(GenericMaoUpgradeSubscriber.class.getName());
    private static final Class THIS_CLASS = GenericMaoUpgradeSubscriber.class;
    private static GenericMaoUpgradeSubscriber instance;
    private final static String SUBSCRIBER_NAME = "GMF subscriber";
    private final static String GOAM_LOCK = "GOAM_LOCK";
    private final static String GOAM_UNLOCK = "GOAM_UNLOCK";
    /**
     * Written from the trigger callback and read by createMo and the MO operations on other
     * threads.
     */
    private volatile boolean isConversionOngoing = false;

    /**
     * The constructor is private, so only getInstance creates an instance.
     */
    private GenericMaoUpgradeSubscriber() {
        registerForUpgradeTriggers();
    }

    /**
     * Synchronized so that concurrent first calls create, and register, only one instance.
     */
    public static synchronized GenericMaoUpgradeSubscriber getInstance() {

        if (instance == null) {
            logger.traceDebug(THIS_CLASS, "create " + "GenericMaoUpgradeSubscriber" + " instance");
            instance = new GenericMaoUpgradeSubscriber();
        }
        return instance;
    }

    private void registerForUpgradeTriggers() {
        logger.traceDebug(THIS_CLASS, "Registering for upgrade triggers");
        TriggerCentralWrapper.addUpgradeParticipator(this);
    }

    public boolean getIsConversionOngoing() {
        return isConversionOngoing;
    }

    @Override
    public String participatorName() {
        return SUBSCRIBER_NAME;
    }

    @Override
    public void triggerIndicated(final UpgradeMaster upgradeMaster, final String trigger) {
        logger.traceEnter(THIS_CLASS, "triggerIndicated(" + trigger + ")");
        try {
            // Matching ignores case, so "goam_lock" sets the flag and "Execute" clears it. CONVERT
            // and GOAM_LOCK set it; EXECUTE and GOAM_UNLOCK clear it. Any other trigger leaves the
            // flag unchanged but is still confirmed.
            if ("CONVERT".equalsIgnoreCase(trigger)) {
                logger.traceDebug(THIS_CLASS, "create/set/delete MO are disabled in GMF");
                isConversionOngoing = true;
            }
            else if (GOAM_LOCK.equalsIgnoreCase(trigger)) {
                logger.traceDebug(THIS_CLASS, "create/set/delete MO are disabled in GMF");
                isConversionOngoing = true;
            }
            else if ("EXECUTE".equalsIgnoreCase(trigger)) {
                logger.traceDebug(THIS_CLASS, "create/set/delete MO are enabled in GMF");
                isConversionOngoing = false;
            }
            else if (GOAM_UNLOCK.equalsIgnoreCase(trigger)) {
                logger.traceDebug(THIS_CLASS, "create/set/delete MO are enabled in GMF");
                isConversionOngoing = false;
            }
        }
        finally {
            // Being in finally, the confirmation is sent even if a branch above throws, and it
            // always reports success.
            logger.traceDebug(THIS_CLASS, "Confirming trigger " + trigger);
            upgradeMaster.triggerConfirmed(this, trigger, true);
        }
        logger.traceReturn(THIS_CLASS, "triggerIndicated(" + trigger + ")");
    }
}

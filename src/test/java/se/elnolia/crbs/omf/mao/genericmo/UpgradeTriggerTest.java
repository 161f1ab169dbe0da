/*
 * Sends upgrade triggers through the trigger central and checks that a blocking trigger makes set,
 * create, delete and action fail with their own reason tags, until the paired trigger allows
 * changes again. The pairs are CONVERT then EXECUTE, and GOAM_LOCK then GOAM_UNLOCK; an unknown
 * trigger sent in between leaves the state as it was.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.upgradepackage.main.TriggerCentral;

/** Upgrade triggers block and allow MO changes. */
public class UpgradeTriggerTest extends MaoTestSupport {

    /**
     * Every trigger, even an unknown one, must be confirmed as true on standard output by the
     * subscriber.
     */
    private static void send(String trigger) throws Exception {
        String out = printed(() -> TriggerCentral.getInstance().sendTrigger(trigger));
        assertTrue(out, out.contains("Trigger " + trigger + " confirmed by GMF subscriber: true"));
    }

    /**
     * Runs the work and requires that it fail with a MoAccessException carrying exactly the given
     * reason tag.
     */
    private static void assertBlocked(Work work, String reason) throws Exception {
        try {
            work.run();
            fail(reason);
        } catch (MoAccessException e) {
            assertEquals(reason, e.getReasonTag());
        }
    }

    @Test
    public void triggersBlockAndAllow() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        commit();
        String[][] pairs = { { "CONVERT", "EXECUTE" }, { "GOAM_LOCK", "GOAM_UNLOCK" } };
        try {
            for (String[] pair : pairs) {
                send(pair[0]);
                send("NO_SUCH_TRIGGER");
                assertBlocked(() -> unit.setAttribute("label", "x", coordinator), GenericMao.BLOCK_SET);
                assertBlocked(() -> factory("Unit").createMo(root(), attrs(new Object[] { "speed", 1 }), "blocked",
                        null, coordinator), GenericMaoFactory.BLOCK_CREATE);
                // A blocked create leaves neither an MO object nor stored data.
                assertNull(MoRepository.getInstance().lookup(ROOT_LDN + ",Unit=blocked"));
                assertNull(MoRepository.getInstance().getMoData(ROOT_LDN + ",Unit=blocked"));
                assertBlocked(() -> unit.delete(coordinator), GenericMao.BLOCK_DELETE);
                assertBlocked(() -> unit.sendActionWithCfm("reset", coordinator, null), GenericMao.BLOCK_ACTION);
                send(pair[1]);
                send("NO_SUCH_TRIGGER");
                unit.setAttribute("label", pair[0], coordinator);
                assertEquals(pair[0], unit.getAttribute("label", coordinator));
            }
        } finally {
            // EXECUTE is always sent at the end, so a failure after CONVERT does not leave changes
            // blocked for later tests.
            TriggerCentral.getInstance().sendTrigger("EXECUTE");
        }
    }
}

/*
 * Checks a generic MO's part in two-phase commit and how write access is held per transaction. A
 * prepare veto makes commit fail with no notification, and a second transaction cannot write the
 * MO until the first has committed.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.cello.transaction.PrepareFailedException;

/** An MO in the transaction's two-phase commit, and write access per transaction. */
public class TransactionTest extends MaoTestSupport {

    @Test
    public void prepareVetoRollsBack() throws Exception {
        GenericMaoContext context = ((GenericMaoFactory) factory("Unit")).getGenericMaoContext();
        // An anonymous subclass whose prepare always returns false; it gets the attributes the
        // lower layer needs at create, and null for the initial MAO context.
        GenericMao unit = new GenericMao(root(), attrs(new Object[] { "speed", 1, "weight", 5L, "remoteLabel", null }),
                "veto" + System.nanoTime(), "Unit", context, 3, coordinator, null) {
            public boolean prepare() {
                return false;
            }
        };
        unit.setAttribute("label", "vetoed", coordinator);
        // Registers the MO with the coordinator so that its prepare takes part in the commit.
        unit.registerGenericMaoInTransaction(coordinator);
        String out = printed(() -> {
            try {
                commit();
                fail();
            } catch (PrepareFailedException e) {
                assertTrue(e.getMessage().contains("for Unit"));
            }
        });
        // Nothing was printed, so the vetoed label change sent no notification.
        assertEquals("", out);
    }

    @Test
    public void writeAccessIsHeldUntilTheTransactionEnds() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        commit();
        unit.setAttribute("label", "first", coordinator);
        Coordinator other = new Coordinator();
        try {
            // While the first transaction holds the MO, another transaction's write is refused as
            // locked.
            assertThrows(ResourceLockedException.class, () -> unit.setAttribute("label", "second", other));
            commit();
            // Once the first transaction commits, the other transaction can write and read the MO.
            unit.setAttribute("label", "second", other);
            assertEquals("second", unit.getAttribute("label", other));
        } finally {
            other.rollback();
        }
        // A read with no transaction throws.
        assertThrows(TransactionRequiredException.class, () -> unit.getAttribute("label", null));
    }
}

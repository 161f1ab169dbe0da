/*
 * Checks that a reference held in a sequence attribute (neighbours) or in a single one (peer)
 * makes the referenced MO list the holder in reservedBy, and that each change is printed as an AVC
 * of reservedBy at the next commit.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.crbs.omf.mao.genericmo.GenericMao;
import se.elnolia.crbs.omf.mao.genericmo.MaoTestSupport;

/** reservedBy of a referenced MO and its notification at commit. */
public class ReservedByTest extends MaoTestSupport {

    @Test
    public void referencesReserveNotifyAndRelease() throws Exception {
        GenericMao a = create("Unit", "speed", 1);
        // Committing a's creation first keeps the next commit's output down to the reservation
        // change.
        commit();
        GenericMao b = create("Unit", "speed", 1, "neighbours", new ManagedObject[] { a });
        assertArrayEquals(new Object[] { b }, reservedBy(a));
        String la = a.getLocalDistinguishedName();
        String lb = b.getLocalDistinguishedName();
        // printed captures what commit writes; the value is rendered as added=[...] removed=[...],
        // with @ldn for each MO.
        assertTrue(printed(this::commit).contains("AVC " + la + " reservedBy=added=[@" + lb + "] removed=[]"));
        b.setAttribute("neighbours", new ManagedObject[0], coordinator);
        assertArrayEquals(new Object[0], reservedBy(a));
        assertTrue(printed(this::commit).contains("AVC " + la + " reservedBy=added=[] removed=[@" + lb + "]"));

        GenericMao c = create("Unit", "speed", 1, "peer", a);
        assertArrayEquals(new Object[] { c }, reservedBy(a));
        // Clearing the single reference with null releases a, just as emptying the sequence did.
        c.setAttribute("peer", null, coordinator);
        assertArrayEquals(new Object[0], reservedBy(a));
        a.delete(coordinator);
    }

    /** Every reservation change of a transaction is in the notification at its commit. */
    @Test
    public void changesInOneTransactionNotifiedTogether() throws Exception {
        GenericMao a = create("Unit", "speed", 1);
        commit();
        GenericMao b = create("Unit", "speed", 1, "peer", a);
        GenericMao c = create("Unit", "speed", 1, "peer", a);
        // b and c appear in one added list, joined by ';' in the order they were created.
        assertTrue(printed(this::commit).contains("AVC " + a.getLocalDistinguishedName() + " reservedBy=added=[@"
                + b.getLocalDistinguishedName() + ";@" + c.getLocalDistinguishedName() + "] removed=[]"));
    }
}

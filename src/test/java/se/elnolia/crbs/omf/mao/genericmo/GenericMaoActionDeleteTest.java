/*
 * Tests that actions sent to a generic MO reach the lower layer and come back confirmed, and that
 * every way of deleting an MO releases its references and removes it from the repository. The last
 * test shows that a referenced MO cannot be deleted and that replacing a reference moves the
 * reservation to the new target.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.productinventory.ProductRepository;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;

/** Actions to the lower layer and the ways to delete an MO. */
public class GenericMaoActionDeleteTest extends MaoTestSupport {

    @Test
    public void actionsReachTheLowerLayer() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        Map parameters = new HashMap();
        parameters.put("level", 2);
        Map confirmation = new HashMap(parameters);
        confirmation.put("action", "reset");
        // The expected confirmation is the sent parameters plus action set to the action's name.
        assertEquals(confirmation, unit.sendActionWithCfm("reset", coordinator, parameters));
        unit.sendActionWithoutCfm("reset", coordinator, parameters);
        unit.delete(coordinator);
        // Once the MO is deleted, it refuses even an action without confirmation and with null
        // parameters.
        assertThrows(ProcessingFailureException.class, () -> unit.sendActionWithoutCfm("reset", coordinator, null));
    }

    /** Every path releases the MO's references and removes it; deleteInternal leaves the lower layer's FRO. */
    @Test
    public void deletePaths() throws Exception {
        GenericMao referenced = create("Unit", "speed", 1);
        GenericMao[] mos = new GenericMao[4];
        for (int i = 0; i < mos.length; i++) {
            // All four MOs reference the same MO, so each holds a reservation on it.
            mos[i] = create("Unit", "speed", 7, "peer", referenced);
        }
        // The hardware count is taken after the creates, so each of the next three delete paths
        // must remove exactly one registered entry.
        int hardware = ProductRepository.instance().getRegisteredHw().size();
        mos[0].delete(coordinator);
        mos[1].deleteMo(coordinator);
        mos[2].delete(attrs(new Object[0]), coordinator);
        assertEquals(hardware - 3, ProductRepository.instance().getRegisteredHw().size());
        mos[3].deleteInternal(coordinator);
        // No reservation is left after the four deletes, including the one done by deleteInternal.
        assertArrayEquals(new Object[0], reservedBy(referenced));
        for (int i = 0; i < mos.length; i++) {
            assertNull(MoRepository.getInstance().lookup(mos[i].getLocalDistinguishedName()));
            assertNull(MoRepository.getInstance().getMoData(mos[i].getLocalDistinguishedName()));
        }
        for (int i = 0; i < 3; i++) {
            GenericMao deleted = mos[i];
            assertThrows(ProcessingFailureException.class, () -> deleted.getAttribute("speed", coordinator));
        }
        // After deleteInternal the MO object still answers 7 for speed, while reads on the other
        // three fail.
        assertEquals(7, mos[3].getAttribute("speed", coordinator));
    }

    /** An MO stays while another references it; changing the reference moves the reservation. */
    @Test
    public void reservedMoCannotBeDeleted() throws Exception {
        GenericMao a = create("Unit", "speed", 1);
        GenericMao c = create("Unit", "speed", 1);
        GenericMao b = create("Unit", "speed", 1, "neighbours", new ManagedObject[] { a });
        // b reserves a through neighbours, so deleting a fails and leaves it in the repository and
        // readable.
        assertThrows(ProcessingFailureException.class, () -> a.delete(coordinator));
        assertNotNull(MoRepository.getInstance().lookup(a.getLocalDistinguishedName()));
        assertEquals(1, a.getAttribute("speed", coordinator));
        // Replacing a with c in neighbours moves b's reservation to c, so a can then be deleted.
        b.setAttribute("neighbours", new ManagedObject[] { c }, coordinator);
        assertArrayEquals(new Object[] { b }, reservedBy(c));
        a.delete(coordinator);
    }
}

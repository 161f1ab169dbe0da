/*
 * Checks what survives the host's restart. A committed MO comes back as a new object with its
 * local attributes and its reservation by a neighbour, still receives indications from the remote
 * side, and has exactly one registered hardware entry for its product data. Releasing the
 * reference after the restart then produces a reservedBy notification that lists the removed
 * neighbour.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.cello.productinventory.ProductRepository;
import se.elnolia.crbs.omf.mao.genericmo.attributes.manager.RemoteAttributeManagerImpl;
import se.elnolia.crbs.omf.mao.pi.CrbsHardwareProductData;

/** What an MO keeps over the host's restart. */
public class RecoveryTest extends MaoTestSupport {

    @Test
    public void stateSurvivesRestart() throws Exception {
        // The nanosecond suffix makes this product data's serial differ from hardware registered
        // by other tests, so the count below can expect exactly 1.
        String serial = "R" + System.nanoTime();
        GenericMao a = create("Unit", "speed", 4, "label", "kept", "productData",
                new StructImpl(new String[] { "productName", "productNumber", "productRevision", "serialNumber",
                    "productionDate" }, new Object[] { "N", "P", "R", serial, "20240101" }));
        GenericMao b = create("Unit", "speed", 1, "neighbours", new ManagedObject[] { a });
        commit();
        String la = a.getLocalDistinguishedName();
        String lb = b.getLocalDistinguishedName();
        restart();
        GenericMao ra = (GenericMao) MoRepository.getInstance().lookup(la);
        GenericMao rb = (GenericMao) MoRepository.getInstance().lookup(lb);
        assertNotSame(a, ra);
        assertEquals("kept", ra.getAttribute("label", coordinator));
        assertEquals(4, ra.getAttribute("speed", coordinator));
        // The reservation names the recovered b, not the object from before the restart.
        assertArrayEquals(new Object[] { rb }, (Object[]) ra.getAttribute("reservedBy", coordinator));
        // The indication reaches the recovered MO and is notified on standard output.
        String out = printed(() -> RemoteAttributeManagerImpl.indicate(la, "operState", 1));
        assertTrue(out, out.contains("AVC " + la + " operState=1"));

        int found = 0;
        for (Iterator it = ProductRepository.instance().getRegisteredHw().iterator(); it.hasNext();) {
            try {
                // Entries whose serial number cannot be read throw and are skipped, so only
                // matching product data counts.
                found += serial.equals(((CrbsHardwareProductData) it.next()).getSerialNumber(coordinator)) ? 1 : 0;
            } catch (Exception e) {
                // hardware without product data
            }
        }
        assertEquals(1, found);

        rb.setAttribute("neighbours", new ManagedObject[0], coordinator);
        // The reservedBy notification lists added and removed MOs; here only b is removed, written
        // as an at sign and its name.
        assertTrue(printed(this::commit).contains("AVC " + la + " reservedBy=added=[] removed=[@" + lb + "]"));
        ra.delete(coordinator);
    }
}

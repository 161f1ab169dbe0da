/*
 * Exercises the attribute manager through GenericMao on the test MOM. It covers rejection of
 * unknown names at create, the attributes the lower layer must get at create, one read mixing
 * local, remote and pm attributes, the cached remote value of an MO object kept over a restart,
 * and struct completion with a referenced MO. Each test runs in the transaction that
 * MaoTestSupport opens and rolls back.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.crbs.omf.mao.commonmo.Definitions;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.genericmo.attributes.manager.RemoteAttributeManagerImpl;

/** The rules and branches of the attribute manager under GenericMao. */
public class AttributeManagerRulesTest extends MaoTestSupport {

    @Test
    public void namesGivenAtCreateAndSet() throws Exception {
        String identity = "names" + System.nanoTime();
        // An unknown name fails the whole create, and the lookup after it shows that no MO was
        // left in the repository.
        assertThrows(NoSuchAttributeException.class, () -> factory("Unit").createMo(root(),
                attrs(new Object[] { "speed", 1, "nope", 2 }), identity, null, coordinator));
        assertNull(MoRepository.getInstance().lookup(ROOT_LDN + ",Unit=" + identity));
        // The name with the transparent data prefix is not in the model but is accepted at create,
        // and it can be written again without validation.
        GenericMao unit = create("Unit", "speed", 1, Definitions.TRANSPARENT_DATA_PREFIX + "tag", "t");
        assertEquals(1, unit.getAttribute("speed", coordinator));
        unit.setAttributeWithoutValidation(Definitions.TRANSPARENT_DATA_PREFIX + "tag", "u", coordinator);
    }

    /** What the lower layer needs at create: remote attributes and local ones required remotely. */
    @Test
    public void lowerLayerParametersAtCreate() throws Exception {
        GenericMaoFactory factory = (GenericMaoFactory) factory("Unit");
        String identity = "fro" + System.nanoTime();
        Object[][] lists = { { "speed", 1 }, { "speed", 1, "weight", 2L },
            { "speed", 1, "weight", 2L, "remoteLabel", "r" } };
        String[] missing = { "weight", "remoteLabel" };
        try {
            for (int i = 0; i < lists.length; i++) {
                try {
                    // The constructor is called directly rather than through the factory. The
                    // first two lists each lack an attribute the lower layer needs, so only the
                    // third list, i equal to 2, gets past construction.
                    GenericMao unit = new GenericMao(root(), attrs(lists[i]), identity + i, "Unit",
                            factory.getGenericMaoContext(), 3, coordinator, factory.getMaoContext());
                    assertEquals(2, i);
                    assertEquals("r", unit.getAttribute("remoteLabel", coordinator));
                    assertEquals(2L, unit.getAttribute("weight", coordinator));
                } catch (ProcessingFailureException e) {
                    // The failure message names the missing attribute: weight for the first list,
                    // remoteLabel for the second.
                    assertTrue(e.getMessage(), e.getMessage().contains("attribute: " + missing[i] + " "));
                }
            }
        } finally {
            // Cleanup removes every identity tried, whether or not its construction succeeded.
            for (int i = 0; i < lists.length; i++) {
                MoRepository.getInstance().remove(ROOT_LDN + ",Unit=" + identity + i);
            }
        }
    }

    @Test
    public void getAttributesMixesLocalRemoteAndPmNames() throws Exception {
        GenericMao unit = create("Unit", "speed", 3, "label", "l");
        // pmTurns is not given at create; its value exists only through this indication to the
        // remote attribute manager.
        RemoteAttributeManagerImpl.indicate(unit.getLocalDistinguishedName(), "pmTurns", 8);
        Object[] values = unit.getAttributes(new String[] { "weight", "label", "oldSpeed", "pmTurns", "speed" },
                coordinator);
        // Values come back in the order the names were asked for: weight reads 5L though never
        // given, oldSpeed reads speed's 3, and pmTurns the indicated 8.
        assertArrayEquals(new Object[] { 5L, "l", 3, 8, 3 }, values);
    }

    /** The MO object from before a restart keeps its cached remote value until asked to clear it. */
    @Test
    public void getAttributeClearingTheCache() throws Exception {
        GenericMao unit = create("Unit", "speed", 3);
        assertEquals(3, unit.getAttribute("speed", coordinator));
        commit();
        restart();
        // After the restart the remote side reports 9, but unit is still the MO object from before
        // the restart.
        RemoteAttributeManagerImpl.indicate(unit.getLocalDistinguishedName(), "speed", 9);
        // The plain read answers from that object's cache, which still holds 3.
        assertEquals(3, unit.getAttribute("speed", coordinator));
        // Passing true clears the cache and gets the remote value.
        assertEquals(9, unit.getAttribute("speed", true, coordinator));
    }
    /** A struct set whose stored members are added back must not reserve the referenced MO again. */
    @Test
    public void structCompletionKeepsOneReservation() throws Exception {
        GenericMao c = create("Unit", "speed", 1);
        GenericMao b = create("Unit", "speed", 1, "settings", new StructImpl(new String[] { "peer" },
                new Object[] { c }));
        // Only label is set here, so completion adds back the stored peer, which already
        // references c.
        b.setAttribute("settings", new StructImpl(new String[] { "label" }, new Object[] { "x" }), coordinator);
        // Clearing peer must leave c with no reservation, so the completion above must not have
        // reserved c a second time.
        b.setAttribute("settings", new StructImpl(new String[] { "peer" }, new Object[] { null }), coordinator);
        assertArrayEquals(new Object[0], (Object[]) c.getAttribute("reservedBy", coordinator));
        // With no reservation left on c, it can be deleted.
        c.delete(coordinator);
    }
}

/*
 * Checks that reads of the lower layer's attribute speed fail while UnitService is absent from the
 * ServiceRegistry, that the local attribute label stays readable and writable meanwhile, and that
 * reads work again once the service returns.
 */
package se.elnolia.crbs.omf.mao.indications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import se.elnolia.cello.session.ServiceRegistry;
import se.elnolia.crbs.omf.mao.commonmo.ResourceUnavailableException;
import se.elnolia.crbs.omf.mao.genericmo.GenericMao;
import se.elnolia.crbs.omf.mao.genericmo.MaoTestSupport;

/** The lower layer's service going and coming back. */
public class ServiceRemovalTest extends MaoTestSupport {

    @Test
    public void remoteAccessNeedsTheService() throws Exception {
        GenericMao unit = create("Unit", "speed", 2, "label", "local");
        commit();
        assertEquals(2, unit.getAttribute("speed", coordinator)); // now cached
        ServiceRegistry.getInstance().remove("UnitService");
        try {
            // The read fails even though speed was read before the removal.
            assertThrows(ResourceUnavailableException.class, () -> unit.getAttribute("speed", coordinator));
            unit.setAttribute("label", "still", coordinator);
            assertEquals("still", unit.getAttribute("label", coordinator));
        } finally {
            // Re-added in finally so the service is back even when an assertion fails, and the
            // last read can pass.
            ServiceRegistry.getInstance().add("UnitService");
        }
        assertEquals(2, unit.getAttribute("speed", coordinator));
    }
}

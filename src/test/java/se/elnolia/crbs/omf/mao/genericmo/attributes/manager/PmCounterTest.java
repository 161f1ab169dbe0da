/*
 * Checks that PM counter values indicated from the lower layer under an MO's LDN come back from
 * filterPmCounters keyed by name and from getAttributes, for a plain integer, an int array and a
 * struct.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;

import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.crbs.omf.mao.genericmo.GenericMao;
import se.elnolia.crbs.omf.mao.genericmo.MaoTestSupport;

/** PM counters read from the lower layer by their model type. */
public class PmCounterTest extends MaoTestSupport {

    @Test
    public void countersByKind() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        String ldn = unit.getLocalDistinguishedName();
        Struct flex = new StructImpl(new String[] { "flexName", "value" }, new Object[] { "f", 3 });
        // All three are indicated before any read; the struct is compared with assertSame, so both
        // read paths must hand back the indicated instance itself.
        RemoteAttributeManagerImpl.indicate(ldn, "pmTurns", 7);
        RemoteAttributeManagerImpl.indicate(ldn, "pmRow", new int[] { 1, 2 });
        RemoteAttributeManagerImpl.indicate(ldn, "pmFlexTurns", flex);

        Map counters = unit.filterPmCounters(coordinator);
        assertEquals(7, counters.get("pmTurns"));
        assertArrayEquals(new int[] { 1, 2 }, (int[]) counters.get("pmRow"));
        assertSame(flex, counters.get("pmFlexTurns"));

        // The results follow the order of the requested names: pmRow at index 0, pmFlexTurns at 1.
        Object[] batch = unit.getAttributes(new String[] { "pmRow", "pmFlexTurns" }, coordinator);
        assertArrayEquals(new int[] { 1, 2 }, (int[]) batch[0]);
        assertSame(flex, batch[1]);
    }
}

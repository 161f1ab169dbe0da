/*
 * Checks the struct attribute settings of a Unit MO: how empty sequence members are typed on read,
 * that a set merges into the stored struct, and that MO references held in its members reserve the
 * referenced MO until they are removed or the holder is deleted. Values are built with settings
 * and compared as text through NotificationSender.render.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.NotificationSender;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.crbs.omf.mao.genericmo.GenericMao;
import se.elnolia.crbs.omf.mao.genericmo.MaoTestSupport;

/** The struct attribute settings of Unit. */
public class MaoStructureAttributeTest extends MaoTestSupport {

    /**
     * Builds a StructImpl from alternating names and values: settings("label", "a", "peer", null)
     * gives names [label, peer] and values [a, null]. With an odd count, the integer division
     * drops the last element.
     */
    private static Struct settings(Object... namesAndValues) {
        String[] names = new String[namesAndValues.length / 2];
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) namesAndValues[2 * i];
            values[i] = namesAndValues[2 * i + 1];
        }
        return new StructImpl(names, values);
    }

    private String settingsOf(GenericMao unit) throws Exception {
        return NotificationSender.render(unit.getAttribute("settings", coordinator));
    }

    @Test
    public void emptySequenceMembersReadAsTypedEmptyArrays() throws Exception {
        // Both sequences are given as String[], yet they come back as Integer[] and
        // ManagedObject[], so the element type on read follows the member's model type, not the
        // array passed in.
        GenericMao unit = create("Unit", "speed", 1, "settings",
                settings("label", "a", "values", new String[0], "peer", null, "peers", new String[0]));
        Struct value = (Struct) unit.getAttribute("settings", coordinator);
        assertEquals(Integer[].class, value.getValue("values").getClass());
        assertEquals(ManagedObject[].class, value.getValue("peers").getClass());
        assertEquals(0, ((Object[]) value.getValue("peers")).length);
        assertNull(value.getValue("peer"));
    }

    @Test
    public void setTwiceUpdatesInPlace() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        unit.setAttribute("settings", settings("label", "x", "values", new Integer[] { 1 }), coordinator);
        // The second struct omits values, and the rendered result still holds values=[1]: a set
        // changes only the members it names.
        unit.setAttribute("settings", settings("label", "y"), coordinator);
        assertEquals("{label=y;values=[1]}", settingsOf(unit));
    }

    @Test
    public void deleteReleasesReservations() throws Exception {
        GenericMao a = create("Unit", "speed", 1);
        GenericMao b = create("Unit", "speed", 1, "settings", settings("label", "b", "peer", a));
        assertArrayEquals(new Object[] { b }, reservedBy(a));
        // Deleting the holder b drops its reservation of a, which is what lets a be deleted next.
        b.delete(coordinator);
        assertArrayEquals(new Object[0], reservedBy(a));
        a.delete(coordinator);
    }

    /** A member the stored struct lacks is added by a later set. */
    @Test
    public void setAddsAMissingMember() throws Exception {
        GenericMao unit = create("Unit", "speed", 1, "settings", settings("label", "a"));
        unit.setAttribute("settings", settings("label", "b", "values", new Integer[] { 1 }), coordinator);
        assertEquals("{label=b;values=[1]}", settingsOf(unit));
    }

    /** An MO taken out of a reference sequence member is released, so it can be deleted. */
    @Test
    public void setReleasesReferencesRemovedFromASequenceMember() throws Exception {
        GenericMao a = create("Unit", "speed", 1);
        GenericMao b = create("Unit", "speed", 1, "settings", settings("label", "b", "peers", new ManagedObject[] { a }));
        assertArrayEquals(new Object[] { b }, reservedBy(a));
        b.setAttribute("settings", settings("peers", new ManagedObject[0]), coordinator);
        assertArrayEquals(new Object[0], reservedBy(a));
        a.delete(coordinator);
    }
}

/*
 * Covers reads and writes of generic MO attributes on the test MOM. It tests local and remote
 * values set in one call, the model's rules for unknown, read-only and mandatory attributes,
 * deprecated attribute names, and a deprecated MO type that forwards to its replacement. It also
 * tests model typing of empty arrays, additional attributes behind a system property, and change
 * notifications sent at commit but not at rollback. Tests that swap the notification sender or the
 * system property restore it in finally blocks, so later tests see the defaults.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapper;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapperFactory;

/** Attribute reads and writes of generic MOs: local and remote values, model rules, notifications. */
public class GenericMaoAttributeTest extends MaoTestSupport {

    /**
     * Sets one attribute through setAttributes, so each single write in these tests goes through
     * the plural call.
     */
    private void set(GenericMao mo, String name, Object value) throws Exception {
        mo.setAttributes(new String[] { name }, new Object[] { value }, coordinator);
    }

    @Test
    public void localAndRemoteValues() throws Exception {
        GenericMao unit = create("Unit", "speed", 3, "label", "a");
        // weight is not given at create and still reads as 5L.
        assertEquals(5L, unit.getAttribute("weight", coordinator));
        // One call writes attributes of both kinds, and each one reads back what was written.
        unit.setAttributes(new String[] { "label", "speed", "weight" }, new Object[] { "b", 4, 6L }, coordinator);
        assertEquals("b", unit.getAttribute("label", coordinator));
        assertEquals(4, unit.getAttribute("speed", coordinator));
        assertEquals(6L, unit.getAttribute("weight", coordinator));
    }

    @Test
    public void modelRulesAtSetAndCreate() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        assertThrows(NoSuchAttributeException.class, () -> set(unit, "nope", 1));
        // operState is refused through the normal set but accepted through setReadOnlyAttributes.
        assertThrows(NoPermissionException.class, () -> set(unit, "operState", 2));
        unit.setReadOnlyAttributes(new String[] { "operState" }, new Object[] { 2 }, coordinator);
        assertEquals(2, unit.getAttribute("operState", coordinator));
        // A create without speed fails, so the model requires speed.
        assertThrows(ProcessingFailureException.class, () -> create("Unit", "label", "no speed"));
    }

    @Test
    public void deprecatedAttributeNames() throws Exception {
        // oldSpeed is another name for speed: a value given or set under either name reads the
        // same under both.
        GenericMao unit = create("Unit", "oldSpeed", 6);
        assertEquals(6, unit.getAttribute("speed", coordinator));
        set(unit, "oldSpeed", 7);
        assertEquals(7, unit.getAttribute("speed", coordinator));
        assertEquals(7, unit.getAttribute("oldSpeed", coordinator));
    }

    @Test
    public void deprecatedMoForwardsToItsReplacement() throws Exception {
        String identity = "old" + System.nanoTime();
        // Both MOs use the same identity, and the OldUnit MO reads and writes the Unit MO's speed.
        GenericMao unit = (GenericMao) factory("Unit").createMo(root(), attrs(new Object[] { "speed", 11 }), identity,
                null, coordinator);
        GenericMao old = (GenericMao) factory("OldUnit").createMo(root(), attrs(new Object[0]), identity, null,
                coordinator);
        assertEquals(11, old.getAttribute("speed", coordinator));
        set(old, "speed", 12);
        assertEquals(12, unit.getAttribute("speed", coordinator));
    }

    /** Empty arrays come as String[0]; the model's type is used, also inside a struct's notification. */
    @Test
    public void emptyArraysTakeTheModelType() throws Exception {
        // The empty String array given at create is stored as an empty array of the model's type,
        // Integer.
        GenericMao unit = create("Unit", "speed", 1, "levels", new String[0]);
        assertEquals(Integer[].class, unit.getAttribute("levels", coordinator).getClass());
        set(unit, "levels", new Integer[] { 1 });
        set(unit, "levels", new String[0]);
        assertEquals(0, ((Integer[]) unit.getAttribute("levels", coordinator)).length);
        set(unit, "settings", new StructImpl(new String[] { "values" }, new Object[] { new String[0] }));
        Map sent = new HashMap();
        NotificationSenderWrapper standard = NotificationSenderWrapperFactory.getNotificationSender();
        // The replacement sender records each notified name and value; the standard sender is
        // restored even if commit throws.
        NotificationSenderWrapperFactory.setNotificationSender((mo, names, values) -> {
            for (int i = 0; i < names.length; i++) {
                sent.put(names[i], values[i]);
            }
        });
        try {
            commit();
        } finally {
            NotificationSenderWrapperFactory.setNotificationSender(standard);
        }
        // The empty array inside the struct is also given the model's type in the notification.
        assertEquals(Integer[].class, ((Struct) sent.get("settings")).getValue("values").getClass());
    }

    @Test
    public void additionalAttributesOnlyWhenEnabled() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        // Without the property, an additional attribute is refused as unknown.
        assertThrows(NoSuchAttributeException.class, () -> unit.setAdditionalAttribute("extra", "v", coordinator));
        System.setProperty("additionalAttributes", "enabled");
        try {
            unit.setAdditionalAttribute("extra", "v", coordinator);
            unit.setAdditionalAttribute("gone", 1, coordinator);
            unit.deleteAdditionalAttribute("gone", coordinator);
        } finally {
            // The property is cleared before the commit and restart, yet the stored extra value
            // comes back, and the deleted gone reads null.
            System.clearProperty("additionalAttributes");
        }
        commit();
        restart();
        GenericMao recovered = (GenericMao) MoRepository.getInstance().lookup(unit.getLocalDistinguishedName());
        assertEquals("v", recovered.getAdditionalAttribute("extra", coordinator));
        assertNull(recovered.getAdditionalAttribute("gone", coordinator));
    }

    @Test
    public void notificationsAtCommitNotAtRollback() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        commit();
        // Notification lines on standard output start with AVC, the MO's name and a space.
        String avc = "AVC " + unit.getLocalDistinguishedName() + " ";
        set(unit, "oldSpeed", 9);
        set(unit, "label", "c");
        String out = printed(this::commit);
        // The change made through oldSpeed is reported under speed.
        assertTrue(out, out.contains(avc + "speed=9\n") && out.contains(avc + "label=c\n"));
        set(unit, "label", "d");
        // A rolled-back change prints no notification.
        assertEquals("", printed(coordinator::rollback));
    }
}

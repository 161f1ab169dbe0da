/*
 * Checks what a generic MO takes from the model and the lower layer: the classification of a named
 * alarm, its FRO type, service name and naming. It also checks that change notifications go to
 * whichever sender the sender factory holds, instead of standard output.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapper;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapperFactory;

/** What an MO reads from the model and the lower layer, and where its notifications go. */
public class GenericMaoModelTest extends MaoTestSupport {

    @Test
    public void classifiesAlarms() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        assertEquals(AlarmClassificationType.PRIMARY, unit.getAlarmClassification("unitFailure"));
        // An alarm name the model lacks throws MoAccessException.
        assertThrows(MoAccessException.class, () -> unit.getAlarmClassification("nope"));
    }

    @Test
    public void givesFroAndNaming() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        // The local distinguished name is the root's name, a comma, Unit= and the RDN id.
        assertEquals(unit.getLocalDistinguishedName(), ROOT_LDN + ",Unit=" + unit.getRdnId(coordinator));
        assertEquals("5 UnitService", unit.getFroType() + " " + unit.getServiceName());
    }

    @Test
    public void sendsNotificationsThroughChosenSender() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        // The create is committed first, so the sender below sees only the label change.
        commit();
        NotificationSenderWrapper standard = NotificationSenderWrapperFactory.getNotificationSender();
        List sent = new ArrayList();
        NotificationSenderWrapperFactory.setNotificationSender(new NotificationSenderWrapper() {
            public void pushAvc(ManagedObject mo, String[] names, Object[] values) {
                sent.add(mo.getLocalDistinguishedName() + " " + Arrays.toString(names) + Arrays.toString(values));
            }
        });
        try {
            unit.setAttribute("label", "b", coordinator);
            // With the replacement sender, commit prints nothing, and the single notification
            // reaches the list as the MO name, the names and the values.
            assertEquals("", printed(this::commit));
            assertEquals("[" + unit.getLocalDistinguishedName() + " [label][b]]", sent.toString());
        } finally {
            // The standard sender is restored so later tests print their notifications again.
            NotificationSenderWrapperFactory.setNotificationSender(standard);
        }
    }
}

package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapper;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapperFactory;
import se.elnolia.crbs.omf.mao.indications.wrappers.NotificationSenderWrapperImpl;

/** What an MO reads from the model and the lower layer, and where its notifications go. */
public class GenericMaoModelTest extends MaoTestSupport {

    @Test
    public void classifiesAlarms() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        assertEquals(AlarmClassificationType.PRIMARY, unit.getAlarmClassification("unitFailure"));
        assertEquals(AlarmClassificationType.SECONDARY, unit.getAlarmClassification("overheat"));
        assertThrows(MoAccessException.class, () -> unit.getAlarmClassification("nope"));
    }

    @Test
    public void givesFroAndNaming() throws Exception {
        GenericMao first = create("Unit", "speed", 1);
        GenericMao second = create("Unit", "speed", 1);
        assertEquals(first.getFroId(coordinator) + 1, second.getFroId(coordinator));
        String ldn = second.getLocalDistinguishedName();
        assertEquals(ldn, ROOT_LDN + ",Unit=" + second.getRdnId(coordinator));
        assertEquals("5 UnitService", second.getFroType() + " " + second.getServiceName());
        GenericMao special = create("SpecialUnit");
        assertEquals("9 SpecialService", special.getFroType() + " " + special.getServiceName());
    }

    @Test
    public void sendsNotificationsThroughChosenSender() throws Exception {
        GenericMao unit = create("Unit", "speed", 1);
        commit();
        NotificationSenderWrapper standard = NotificationSenderWrapperFactory.getNotificationSender();
        assertTrue(standard instanceof NotificationSenderWrapperImpl);
        unit.setAttribute("label", "a", coordinator);
        assertTrue(printed(this::commit).contains("AVC " + unit.getLocalDistinguishedName() + " label=a"));
        List sent = new ArrayList();
        NotificationSenderWrapperFactory.setNotificationSender(new NotificationSenderWrapper() {
            public void pushAvc(ManagedObject mo, String[] names, Object[] values) {
                sent.add(mo.getLocalDistinguishedName() + " " + Arrays.toString(names) + Arrays.toString(values));
            }
        });
        try {
            unit.setAttribute("label", "b", coordinator);
            assertEquals("", printed(this::commit));
            assertEquals("[" + unit.getLocalDistinguishedName() + " [label][b]]", sent.toString());
        } finally {
            NotificationSenderWrapperFactory.setNotificationSender(standard);
        }
    }
}

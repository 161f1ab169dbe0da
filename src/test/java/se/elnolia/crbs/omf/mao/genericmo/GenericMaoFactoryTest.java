package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.upgradepackage.main.TriggerCentral;

/** MOs created and recovered through the factories the start registers. */
public class GenericMaoFactoryTest extends MaoTestSupport {

    @Test
    public void createsAndRecoversGenericAndSpecialisedMaos() throws Exception {
        GenericMao unit = create("Unit", "speed", 2);
        GenericMao special = create("SpecialUnit", "label", "s");
        assertEquals(GenericMao.class, unit.getClass());
        assertEquals(SpecialUnitMao.class, special.getClass());
        assertSame(special, MoRepository.getInstance().lookup(special.getLocalDistinguishedName()));
        commit();
        restart();
        GenericMao recoveredUnit = (GenericMao) MoRepository.getInstance().lookup(unit.getLocalDistinguishedName());
        GenericMao recovered = (GenericMao) MoRepository.getInstance().lookup(special.getLocalDistinguishedName());
        assertEquals(GenericMao.class, recoveredUnit.getClass());
        assertEquals(SpecialUnitMao.class, recovered.getClass());
        assertNotSame(special, recovered);
        assertEquals("s", recovered.getAttribute("label", coordinator));
    }

    @Test
    public void createRefusedDuringUpgrade() throws Exception {
        String identity = "upgrade" + System.nanoTime();
        String ldn = ROOT_LDN + ",Unit=" + identity;
        TriggerCentral.getInstance().sendTrigger("CONVERT");
        try {
            MoAccessException e = assertThrows(MoAccessException.class, () -> factory("Unit").createMo(root(),
                    attrs(new Object[] { "speed", 1 }), identity, null, coordinator));
            assertEquals(GenericMaoFactory.BLOCK_CREATE, e.getMessage());
        } finally {
            TriggerCentral.getInstance().sendTrigger("EXECUTE");
        }
        assertNull(MoRepository.getInstance().lookup(ldn));
        assertNull(MoRepository.getInstance().getMoData(ldn));
    }
}

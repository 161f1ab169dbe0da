/*
 * Checks that the factory registered for a type builds a plain GenericMao for Unit and a
 * SpecialUnitMao for SpecialUnit. After a commit and restart, the recovered object is a new
 * SpecialUnitMao carrying the committed label.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import se.elnolia.cello.moframework.MoRepository;

/** MOs created and recovered through the factories the start registers. */
public class GenericMaoFactoryTest extends MaoTestSupport {

    @Test
    public void createsAndRecoversGenericAndSpecialisedMaos() throws Exception {
        GenericMao unit = create("Unit", "speed", 2);
        GenericMao special = create("SpecialUnit", "label", "s");
        assertEquals(GenericMao.class, unit.getClass());
        assertEquals(SpecialUnitMao.class, special.getClass());
        // Commit first so the restart has stored data to recover from.
        commit();
        restart();
        GenericMao recovered = (GenericMao) MoRepository.getInstance().lookup(special.getLocalDistinguishedName());
        assertEquals(SpecialUnitMao.class, recovered.getClass());
        assertNotSame(special, recovered);
        assertEquals("s", recovered.getAttribute("label", coordinator));
    }
}

/*
 * Checks that each factory gives a new production creator per call until setTestMode, and the
 * given stub from then on.
 */
package se.elnolia.crbs.omf.mao.wrappers;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Production creators first, since test mode cannot be undone. */
public class CreatorFactoriesTest {

    @Test
    public void giveNewCreatorsThenTheStub() {
        OrbCreatorFactory orbs = OrbCreatorFactory.getInstance();
        PoaCreatorFactory poas = PoaCreatorFactory.getInstance();
        assertTrue(orbs.getOrbCreator() instanceof OrbCreatorImpl);
        // Two calls give two different objects, so the factory does not cache its creator.
        assertNotSame(orbs.getOrbCreator(), orbs.getOrbCreator());
        assertTrue(poas.getPoaCreator() instanceof PoaCreatorImpl);
        assertNotSame(poas.getPoaCreator(), poas.getPoaCreator());
        OrbCreator orb = new OrbCreator() {
        };
        PoaCreator poa = new PoaCreator() {
        };
        // setTestMode is static, yet the factory instances taken earlier return the stubs
        // afterwards.
        OrbCreatorFactory.setTestMode(orb);
        PoaCreatorFactory.setTestMode(poa);
        assertSame(orb, orbs.getOrbCreator());
        assertSame(poa, poas.getPoaCreator());
    }
}

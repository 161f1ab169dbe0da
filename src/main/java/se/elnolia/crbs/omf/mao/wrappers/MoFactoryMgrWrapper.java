package se.elnolia.crbs.omf.mao.wrappers;

import se.elnolia.cello.moframework.MoFactoryMgr;
import se.elnolia.crbs.omf.mao.genericmo.MaoFactory;

/**
 * Reaches the framework's register of MO factories.
 */
public class MoFactoryMgrWrapper {

    /**
     * Makes the factory the one that creates and recovers the MOs of the type.
     */
    public void register(String moType, MaoFactory factory) {
        // Goes through the framework singleton, so every wrapper instance feeds one shared
        // register.
        MoFactoryMgr.getInstance().register(moType, factory);
    }
}

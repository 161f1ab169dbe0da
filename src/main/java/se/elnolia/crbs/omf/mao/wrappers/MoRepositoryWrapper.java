package se.elnolia.crbs.omf.mao.wrappers;

import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoRepository;

/**
 * Reaches the framework's repository of MOs.
 */
public class MoRepositoryWrapper {

    /**
     * @return the MO with the LDN, null if there is none
     */
    public ManagedObject lookup(String ldn) {
        // Every instance reaches the same framework singleton; the wrapper keeps no state of its
        // own.
        return MoRepository.getInstance().lookup(ldn);
    }

    /**
     * Removes the MO and its stored data from the framework.
     */
    public void remove(String ldn) {
        MoRepository.getInstance().remove(ldn);
    }
}

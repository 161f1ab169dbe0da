package se.elnolia.crbs.omf.mao.wrappers;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoData;
import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.transaction.Coordinator;

/**
 * Creates MoDataWrappers, either around data the framework recovered or around the stored data of
 * an MO found by its LDN.
 */
public class MoDataWrapperFactory {

    /**
     * Wraps data the framework recovered.
     */
    public MoDataWrapper createMoDataWrapper(MoData moData) {
        return new MoDataWrapper(moData);
    }

    /**
     * Wraps the stored data of the MO, created when there is none yet. For writing, the
     * transaction gets write access to it.
     */
    public MoDataWrapper createMoDataWrapper(String ldn, String moType, boolean forWriting, Coordinator coordinator)
            throws MoAccessException {
        MoRepository repository = MoRepository.getInstance();
        MoData moData = repository.getMoData(ldn);
        // Without stored data, new data of the given type is created instead of failing.
        if (moData == null) {
            moData = repository.createMoData(ldn, moType);
        }
        MoDataWrapper wrapper = new MoDataWrapper(moData);
        // Read-only callers do not join the transaction, and the coordinator goes unused then.
        if (forWriting) {
            wrapper.handleTransaction(coordinator, MoDataWrapper.WRITE_ACCESS);
        }
        return wrapper;
    }
}

package se.elnolia.crbs.omf.mao.wrappers;

import java.util.ArrayList;
import java.util.List;

import se.elnolia.cello.moframework.Attribute;
import se.elnolia.cello.moframework.MoData;
import se.elnolia.cello.moframework.ResourceLockedException;
import se.elnolia.cello.moframework.TransactionRequiredException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.cello.transaction.InactiveTransactionException;
import se.elnolia.cello.transaction.Resource;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;

/**
 * Wraps the stored data of one MO (the framework's MoData): its persistent attributes, its
 * revision and the transaction access to it. Write access is held by one transaction at a time,
 * until that transaction ends.
 */
public class MoDataWrapper {

    private static final Class THIS_CLASS = MoDataWrapper.class;
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    /**
     * Any access other than WRITE_ACCESS is treated as read.
     */
    public static final int READ_ACCESS = 0;
    public static final int WRITE_ACCESS = 1;

    private final MoData moData;

    MoDataWrapper(MoData moData) {
        this.moData = moData;
    }

    public String getLocalDistinguishedName() {
        return moData.getLocalDistinguishedName();
    }

    public void setRevision(Integer revision) {
        moData.setRevision(revision);
    }

    /**
     * Stores the attribute in the MO data, replacing a stored attribute of the same name.
     */
    public void registerPersistentAttr(Attribute attribute) {
        moData.registerAttribute(attribute);
    }

    /**
     * Returns the stored attribute of that name, or null when none is stored.
     */
    public Attribute getPersistentAttr(String name) {
        return moData.getAttribute(name);
    }

    /**
     * Returns the stored attributes in registration order.
     */
    public List getPersistentAttrs() {
        // A copy, so callers may change the list without touching the MO data.
        return new ArrayList(moData.getAttributes());
    }

    public void removePersistentAttr(String name) {
        moData.removeAttribute(name);
    }

    /**
     * Gives the transaction read or write access. Read access needs a transaction only. Write
     * access is refused while another transaction holds it; once given, it is held until the
     * transaction commits or rolls back.
     */
    public void handleTransaction(Coordinator coordinator, int access) throws TransactionRequiredException,
            ResourceLockedException {
        if (coordinator == null) {
            throw new TransactionRequiredException("A transaction is required to access " + getLocalDistinguishedName());
        }
        // Read access takes no lock and is given even while another transaction holds write
        // access.
        if (access != WRITE_ACCESS) {
            return;
        }
        Coordinator holder = moData.getWriteTransaction();
        // Compared by identity. A repeated request from the holder returns without registering a
        // second resource.
        if (holder == coordinator) {
            return;
        }
        if (holder != null) {
            throw new ResourceLockedException(getLocalDistinguishedName() + " is locked by transaction "
                    + holder.getTransactionID());
        }
        try {
            // Registered before the holder is set. If the transaction is inactive, no lock is
            // taken that nothing would release.
            coordinator.registerResource(new WriteAccess(coordinator));
        } catch (InactiveTransactionException e) {
            throw new TransactionRequiredException("Transaction " + coordinator.getTransactionID() + " is not active");
        }
        moData.setWriteTransaction(coordinator);
        logger.traceDebug(THIS_CLASS, "Write access to " + getLocalDistinguishedName() + " for transaction "
                + coordinator.getTransactionID());
    }

    /**
     * Releases the write access when the transaction that holds it ends.
     */
    private final class WriteAccess implements Resource {
        private final Coordinator coordinator;

        WriteAccess(Coordinator coordinator) {
            this.coordinator = coordinator;
        }

        /**
         * Write access never blocks a commit.
         */
        public boolean prepare() {
            return true;
        }

        public void commit() {
            release();
        }

        public void rollback() {
            release();
        }

        private void release() {
            // Clears the lock only while this transaction still holds it. A late commit or
            // rollback therefore never drops a lock that another transaction has taken since.
            if (moData.getWriteTransaction() == coordinator) {
                moData.setWriteTransaction(null);
            }
        }
    }
}

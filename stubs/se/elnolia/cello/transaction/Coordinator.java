// Stand-in for the host transaction service's Coordinator (one transaction).
package se.elnolia.cello.transaction;

import java.util.ArrayList;
import java.util.List;

public class Coordinator {
    private static int lastTransactionId = 0;

    private final int transactionId;
    private final List<Resource> resources = new ArrayList<Resource>();
    private boolean active = true;

    public Coordinator() {
        synchronized (Coordinator.class) {
            transactionId = ++lastTransactionId;
        }
    }

    public int getTransactionID() {
        return transactionId;
    }

    /** Adds a resource to the transaction; one registered twice is kept once. */
    public synchronized void registerResource(Resource resource) throws InactiveTransactionException {
        if (!active) {
            throw new InactiveTransactionException("Transaction " + transactionId + " is not active");
        }
        if (!resources.contains(resource)) {
            resources.add(resource);
        }
    }

    /**
     * Two-phase commit: every resource is prepared; when all agree every one commits, otherwise every one
     * rolls back and the failure is thrown.
     */
    public void commit() throws PrepareFailedException {
        List<Resource> taken = end();
        PrepareFailedException failure = null;
        for (Resource resource : taken) {
            try {
                if (resource instanceof Resource2) {
                    ((Resource2) resource).prepare(this);
                } else if (!resource.prepare()) {
                    throw new PrepareFailedException("Resource " + resource + " refused to prepare");
                }
            } catch (PrepareFailedException e) {
                failure = e;
                break;
            }
        }
        for (Resource resource : taken) {
            if (failure == null) {
                resource.commit();
            } else {
                resource.rollback();
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    public void rollback() {
        for (Resource resource : end()) {
            resource.rollback();
        }
    }

    /** Makes the transaction inactive and hands over its resources. */
    private synchronized List<Resource> end() {
        active = false;
        List<Resource> taken = new ArrayList<Resource>(resources);
        resources.clear();
        return taken;
    }
}

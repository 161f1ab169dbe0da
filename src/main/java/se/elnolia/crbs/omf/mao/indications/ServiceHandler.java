package se.elnolia.crbs.omf.mao.indications;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import se.elnolia.cello.session.ServiceRegistry;
import se.elnolia.cello.session.ServiceSubscriber;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;

/**
 * Follows one service of the lower layer and tells its subscribers, the MOs that use it, when the
 * service comes and goes. The service counts as present until it is removed.
 */
public class ServiceHandler implements ServiceSubscriber {

    private static final Class THIS_CLASS = ServiceHandler.class;
    private static final AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    private final String serviceName;
    /**
     * Notification loops run over a snapshot, so subscribers can be added meanwhile; addIfAbsent
     * keeps each subscriber only once.
     */
    private final CopyOnWriteArrayList subscribers = new CopyOnWriteArrayList();
    /**
     * Guarded by the synchronized subscribeService.
     */
    private boolean subscribed = false;
    /**
     * Read without a lock, hence volatile. It starts true, so MOs ask the service before any
     * removal has been seen.
     */
    private volatile boolean servicePresent = true;

    /**
     * Handlers are created only through ServiceHandlerFactory, one per service.
     */
    ServiceHandler(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Subscribes to the service with the host's service registry; only the first call does.
     * 
     * @param moType
     *            the MO type that uses the service
     */
    public synchronized void subscribeService(String moType) {
        if (!subscribed) {
            logger.traceDebug(THIS_CLASS, "subscribeService(): " + serviceName + " for " + moType);
            ServiceRegistry.getInstance().subscribe(serviceName, this);
            subscribed = true;
        }
    }

    public void addServiceSubscriber(ServiceSubscriber subscriber) {
        subscribers.addIfAbsent(subscriber);
    }

    public boolean isServicePresent() {
        return servicePresent;
    }

    public void serviceAdded() {
        logger.traceDebug(THIS_CLASS, "serviceAdded(): " + serviceName);
        // Set before the subscribers are told, so they already see the new state when called.
        servicePresent = true;
        for (Iterator it = subscribers.iterator(); it.hasNext();) {
            ((ServiceSubscriber) it.next()).serviceAdded();
        }
    }

    public void serviceRemoved() {
        logger.traceDebug(THIS_CLASS, "serviceRemoved(): " + serviceName);
        servicePresent = false;
        for (Iterator it = subscribers.iterator(); it.hasNext();) {
            ((ServiceSubscriber) it.next()).serviceRemoved();
        }
    }
}

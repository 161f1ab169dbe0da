package se.elnolia.crbs.omf.mao.indications;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the one ServiceHandler of each service.
 */
public final class ServiceHandlerFactory {

    private static final ServiceHandlerFactory instance = new ServiceHandlerFactory();

    /**
     * Guarded by the synchronized getServiceHandler.
     */
    private final Map serviceHandlers = new HashMap();

    private ServiceHandlerFactory() {
    }

    public static ServiceHandlerFactory getInstance() {
        return instance;
    }

    /**
     * @return the handler of the service, created on the first request
     */
    public synchronized ServiceHandler getServiceHandler(String serviceName) {
        // One handler per name, so each service is subscribed with the registry at most once.
        ServiceHandler serviceHandler = (ServiceHandler) serviceHandlers.get(serviceName);
        if (serviceHandler == null) {
            serviceHandler = new ServiceHandler(serviceName);
            serviceHandlers.put(serviceName, serviceHandler);
        }
        return serviceHandler;
    }
}

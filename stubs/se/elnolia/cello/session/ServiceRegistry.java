// Stand-in for the host session service's registry of services and their subscribers.
package se.elnolia.cello.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final Map<String, List<ServiceSubscriber>> subscribers = new HashMap<String, List<ServiceSubscriber>>();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(String serviceName, ServiceSubscriber subscriber) {
        List<ServiceSubscriber> list = subscribers.get(serviceName);
        if (list == null) {
            list = new ArrayList<ServiceSubscriber>();
            subscribers.put(serviceName, list);
        }
        list.add(subscriber);
    }

    /** The host's part: the service has come (back); its subscribers are told. */
    public void add(String serviceName) {
        for (ServiceSubscriber subscriber : subscribersOf(serviceName)) {
            subscriber.serviceAdded();
        }
    }

    /** The host's part: the service has gone; its subscribers are told. */
    public void remove(String serviceName) {
        for (ServiceSubscriber subscriber : subscribersOf(serviceName)) {
            subscriber.serviceRemoved();
        }
    }

    private synchronized List<ServiceSubscriber> subscribersOf(String serviceName) {
        List<ServiceSubscriber> list = subscribers.get(serviceName);
        return list == null ? new ArrayList<ServiceSubscriber>() : new ArrayList<ServiceSubscriber>(list);
    }
}

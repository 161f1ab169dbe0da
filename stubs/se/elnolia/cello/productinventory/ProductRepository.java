// Stand-in for the host product inventory, where hardware product data is registered.
package se.elnolia.cello.productinventory;

import java.util.ArrayList;
import java.util.List;

import se.elnolia.cello.transaction.Coordinator;

public class ProductRepository {
    private static final ProductRepository INSTANCE = new ProductRepository();

    private final List<Object> hardware = new ArrayList<Object>();

    private ProductRepository() {
    }

    public static ProductRepository instance() {
        return INSTANCE;
    }

    public synchronized void registerHw(Object hw) {
        if (!hardware.contains(hw)) {
            hardware.add(hw);
        }
    }

    public void registerHw(Object hw, Coordinator coordinator) {
        registerHw(hw);
    }

    public synchronized void deregisterHw(Object hw, Coordinator coordinator) {
        hardware.remove(hw);
    }

    /** The registered hardware in registration order. */
    public synchronized List<Object> getRegisteredHw() {
        return new ArrayList<Object>(hardware);
    }

    public synchronized void clear() {
        hardware.clear();
    }
}

// Stand-in for the host MO framework's registry of MAO factories per MO type.
package se.elnolia.cello.moframework;

import java.util.HashMap;
import java.util.Map;

public class MoFactoryMgr {
    private static final MoFactoryMgr INSTANCE = new MoFactoryMgr();

    private final Map<String, Object> factories = new HashMap<String, Object>();

    private MoFactoryMgr() {
    }

    public static MoFactoryMgr getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String moType, Object factory) {
        factories.put(moType, factory);
    }

    public synchronized Object lookup(String moType) {
        return factories.get(moType);
    }
}

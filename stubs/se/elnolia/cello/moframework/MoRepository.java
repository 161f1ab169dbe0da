// Stand-in for the host MO framework's MO registry and persistent storage of MO data.
package se.elnolia.cello.moframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoRepository {
    private static final MoRepository INSTANCE = new MoRepository();

    /** Live MOs by LDN; lost at a restart. */
    private final Map<String, ManagedObject> objects = new LinkedHashMap<String, ManagedObject>();

    /** Stored data by LDN in creation order; survives a restart. */
    private final Map<String, MoData> storedData = new LinkedHashMap<String, MoData>();

    private MoRepository() {
    }

    public static MoRepository getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ManagedObject mo) throws MoNameAlreadyTakenException {
        String ldn = mo.getLocalDistinguishedName();
        if (objects.containsKey(ldn)) {
            throw new MoNameAlreadyTakenException("MO name already taken: " + ldn);
        }
        objects.put(ldn, mo);
    }

    public synchronized ManagedObject lookup(String ldn) {
        return objects.get(ldn);
    }

    public synchronized void remove(String ldn) {
        objects.remove(ldn);
        storedData.remove(ldn);
    }

    public synchronized MoData getMoData(String ldn) {
        return storedData.get(ldn);
    }

    /**
     * Creates the stored data of an MO; it replaces any earlier data under that LDN.
     */
    public synchronized MoData createMoData(String ldn, String moType) {
        MoData data = new MoData(ldn, moType);
        storedData.remove(ldn);
        storedData.put(ldn, data);
        return data;
    }

    public synchronized List<MoData> getAllMoData() {
        return new ArrayList<MoData>(storedData.values());
    }

    /**
     * The host's restart: every live object is forgotten, the stored data is kept.
     */
    public synchronized void dropObjects() {
        objects.clear();
    }
}

// Stand-in for the host MO framework's stored (persistent) data of one MO.
package se.elnolia.cello.moframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.elnolia.cello.transaction.Coordinator;

public class MoData {
    private final String ldn;
    private final String moType;
    private Integer revision;
    private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();
    private Coordinator writeTransaction;

    /** Created by MoRepository.createMoData only. */
    MoData(String ldn, String moType) {
        this.ldn = ldn;
        this.moType = moType;
    }

    public String getLocalDistinguishedName() {
        return ldn;
    }

    public String getMoType() {
        return moType;
    }

    public synchronized void setRevision(Integer revision) {
        this.revision = revision;
    }

    /** Registers a persistent attribute; it replaces one of the same name. */
    public synchronized void registerAttribute(Attribute attribute) {
        attributes.put(attribute.getName(), attribute);
    }

    public synchronized Attribute getAttribute(String name) {
        return attributes.get(name);
    }

    /** The persistent attributes in registration order. */
    public synchronized List<Attribute> getAttributes() {
        return new ArrayList<Attribute>(attributes.values());
    }

    public synchronized void removeAttribute(String name) {
        attributes.remove(name);
    }

    public synchronized Coordinator getWriteTransaction() {
        return writeTransaction;
    }

    public synchronized void setWriteTransaction(Coordinator writeTransaction) {
        this.writeTransaction = writeTransaction;
    }
}

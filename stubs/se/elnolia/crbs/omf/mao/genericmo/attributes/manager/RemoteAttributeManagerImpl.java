/*
 * Stand-in for the FRO service link and the lower layer behind it. In production the MO's
 * remote attributes, actions and PM counters go through the FRO service to the MO's FRO
 * ("function resource object"). Here the static state is the lower layer (FRO id -> attribute
 * values, LDN -> FRO id) and each instance is one MO's link to it, with a cache of the values it
 * read.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoNotFoundException;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.cello.transaction.PrepareFailedException;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.ResourceUnavailableException;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidator;
import se.elnolia.crbs.omf.mao.indications.IndicationHandler;
import se.elnolia.crbs.omf.mao.indications.ServiceHandler;

public class RemoteAttributeManagerImpl implements RemoteAttributeManager, PmFlexAttribute {

    private static final Class THIS_CLASS = RemoteAttributeManagerImpl.class;
    private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

    private static int nextFroId = 1;
    /** FRO id -> Map of attribute name -> value. */
    private static final Map FRO_VALUES = new HashMap();
    /** LDN -> FRO id. */
    private static final Map FRO_IDS = new HashMap();
    /** LDN -> the MO's link, for indications. */
    private static final Map INSTANCES = new HashMap();

    private final String moType;
    private final ServiceHandler serviceHandler;
    private final Map cache = new HashMap();
    private String ldn;
    private Integer froId;
    private IndicationHandler indicationHandler;

    public RemoteAttributeManagerImpl(String moType, ServiceHandler serviceHandler) {
        this.moType = moType;
        this.serviceHandler = serviceHandler;
    }

    public int createMo(Coordinator coordinator, AttrList froParameters) throws MoAccessException {
        checkService();
        Map values = new HashMap();
        for (int i = 0; i < froParameters.size(); i++) {
            values.put(froParameters.getName(i), froParameters.getValue(i));
        }
        froId = Integer.valueOf(nextFroId++);
        FRO_VALUES.put(froId, values);
        if (ldn != null) {
            FRO_IDS.put(ldn, froId);
        }
        logger.traceDebug(THIS_CLASS, "FRO " + froId + " created for " + moType);
        return froId.intValue();
    }

    public void deleteMo(AttrList attrList, Coordinator coordinator) throws MoAccessException {
        checkService();
        froValues();
        FRO_VALUES.remove(froId);
        if (ldn != null) {
            FRO_IDS.remove(ldn);
            INSTANCES.remove(ldn);
        }
        cache.clear();
        logger.traceDebug(THIS_CLASS, "FRO " + froId + " deleted");
    }

    public Object getAttribute(String attributeName, Coordinator coordinator) throws MoAccessException {
        if (!cache.containsKey(attributeName)) {
            checkService();
            cache.put(attributeName, froValues().get(attributeName));
        }
        return cache.get(attributeName);
    }

    public Map getAttributes(String[] attributeNames, Coordinator coordinator) throws MoAccessException {
        Map result = new LinkedHashMap();
        for (int i = 0; i < attributeNames.length; i++) {
            result.put(attributeNames[i], getAttribute(attributeNames[i], coordinator));
        }
        return result;
    }

    public void setAttributes(Coordinator coordinator, Map froParameters, MoValidator moValidator,
            Map allParameters) throws MoAccessException {
        if (froParameters.isEmpty()) {
            return;
        }
        checkService();
        froValues().putAll(froParameters);
        cache.keySet().removeAll(froParameters.keySet());
    }

    /**
     * The FRO confirms an action with its parameters and "action" -> the action's name.
     */
    public Map sendActionWithCfm(String actionName, Coordinator coordinator, Map parameters)
            throws MoAccessException {
        checkService();
        froValues();
        Map result = parameters == null ? new HashMap() : new HashMap(parameters);
        result.put("action", actionName);
        return result;
    }

    /**
     * The FRO receives the action as sendActionWithCfm gives it; the trace records it.
     */
    public void sendActionWithoutCfm(String actionName, Coordinator coordinator, Map parameters)
            throws MoAccessException {
        logger.traceDebug(THIS_CLASS, "FRO " + froId + " received "
                + sendActionWithCfm(actionName, coordinator, parameters));
    }

    public void clear() {
        cache.clear();
    }

    /**
     * After a restart the MO's new link finds its FRO by the LDN.
     */
    public void registerLdn(String ldn) {
        this.ldn = ldn;
        if (froId != null) {
            FRO_IDS.put(ldn, froId);
        } else {
            froId = (Integer) FRO_IDS.get(ldn);
        }
        INSTANCES.put(ldn, this);
    }

    public void registerIndications(IndicationHandler indicationHandler) {
        this.indicationHandler = indicationHandler;
    }

    /**
     * Counter values of the FRO registered for the LDN: an Integer gives a one-element row, an
     * int[] that row; a counter without a value counts 0.
     */
    public int[][] getCounterValues(String ldn, String[] counterNames) throws ResourceUnavailableException,
            ProcessingFailureException {
        checkService();
        Map values = froValues(ldn);
        int[][] rows = new int[counterNames.length][];
        for (int i = 0; i < counterNames.length; i++) {
            Object value = values.get(counterNames[i]);
            if (value == null) {
                rows[i] = new int[] { 0 };
            } else if (value instanceof Integer) {
                rows[i] = new int[] { ((Integer) value).intValue() };
            } else {
                rows[i] = (int[]) value;
            }
        }
        return rows;
    }

    /**
     * Flex counter values (Structs) of the FRO registered for the LDN; null for a counter without
     * a value.
     */
    public Struct[] getFlexCounterValues(String ldn, String[] counterNames) throws ResourceUnavailableException,
            ProcessingFailureException {
        checkService();
        Map values = froValues(ldn);
        Struct[] result = new Struct[counterNames.length];
        for (int i = 0; i < counterNames.length; i++) {
            result[i] = (Struct) values.get(counterNames[i]);
        }
        return result;
    }

    /**
     * The device changes a value of the FRO registered for the LDN: the value is stored, the MO's
     * cached value dropped, and the change reported to the MO's indication handler in a
     * transaction of its own.
     */
    public static void indicate(String ldn, String name, Object value) throws MoAccessException {
        Map values = (Map) FRO_VALUES.get(FRO_IDS.get(ldn));
        if (values == null) {
            throw new MoNotFoundException("No FRO for " + ldn);
        }
        values.put(name, value);
        RemoteAttributeManagerImpl instance = (RemoteAttributeManagerImpl) INSTANCES.get(ldn);
        if (instance == null) {
            return;
        }
        instance.cache.remove(name);
        IndicationHandler handler = instance.indicationHandler;
        if (handler != null) {
            Coordinator coordinator = new Coordinator();
            try {
                handler.handleAvcNotification(name, value, coordinator);
            } catch (MoAccessException e) {
                coordinator.rollback();
                throw e;
            }
            try {
                coordinator.commit();
            } catch (PrepareFailedException e) {
                throw new ProcessingFailureException("Indication " + name + " of " + ldn + " failed: "
                        + e.getMessage());
            }
        }
    }

    private void checkService() throws ResourceUnavailableException {
        if (serviceHandler != null && !serviceHandler.isServicePresent()) {
            throw new ResourceUnavailableException(moType, "FRO service unavailable");
        }
    }

    private Map froValues() throws ProcessingFailureException {
        if (froId == null && ldn != null) {
            froId = (Integer) FRO_IDS.get(ldn);
        }
        Map values = (Map) FRO_VALUES.get(froId);
        if (values == null) {
            throw new ProcessingFailureException("No FRO for " + (ldn == null ? moType : ldn));
        }
        return values;
    }

    private static Map froValues(String ldn) throws ProcessingFailureException {
        Map values = (Map) FRO_VALUES.get(FRO_IDS.get(ldn));
        if (values == null) {
            throw new ProcessingFailureException("No FRO for " + ldn);
        }
        return values;
    }
}

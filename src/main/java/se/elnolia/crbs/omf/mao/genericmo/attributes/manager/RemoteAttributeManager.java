package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import java.util.Map;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidator;
import se.elnolia.crbs.omf.mao.indications.IndicationHandler;

/**
 * The attributes an MO keeps in the lower layer (its FRO), reached through the FRO service.
 */
public interface RemoteAttributeManager {

    /**
     * Creates the FRO with the given parameters and returns its id.
     */
    int createMo(Coordinator coordinator, AttrList froParameters) throws MoAccessException;

    /**
     * Deletes the FRO within the coordinator's transaction; attrList goes with the request.
     */
    void deleteMo(AttrList attrList, Coordinator coordinator) throws MoAccessException;

    /**
     * The current value of one FRO attribute, read in the coordinator's transaction.
     */
    Object getAttribute(String attributeName, Coordinator coordinator) throws MoAccessException;

    /**
     * The values by attribute name.
     */
    Map getAttributes(String[] attributeNames, Coordinator coordinator) throws MoAccessException;

    /**
     * Writes froParameters to the FRO. The validator and allParameters, the whole request of which
     * froParameters is a part, go along for checking.
     */
    void setAttributes(Coordinator coordinator, Map froParameters, MoValidator moValidator, Map allParameters)
            throws MoAccessException;

    /**
     * Returns the action's result values by name.
     */
    Map sendActionWithCfm(String actionName, Coordinator coordinator, Map parameters) throws MoAccessException;

    void sendActionWithoutCfm(String actionName, Coordinator coordinator, Map parameters) throws MoAccessException;

    /**
     * Drops the values read from the FRO and kept since.
     */
    void clear();

    /**
     * Records the LDN of the MO, which also identifies its FRO after a restart.
     */
    void registerLdn(String ldn);

    /**
     * Records the handler that value changes indicated by the FRO are reported to.
     */
    void registerIndications(IndicationHandler indicationHandler);
}

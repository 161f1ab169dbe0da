package se.elnolia.crbs.omf.mao.commonmo.mo;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;

/**
 * An MO handled by the generic MO adapters.
 */
public interface GenericManagedObject extends ManagedObject {

    /**
     * This is the name of the MO type; validators are made per such name (see MoValidatorFactory).
     */
    String getType();

    /**
     * This is the MO that contains this one.
     */
    ManagedObject getParent();

    /**
     * @return the identity of the MO, the value of its naming attribute
     */
    String getNamingAttributeValue();

    /**
     * Called at create to let the MO change the parameters sent to the lower layer.
     * 
     * @param signalParameters
     *            the parameters for the lower layer
     * @param clientProvidedParameters
     *            the attributes given at create
     * @return the parameters to send
     */
    AttrList addFroParametersAtCreate(AttrList signalParameters, AttrList clientProvidedParameters,
            Coordinator coordinator) throws MoAccessException;
}

/*
 * Builds an MO's attribute managers. The remote one is built from the MO type and service handler
 * alone. The combined one is built from a new local manager plus that remote one, with all other
 * collaborators taken from the GenericMaoContext.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.manager;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;
import se.elnolia.crbs.omf.mao.genericmo.GenericMaoContext;
import se.elnolia.crbs.omf.mao.indications.IndicationHandler;
import se.elnolia.crbs.omf.mao.indications.ServiceHandler;

/**
 * Creates the attribute managers of an MO.
 */
public class AttributeManagerFactory {

    /**
     * No instances; the class only holds static factory methods.
     */
    private AttributeManagerFactory() {
    }

    public static RemoteAttributeManager createRemoteAttributeManager(String moType, ServiceHandler serviceHandler) {
        return new RemoteAttributeManagerImpl(moType, serviceHandler);
    }

    /**
     * The remote attribute manager also reads the PM counters.
     */
    public static AttributeManager createAttributeManager(GenericManagedObject mo, RemoteAttributeManager remote,
            IndicationHandler indicationHandler, GenericMaoContext context) throws MoAccessException {
        LocalAttributeManager local = new LocalAttributeManagerImpl(mo, context.getMoMetaDataFinder(),
                context.getMoRepositoryWrapper());
        // The remote manager is cast to PmAttribute, so a remote manager that does not also
        // implement PmAttribute makes this call throw ClassCastException.
        return new AttributeManagerImpl(mo, local, remote, context.getMoDataWrapperFactory(),
                context.getMoValidatorFactory(), context.getMoMetaDataFinder(), indicationHandler, (PmAttribute) remote,
                context.getMoMetaDataNames(), context.getMoRepositoryWrapper(), context.getDataSupplier());
    }
}

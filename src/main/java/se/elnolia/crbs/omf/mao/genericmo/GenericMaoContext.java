/*
 * Builds, once per MO type, the collaborators that the type's factory and its MOs use, and exposes
 * each through a getter. The constructor keeps the given model finder and names and derives three
 * parts from the type and finder: a validator factory, the type's own validator and a data
 * supplier. The wrappers and the helper factory are created new for each context. Every field is
 * final, so the parts are fixed when construction ends and cannot be swapped later.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataNames;
import se.elnolia.crbs.omf.mao.commonmo.metadata.supplier.DataSupplier;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidator;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidatorFactory;
import se.elnolia.crbs.omf.mao.indications.ServiceHandlerFactory;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapperFactory;
import se.elnolia.crbs.omf.mao.wrappers.MoFactoryMgrWrapper;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

/**
 * The parts shared by the factory and the MOs of one MO type.
 */
public class GenericMaoContext {

    private final MoMetaDataFinder moMetaDataFinder;
    private final MoMetaDataNames moMetaDataNames;
    private final ServiceHandlerFactory serviceHandlerFactory;
    private final MoValidatorFactory moValidatorFactory;
    private final MoValidator moValidator;
    private final MoDataWrapperFactory moDataWrapperFactory;
    private final DataSupplier dataSupplier;
    private final MoRepositoryWrapper moRepositoryWrapper;
    private final MoFactoryMgrWrapper moFactoryMgrWrapper;
    private final GenericMaoHelperFactory genericMaoHelperFactory;

    public GenericMaoContext(final String moType, final MoMetaDataFinder finder, final MoMetaDataNames names) {
        this.moMetaDataFinder = finder;
        this.moMetaDataNames = names;
        // Unlike the other parts, the service handler factory is fetched through getInstance
        // rather than constructed here.
        this.serviceHandlerFactory = ServiceHandlerFactory.getInstance();
        this.moValidatorFactory = new MoValidatorFactory(finder);
        // The validator is bound to this moType at construction, so the set and create checks done
        // through getMoValidator always use this type's model.
        this.moValidator = moValidatorFactory.createMoValidatorImpl(moType);
        this.moDataWrapperFactory = new MoDataWrapperFactory();
        // The data supplier is tied to the same type and finder as the validator.
        this.dataSupplier = new DataSupplier(moType, finder);
        this.moRepositoryWrapper = new MoRepositoryWrapper();
        this.moFactoryMgrWrapper = new MoFactoryMgrWrapper();
        this.genericMaoHelperFactory = new GenericMaoHelperFactory();
    }

    public MoMetaDataFinder getMoMetaDataFinder() {
        return moMetaDataFinder;
    }

    public MoMetaDataNames getMoMetaDataNames() {
        return moMetaDataNames;
    }

    public ServiceHandlerFactory getServiceHandlerFactory() {
        return serviceHandlerFactory;
    }

    public MoValidatorFactory getMoValidatorFactory() {
        return moValidatorFactory;
    }

    public MoValidator getMoValidator() {
        return moValidator;
    }

    public MoDataWrapperFactory getMoDataWrapperFactory() {
        return moDataWrapperFactory;
    }

    public DataSupplier getDataSupplier() {
        return dataSupplier;
    }

    public MoRepositoryWrapper getMoRepositoryWrapper() {
        return moRepositoryWrapper;
    }

    public MoFactoryMgrWrapper getMoFactoryMgrWrapper() {
        return moFactoryMgrWrapper;
    }

    public GenericMaoHelperFactory getGenericMaoHelperFactory() {
        return genericMaoHelperFactory;
    }
}

/*
 * Builds and recovers managed-object instances for one MO type, using either the plain GenericMao
 * or a specialised subclass found by SpecialisedMaoImplClassHelper. All collaborators come from
 * the GenericMaoContext given at construction: validator, data supplier, repository wrapper,
 * metadata finder, factory manager and service handlers. init registers the factory under its
 * type, and start subscribes once for the type's service. createMo refuses to run while
 * GenericMaoUpgradeSubscriber reports an ongoing conversion; otherwise it validates, supplies
 * attributes and builds the object under a lock on the parent. createMo and recoverMo both pass on
 * the stored InitialMaoContext, which is null until setMaoContext has run.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.MoData;
import se.elnolia.cello.moframework.MoNameAlreadyTakenException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.StringHolder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.supplier.DataSupplier;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidator;
import se.elnolia.crbs.omf.mao.commonmo.validation.MoValidatorFactory;
import se.elnolia.crbs.omf.mao.indications.ServiceHandler;
import se.elnolia.crbs.omf.mao.indications.ServiceHandlerFactory;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapperFactory;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

public class GenericMaoFactory implements MaoFactory {

    private static final AbstractLogger logger = LoggingService.getLogger(GenericMaoFactory.class.getName());
    private static final Class THIS_CLASS = GenericMaoFactory.class;

    protected final ServiceHandlerFactory serviceHandlerFactory;
    protected final MoValidatorFactory moValidatorFactory;
    private final MoDataWrapperFactory moDataWrapperFactory;
    protected final GenericMaoContext genericMaoContext;
    /**
     * Set once by the constructor. It keys every metadata lookup, the registration, the service
     * subscription and each trace message.
     */
    protected String myMoType = null;
    /**
     * Lets only the first start call subscribe for the service; later calls do nothing.
     */
    protected boolean mStarted = false;
    protected InitialMaoContext initMaocontext;
    /**
     * Used both as the debug trace text and as the message of the exception that createMo throws
     * during a conversion.
     */
    public static final String BLOCK_CREATE = "Operation createMO is disabled during upgrade";

    /**
     * The three factories are read out of the context once, here, so the context must be non-null
     * when the factory is constructed.
     */
    protected GenericMaoFactory(final String moType, final GenericMaoContext aGenericMaoContext) {
        logger.traceEnter(THIS_CLASS, "GenericMaoFactory() - " + moType);
        myMoType = moType;
        genericMaoContext = aGenericMaoContext;
        serviceHandlerFactory = genericMaoContext.getServiceHandlerFactory();
        moValidatorFactory = genericMaoContext.getMoValidatorFactory();
        moDataWrapperFactory = genericMaoContext.getMoDataWrapperFactory();
        logger.traceReturn(THIS_CLASS, "GenericMaoFactory() - " + moType);
    }

    @Override
    public ManagedObject createMo(final ManagedObject parent, final AttrList attributes, final String identity,
            final ManagedObject source, final Coordinator coordinator)
                    throws MoAccessException {

        logger.traceEnter(THIS_CLASS, "createMo() - " + myMoType);

        // The check comes before validation or data supply, so during a conversion nothing is
        // validated or allocated. The anonymous subclass has an empty body and only serves to
        // create the instance.
        if (GenericMaoUpgradeSubscriber.getInstance().getIsConversionOngoing()) {
            logger.traceDebug(THIS_CLASS, BLOCK_CREATE);
            throw new MoAccessException(BLOCK_CREATE) {

            };
        }

        final MoValidator validator = genericMaoContext.getMoValidator();

        // Validation runs before the data supplier, so the supplier only sees attributes that
        // passed verification.
        validator.verifyAtCreate(parent, attributes, false, coordinator);

        // The name is read back from this holder after the supplier has run. Any value the
        // supplier stores in it becomes the new MO's identity.
        final StringHolder namingId = new StringHolder(identity);

        final DataSupplier dataSupplier = genericMaoContext.getDataSupplier();

        final MoRepositoryWrapper moRepositoryWrapper = genericMaoContext.getMoRepositoryWrapper();

        // The list returned here, not the caller's attributes, is what the new object is built
        // from.
        final AttrList attributeList = dataSupplier.supplyDataAtCreate(source, attributes, parent, namingId, coordinator,
                moRepositoryWrapper);

        ManagedObject requiredObject = null;
        // The -1 is a placeholder: it is always overwritten inside the synchronized block before
        // it is used.
        int softwareRevision = -1;

        // Construction of children is serialized among threads that lock the same parent object.
        synchronized (parent) {
            final Class specialisedClass = SpecialisedMaoImplClassHelper.getSpecialisedMaoClass(myMoType, genericMaoContext);
            // The revision is read on both paths, but only the GenericMao constructor receives it,
            // boxed as an Integer.
            softwareRevision = genericMaoContext.getMoMetaDataFinder().getMoData(myMoType).getSwRevision();
            if (specialisedClass == null) {
                requiredObject = new GenericMao(parent, attributeList, namingId.getString(), myMoType, getGenericMaoContext(),
                        Integer.valueOf(softwareRevision), coordinator, initMaocontext);
            }
            else {
                requiredObject = SpecialisedMaoImplClassHelper.createSpecialisedMaoImplClass(myMoType, specialisedClass, parent,
                        attributeList, namingId.getString(), coordinator, getGenericMaoContext(), initMaocontext);
            }

        }
        logger.traceReturn(THIS_CLASS, "createMo() - " + myMoType);
        return requiredObject;
    }

    public GenericMaoContext getGenericMaoContext() {
        return genericMaoContext;
    }

    public final InitialMaoContext getMaoContext() {
        return initMaocontext;
    }

    /**
     * Looks up the service name in the MO metadata for this factory's type.
     */
    private final String getServiceName() {
        logger.traceEnter(THIS_CLASS, "getServiceName() - " + myMoType);
        final String serviceName = genericMaoContext.getMoMetaDataFinder().getMoData(myMoType).getServiceName();
        logger.traceReturn(THIS_CLASS, "getServiceName() - " + myMoType);
        return serviceName;
    }

    @Override
    public void init() {
        logger.traceEnter(THIS_CLASS, "init() - " + myMoType);
        // Registers this instance with the factory manager under myMoType.
        genericMaoContext.getMoFactoryMgrWrapper().register(myMoType, this);
        logger.traceReturn(THIS_CLASS, "init() - " + myMoType);
    }

    // Wraps the recovered data and delegates to recoverMo(MoDataWrapper).
    public ManagedObject recoverMo(final MoData recoveredData)
            throws MoNameAlreadyTakenException {
        logger.traceEnter(THIS_CLASS, "recoverMo() - " + myMoType);
        final MoDataWrapper wrapper = moDataWrapperFactory
                .createMoDataWrapper(recoveredData);
        final ManagedObject res = recoverMo(wrapper);
        logger.traceReturn(THIS_CLASS, "recoverMo() - " + myMoType);
        return res;
    }

    // Recovers an MO instance, using the specialised implementation class when one exists.
    @Override
    public ManagedObject recoverMo(final MoDataWrapper recoveredData)
            throws MoNameAlreadyTakenException {
        logger.traceEnter(THIS_CLASS, "recoverMo() - " + myMoType);
        GenericMao requiredObject = null;
        final Class specialisedClass = SpecialisedMaoImplClassHelper.getSpecialisedMaoClass(myMoType, genericMaoContext);
        if (specialisedClass == null) {
            try {
                // On this path an MoAccessException is mapped to MoNameAlreadyTakenException with
                // the same reason tag, since that is the only checked exception this method
                // declares.
                requiredObject = new GenericMao(recoveredData, myMoType, getGenericMaoContext(), initMaocontext);
            } catch (final MoAccessException e) {
                logger.traceError(this.getClass(),
                        "Could not recover MO instance! For MO Type " + myMoType + " and LDN " +
                                recoveredData.getLocalDistinguishedName(), e);
                throw new MoNameAlreadyTakenException(e.getReasonTag());
            }
        }

        else {
            try {
                // getConstructor finds only a public constructor with exactly these four parameter
                // types, in this order.
                final Constructor recoveryConstructor = specialisedClass.getConstructor(
                        new Class[] { MoDataWrapper.class, String.class, GenericMaoContext.class, InitialMaoContext.class });
                // The result is cast to GenericMao, so the specialised class must extend it. A
                // ClassCastException is not caught here.
                requiredObject = (GenericMao) recoveryConstructor.newInstance(new Object[] { recoveredData, myMoType,
                        getGenericMaoContext(), initMaocontext });
            } catch (final NoSuchMethodException e) {
                logger.traceError(this.getClass(),
                        "Could not recover MO instance! For MO Type " + myMoType + " and LDN " +
                                recoveredData.getLocalDistinguishedName(), e);
                // Each reflection failure is turned into a MoNameAlreadyTakenException. Only this
                // case and the invocation case are logged.
                throw new MoNameAlreadyTakenException(
                        "Method does not exist when recovering MO. Original Exception message: " + e.getMessage());
            } catch (final IllegalAccessException e) {
                throw new MoNameAlreadyTakenException(
                        "Illegal Access when recovering MO. Original Exception message: " + e.getMessage());
            } catch (final InstantiationException e) {
                throw new MoNameAlreadyTakenException(
                        "Instantiation Exception when recovering MO. Original Exception message: " + e.getMessage());
            } catch (final InvocationTargetException e) {
                // The exception thrown inside the constructor is unwrapped, logged, and its
                // toString becomes the new exception's message.
                logger.traceError(THIS_CLASS, "", e.getTargetException());
                throw new MoNameAlreadyTakenException(e.getTargetException().toString());
            }
        }
        logger.traceReturn(THIS_CLASS, "recoverMo() - " + myMoType);
        return requiredObject;
    }

    @Override
    public void setMaoContext(final InitialMaoContext initialmaocontext) {
        initMaocontext = initialmaocontext;
    }

    @Override
    public void start() {
        logger.traceEnter(THIS_CLASS, "start() - " + myMoType);
        if (!(mStarted)) {
            subscribeFroService();
            mStarted = true;
        }
        logger.traceReturn(THIS_CLASS, "start() - " + myMoType);
    }

    private void subscribeFroService() {
        logger.traceEnter(THIS_CLASS, "subscribeFroService() - " + myMoType);
        // The service name comes from the type's metadata. The handler for that name is then asked
        // to subscribe this MO type.
        final String serviceName = getServiceName();
        final ServiceHandler serviceHandler = serviceHandlerFactory.getServiceHandler(serviceName);
        serviceHandler.subscribeService(myMoType);
        logger.traceReturn(THIS_CLASS, "subscribeFroService() - " + myMoType);
    }

}

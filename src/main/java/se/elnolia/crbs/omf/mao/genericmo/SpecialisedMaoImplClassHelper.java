/*
 * Reads the name of a specialised implementation class from an MO type's metadata and builds MOs
 * of that class by reflection. getSpecialisedMaoClass returns null for a type whose metadata names
 * no class. A name that cannot be loaded, or a constructor that is missing or fails, is logged and
 * becomes an exception. A MoAccessException thrown by the constructor is passed through unchanged.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.SoftwareErrorException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;

/**
 * Finds and creates the specialised implementation class (a GenericMao subclass) that the model may name for an MO
 * type.
 */
public final class SpecialisedMaoImplClassHelper {

    private static final AbstractLogger logger = LoggingService.getLogger(SpecialisedMaoImplClassHelper.class.getName());
    private static final Class THIS_CLASS = SpecialisedMaoImplClassHelper.class;

    private SpecialisedMaoImplClassHelper() {
    }

    /**
     * Returns the specialised class the model names for the MO type, or null when it names none.
     */
    public static Class getSpecialisedMaoClass(final String moType, final GenericMaoContext genericMaoContext) {
        // A null name is the only case that returns null; any other name must load.
        final String className = genericMaoContext.getMoMetaDataFinder().getMoData(moType).getSpecialisedClassName();
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            logger.traceError(THIS_CLASS, "Specialised class " + className + " of " + moType + " cannot be loaded", e);
            // The checked ClassNotFoundException becomes SoftwareErrorException, so a model naming
            // a class that is not on the class path fails as soon as the class is looked up.
            throw new SoftwareErrorException(e);
        }
    }

    /**
     * Creates an MO of the specialised class through its public constructor (ManagedObject parent, AttrList
     * attributes, String identity, String moType, GenericMaoContext, Coordinator, InitialMaoContext).
     */
    public static ManagedObject createSpecialisedMaoImplClass(final String moType, final Class specialisedClass,
            final ManagedObject parent, final AttrList attributes, final String identity,
            final Coordinator coordinator, final GenericMaoContext genericMaoContext,
            final InitialMaoContext initialMaoContext) throws MoAccessException {
        logger.traceEnter(THIS_CLASS, "createSpecialisedMaoImplClass() - " + specialisedClass.getName());
        final ManagedObject mo;
        try {
            // getConstructor matches only a public constructor with exactly these parameter types
            // in this order, and the argument array below must follow the same order.
            final Constructor constructor = specialisedClass.getConstructor(new Class[] { ManagedObject.class,
                    AttrList.class, String.class, String.class, GenericMaoContext.class, Coordinator.class,
                    InitialMaoContext.class });
            mo = (ManagedObject) constructor.newInstance(new Object[] { parent, attributes, identity, moType,
                    genericMaoContext, coordinator, initialMaoContext });
        } catch (final InvocationTargetException e) {
            // Exceptions thrown inside the constructor arrive wrapped; a MoAccessException is
            // unwrapped and rethrown so the caller sees the original framework error.
            if (e.getTargetException() instanceof MoAccessException) {
                throw (MoAccessException) e.getTargetException();
            }
            logger.traceError(THIS_CLASS, "", e.getTargetException());
            throw new ProcessingFailureException("Could not create " + moType + " of class "
                    + specialisedClass.getName() + ": " + e.getTargetException());
        } catch (final Exception e) {
            // Covers a missing or inaccessible constructor, an abstract class, and a result that
            // is not a ManagedObject, since the cast is inside the try.
            logger.traceError(THIS_CLASS, "", e);
            throw new ProcessingFailureException("Could not create " + moType + " of class "
                    + specialisedClass.getName() + ": " + e);
        }
        logger.traceReturn(THIS_CLASS, "createSpecialisedMaoImplClass() - " + specialisedClass.getName());
        return mo;
    }
}

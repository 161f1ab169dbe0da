package se.elnolia.crbs.omf.mao.wrappers;

/**
 * The purpose of the factory is to return the appropriate implementation of the PoaCreator interface depending on if
 * the code is run in test or production. The implementation chosen by the factory is handled automatically by the
 * classes calling the factory.
 * 
 */
public final class PoaCreatorFactory {
    private static boolean testMode = false;
    private static PoaCreator poaCreatorStub = null;
    private static final PoaCreatorFactory instance = new PoaCreatorFactory();

    private PoaCreatorFactory() {
        // To make the class instantiable only with getInstance().
    }

    /**
     * Sets test mode. If called, a PoaCreator stub is returned.
     * 
     * @param stub
     *            A stub PoaCreator
     */
    public static void setTestMode(PoaCreator stub) {
        // Switches every later getPoaCreator call to this stub for the rest of the class loader's
        // life; a null stub makes getPoaCreator return null.
        testMode = true;
        poaCreatorStub = stub;
    }

    /**
     * Returns the appropriate PoaCreator implementation depending on if the code is run in test mode or not.
     * 
     * @return The PoaCreator implementation.
     */
    public PoaCreator getPoaCreator() {
        PoaCreator result = null;
        if (testMode) {
            result = poaCreatorStub;
        } else {
            // Production returns a new PoaCreatorImpl on each call, unlike test mode, which
            // returns the one stored stub.
            result = new PoaCreatorImpl();
        }
        return result;
    }

    /**
     * Returns an instance of the class.
     * This is the only way to instantiate the class.
     * 
     * @return instance
     */
    public static PoaCreatorFactory getInstance() {
        return instance;
    }
}

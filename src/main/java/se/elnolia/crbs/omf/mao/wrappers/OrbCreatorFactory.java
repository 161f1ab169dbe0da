package se.elnolia.crbs.omf.mao.wrappers;

/**
 * The purpose of the factory is to return the appropriate implementation of the OrbCreator interface depending on if
 * the code is run in test or production.
 * This is a Singleton class.
 * 
 */
public final class OrbCreatorFactory {
    /**
     * Once setTestMode is called there is no way back to production mode for this class loader.
     */
    private static boolean testMode = false;
    private static OrbCreator orbCreatorStub = null;
    private static final OrbCreatorFactory instance = new OrbCreatorFactory();

    private OrbCreatorFactory() {
        // To make the class instantiable only with getInstance().
    }

    /**
     * Sets test mode. If called, an OrbCreator stub is returned.
     * 
     * @param stub
     *            A stub OrbCreator
     */
    public static void setTestMode(OrbCreator stub) {
        // Switches every later getOrbCreator call to return this stub; a null stub makes
        // getOrbCreator return null.
        testMode = true;
        orbCreatorStub = stub;
    }

    /**
     * Returns the appropriate OrbCreator implementation depending on if the code is run in test or production.
     * 
     * @return The OrbCreator implementation.
     */
    public OrbCreator getOrbCreator() {
        OrbCreator result = null;

        if (testMode) {
            result = orbCreatorStub;
        } else {
            // A new OrbCreatorImpl is created on every call in production, while test mode returns
            // the same stub each time.
            result = new OrbCreatorImpl();
        }

        return result;
    }

    /**
     * Returns an instance of the class.
     * This is the only way to instantiate the class.
     * 
     * @return instance
     */
    public static OrbCreatorFactory getInstance() {
        return instance;
    }
}

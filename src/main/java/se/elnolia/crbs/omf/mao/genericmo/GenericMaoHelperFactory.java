package se.elnolia.crbs.omf.mao.genericmo;

/**
 * Creates the helper each GenericMao delegates to.
 */
public class GenericMaoHelperFactory {

    /**
     * Returns a new helper on every call, never a shared one.
     */
    public GenericMaoHelper createGenericMaoHelper() {
        return new GenericMaoHelper();
    }
}

package se.elnolia.crbs.omf.mao.commonmo.validation;

import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;

/**
 * Creates the validators of the MO types of one model.
 */
public class MoValidatorFactory {

    private final MoMetaDataFinder finder;

    public MoValidatorFactory(final MoMetaDataFinder finder) {
        this.finder = finder;
    }

    public MoValidator createMoValidatorImpl(final String moType) {
        // Each call builds a new validator, and all of them share this factory's finder.
        return new MoValidatorImpl(moType, finder);
    }
}

/*
 * Loads the MOM model named by a file path and starts one GenericMaoFactory for each MO type the
 * model lists. Each factory gets its own GenericMaoContext, but all of them share a single
 * metadata finder and name set. Every factory is given the framework context, then init, then
 * start, in that order.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import java.io.File;
import java.io.IOException;

import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinderFactory;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataNames;

/**
 * Starts a factory for every MO type of a MOM file.
 */
public final class GenericMaoStart {

    private GenericMaoStart() {
    }

    public static void start(final String momFilePath, final InitialMaoContext initialMaoContext) throws IOException {
        // The path is made absolute so getParent gives a directory even for a bare name:
        // "model.xml" alone has no parent, while its absolute form has the working directory.
        final File momFile = new File(momFilePath).getAbsoluteFile();
        final MoMetaDataNames names = new MoMetaDataNames(momFile.getParent(), momFile.getName());
        final MoMetaDataFinder finder = MoMetaDataFinderFactory.getFinderInstance("MOM_META_DATA", names);
        GenericMaoUpgradeSubscriber.getInstance();
        final String[] moTypes = finder.getMoTypes();
        for (int i = 0; i < moTypes.length; i++) {
            final GenericMaoContext context = new GenericMaoContext(moTypes[i], finder, names);
            final GenericMaoFactory factory = new GenericMaoFactory(moTypes[i], context);
            factory.setMaoContext(initialMaoContext);
            factory.init();
            factory.start();
        }
    }
}

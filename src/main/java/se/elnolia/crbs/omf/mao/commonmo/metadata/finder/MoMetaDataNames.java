package se.elnolia.crbs.omf.mao.commonmo.metadata.finder;

/**
 * Where the model (the MOM file) is: its directory and file name.
 */
public class MoMetaDataNames {

    private final String directory;
    private final String fileName;

    public MoMetaDataNames(final String directory, final String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public String toString() {
        // Used in trace messages. For example, directory "dir" and file "m.xml" give "dir/m.xml".
        return directory + "/" + fileName;
    }
}

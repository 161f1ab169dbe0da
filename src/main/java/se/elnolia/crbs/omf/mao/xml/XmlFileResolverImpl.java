package se.elnolia.crbs.omf.mao.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.xml.sax.InputSource;

/**
 * Resolves a system id to that file in one directory. When a DTD file is set, every system id
 * ending with ".dtd" resolves to that file instead.
 */
class XmlFileResolverImpl implements XmlFileResolver {

    private static final String DTD_STRING = ".dtd";
    private final String filePath;
    private String dtdFilePath = null;

    XmlFileResolverImpl(final String filePath) {
        this.filePath = filePath;
    }

    void setDtdFilePath(final String dtdFilePath) {
        this.dtdFilePath = dtdFilePath;
    }

    /**
     * A file name (or relative path) is taken relative to the directory. A URI, as the parser makes
     * for a DTD or entity that the document names, resolves to the file of its last part in the
     * directory.
     * 
     * @throws IOException
     *             if the file does not exist
     */
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId) throws IOException {
        File file;
        // Locale.ROOT keeps the lowering independent of the default locale; matching ignores case,
        // so "A.DTD" also goes to the set DTD file.
        if (dtdFilePath != null && systemId.toLowerCase(Locale.ROOT).endsWith(DTD_STRING)) {
            file = new File(dtdFilePath);
        } else {
            String fileName = systemId;
            // A colon past index 1 marks a URI: "file:/dir/a.dtd" becomes "a.dtd". A colon at
            // index 1, as in "C:\a.xml", keeps the name whole.
            if (systemId.indexOf(':') > 1) {
                fileName = systemId.substring(systemId.lastIndexOf('/') + 1);
            }
            file = new File(filePath, fileName);
        }
        // isFile also rejects a directory, so the error names the resolved path instead of failing
        // later inside the parser.
        if (!file.isFile()) {
            throw new FileNotFoundException("Cannot find " + file.getPath() + " for " + systemId);
        }
        // A file URI as system id lets the parser resolve further relative references against this
        // file.
        final InputSource source = new InputSource(file.toURI().toString());
        source.setPublicId(publicId);
        return source;
    }
}

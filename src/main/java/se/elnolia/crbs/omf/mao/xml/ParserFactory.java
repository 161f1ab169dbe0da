package se.elnolia.crbs.omf.mao.xml;

import java.io.IOException;

/**
 * Creates parsers; the file is parsed when the parser is created.
 */
public final class ParserFactory {

    /**
     * Only the static factory methods are used; no instance is made.
     */
    private ParserFactory() {
    }

    /**
     * A parser that does not validate.
     * 
     * @param fileName
     *            the xml file
     * @param filePath
     *            the directory of the file and of the files it refers to
     */
    public static Parser createParser(final String fileName, final String filePath) throws IOException {
        // Parsing happens in the constructor, so an unreadable or invalid file fails here with
        // IOException.
        return new ParserImpl(fileName, filePath);
    }

    /**
     * A parser that validates against the schema file (.xsd or .dtd).
     */
    public static Parser createParser(final String fileName, final String filePath, final String schemaFilePath)
            throws IOException {
        // Same as the non-validating form, with the schema checked during the same parse.
        return new ParserImpl(fileName, filePath, schemaFilePath);
    }
}

package se.elnolia.crbs.omf.mao.xml;

/**
 * A parsed xml file. Created through {@link ParserFactory}.
 */
public interface Parser extends XmlElementsReadable {

    /**
     * Releases the parsed elements; getXMLelements may not be called afterwards.
     */
    void close();
}

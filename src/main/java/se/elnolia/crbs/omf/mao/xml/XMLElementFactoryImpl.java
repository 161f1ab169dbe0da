/*
 * Lets code in other packages build an XMLElement, whose constructor is package-private, from a
 * name and its text.
 */
package se.elnolia.crbs.omf.mao.xml;

/**
 * Creates XMLElements.
 */
public final class XMLElementFactoryImpl {

    private XMLElementFactoryImpl() {
    }

    public static XMLElement createXMLElement(final String name, final String text) {
        return new XMLElement(name, text);
    }
}

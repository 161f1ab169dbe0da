/*
 * Builds an XmlFileResolver that resolves files against the given directory.
 */
package se.elnolia.crbs.omf.mao.xml;

/**
 * Creates XmlFileResolvers.
 */
public class XmlFileResolverFactory {

    public XmlFileResolver createXmlFileResolver(final String filePath) {
        return new XmlFileResolverImpl(filePath);
    }
}

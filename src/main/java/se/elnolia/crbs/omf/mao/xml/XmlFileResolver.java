package se.elnolia.crbs.omf.mao.xml;

import org.xml.sax.EntityResolver;

/**
 * Resolves the files an xml file is read from (the document itself, its DTD and entities) to
 * files in one directory.
 */
public interface XmlFileResolver extends EntityResolver {
}

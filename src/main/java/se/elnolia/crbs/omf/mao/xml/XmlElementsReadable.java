package se.elnolia.crbs.omf.mao.xml;

import java.util.List;

/**
 * Something that gives the contents of an xml file as XMLElements.
 */
public interface XmlElementsReadable {

    /**
     * @return the children of the root element as XMLElements, in file order
     */
    List getXMLelements();
}

package se.elnolia.crbs.omf.mao.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a parsed xml file: its name, text, attributes in file order and child elements.
 */
public class XMLElement {

    private final String name;
    private final String text;
    /**
     * LinkedHashMap keeps attributes in file order; a repeated name keeps its first position but
     * takes the last value.
     */
    private final Map attributes = new LinkedHashMap();
    private final List children = new ArrayList();

    /**
     * Package-private, so elements are made through XMLElementFactoryImpl.
     */
    XMLElement(final String name, final String text) {
        this.name = name;
        this.text = text;
    }

    public void addAttribute(final String attributeName, final String value) {
        attributes.put(attributeName, value);
    }

    public void addChild(final XMLElement child) {
        children.add(child);
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * @return the value of the attribute, null when the element has none of that name
     */
    public String getAttribute(final String attributeName) {
        return (String) attributes.get(attributeName);
    }

    /**
     * @return the child elements (XMLElement) in file order
     */
    public List getChildren() {
        // The live list is returned, so a caller that changes it changes the element.
        return children;
    }
}

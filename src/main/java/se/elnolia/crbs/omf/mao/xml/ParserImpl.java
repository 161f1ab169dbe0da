/*
 * Parses one XML file when the object is built, using a Xerces-backed JDOM SAXBuilder, and copies
 * each child of the root element into an XMLElement tree kept in a list. Both constructors hand
 * their inputs to parseSchema, which reads the file through a resolver from the resolver factory
 * and can validate against an XSD or a DTD. For a DTD the file is first copied to a temporary file
 * with standalone="yes" removed, and that copy is parsed instead. getXMLelements returns the list
 * until close empties it, after which it throws.
 */
package se.elnolia.crbs.omf.mao.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;

/**
 * This class parses an xml file into an in memory list of XMLElements. The intention here is to use the DOM type
 * parser on files that are not too big. This class is a wrapper over a DOM parser (implemented using the JDOM parser).
 * The file is parsed when the class is constructed. Optionally DTD or XSD validation is used and if something is
 * validated wrong the parsing is abandoned.
 * 
 */
class ParserImpl implements XmlElementsReadable, Parser {
    /**
     * Used by getTempDirPath unless the UNIT_TEST system property is true.
     */
    private static final String TEMP_DIR = "/c/tmp/";
    private static final String DTD_STRING = ".dtd";
    private static final String XSD_STRING = ".xsd";
    private static final String NO_NAMESPACE_SCHEMA_LOCATION_STRING = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";
    private static final String FEATURES_VALIDATION_SCHEMA_STRING = "http://apache.org/xml/features/validation/schema";
    private static final String ORG_APACHE_XERCES_PARSERS_SAX_PARSER_STRING = "org.apache.xerces.parsers.SAXParser";
    /**
     * Set only by close and checked only by getXMLelements.
     */
    private boolean isClosed = false;
    private static final AbstractLogger logger = LoggingService.getLogger();
    private static final XmlFileResolverFactory xmlFileResolverFactory = new XmlFileResolverFactory();
    /**
     * Holds the root's children, not the root itself; deeper elements hang off these as XMLElement
     * children.
     */
    private final transient List xmlElementInParsedFile = new ArrayList();

    ParserImpl(final String xmlFileName, final String filePath) throws IOException {
        // With validate false no schema feature is set, so the schema file name is never read.
        parseSchema(xmlFileName, filePath, null, null, false);
    }

    ParserImpl(final String xmlFileName, final String filePath, final String schemaFilePath) throws IOException {
        // schemaFilePath must not be null, since parseSchema lowercases it to choose between XSD
        // and DTD handling.
        parseSchema(xmlFileName, filePath, null, schemaFilePath, true);
    }

    /**
     * Copies name, text and attributes, then the children through processChildrenForElement, which
     * calls back here; the pair walks the whole subtree depth first.
     */
    private XMLElement domElementToXMLElement(final Element elementToTransform) {
        final String elementText = elementToTransform.getText();
        final XMLElement domElementAsXMLElement = XMLElementFactoryImpl.createXMLElement(elementToTransform.getName(),
                elementText);
        final List domElementAttributes = elementToTransform.getAttributes();
        for (Iterator attributeIter = domElementAttributes.iterator(); attributeIter.hasNext();) {
            final Attribute currentAttribute = (Attribute) attributeIter.next();
            domElementAsXMLElement.addAttribute(currentAttribute.getName(), currentAttribute.getValue());
        }
        final List domElementChildren = elementToTransform.getChildren();
        processChildrenForElement(domElementChildren, domElementAsXMLElement);
        return domElementAsXMLElement;
    }

    /**
     * This method returns the contents of the xml file in question.
     * 
     * @throws IllegalStateException
     *             if close has been called
     * @return the xml contents as a List containing XMLElements
     */
    @Override
    public List getXMLelements() {
        if (isClosed) {
            throw new IllegalStateException("Parser is allready closed!");
        }
        return xmlElementInParsedFile;
    }

    private void parseSchema(final String xmlFileName, final String filePath, final URL xmlURL,
            final String schemaFileName,
            final boolean validate) throws IOException {
        // The second argument turns validation on or off in the builder itself.
        final SAXBuilder builder = new SAXBuilder(ORG_APACHE_XERCES_PARSERS_SAX_PARSER_STRING, validate);
        // Built for the caller's path; the DTD branch replaces it with one for the temporary
        // copy's directory.
        XmlFileResolver resolver = xmlFileResolverFactory.createXmlFileResolver(filePath);
        builder.setEntityResolver(resolver);

        String localXmlFileName = xmlFileName;
        String localFilePath = filePath;

        if (validate) {
            builder.setFeature(FEATURES_VALIDATION_SCHEMA_STRING, true);
            // The suffix check ignores case, so "Config.XSD" is treated as an XSD.
            if (schemaFileName.toLowerCase(Locale.getDefault()).endsWith(XSD_STRING)) {
                builder.setProperty(NO_NAMESPACE_SCHEMA_LOCATION_STRING, schemaFileName);
            } else if (schemaFileName.toLowerCase(Locale.getDefault()).endsWith(DTD_STRING)) {
                // With an empty path this would give a name under the root directory, and with a
                // null path one starting with "null", so the bare file name is used in both cases.
                File xmlFile = new File(localFilePath + File.separator + xmlFileName);
                if (localFilePath == null || "".equals(localFilePath)) {
                    xmlFile = new File(xmlFileName);
                }
                // Parsing moves to the copy, so the name, the path and the resolver are all
                // switched to it before the DTD path is set on the new resolver.
                xmlFile = createModifiedXmlFile(xmlFile, xmlFileName);
                localXmlFileName = xmlFile.getName();
                localFilePath = xmlFile.getParent();
                resolver = xmlFileResolverFactory.createXmlFileResolver(localFilePath);
                builder.setEntityResolver(resolver);
                ((XmlFileResolverImpl) resolver).setDtdFilePath(schemaFileName);
            }
        }
        try {
            Document schemaDoc = null;
            // Both constructors pass a null URL, so this branch runs only when the file name
            // itself is null.
            if (localXmlFileName == null) {
                logger.info(getClass(), "Starting build xmlURL=" + xmlURL);
                schemaDoc = builder.build(xmlURL);
                logger.info(getClass(), "finished build xmlURL=" + xmlURL);
            } else {
                logger.info(getClass(), "Starting build localXmlFileName=" + localXmlFileName);
                // The resolver turns the file name into the InputSource that is parsed; the public
                // id is empty.
                final InputSource src = resolver.resolveEntity("", localXmlFileName);
                logger.info(getClass(), "Input src used at build = " + (src != null ? src.toString() : "null"));
                schemaDoc = builder.build(src);
                logger.info(getClass(), "finished build localXmlFileName=" + localXmlFileName);
            }
            // Only the root's children are converted; the root element's own text and attributes
            // are not kept.
            final Element root = schemaDoc.getRootElement();
            final List children = root.getChildren();
            processChildrenForRoot(children);
        } catch (final JDOMException e) {
            logger.traceError(getClass(), "", e);
            throw new IOException("Problems occurred:" + e.getMessage());
        } catch (final SAXException e) {
            logger.traceError(getClass(), "Error when...", e);
            throw new IOException("Problems occurred:" + e.getMessage());
        } catch (final RuntimeException e) {
            logger.traceError(getClass(),
                    "HV65690/HV87333: RuntimeException when parsing. Input for parsing: localXmlFileName = "
                            + (localXmlFileName != null ? localXmlFileName : "null") + ", localFilePath="
                            + (localFilePath != null ? localFilePath : "null") + ", xmlURL="
                            + (xmlURL != null ? xmlURL.toString() : "null") + ", xmlFileName="
                            + (xmlFileName != null ? xmlFileName : "null") + ", filePath="
                            + (filePath != null ? filePath : "null") + ", schemaFileName="
                            + (schemaFileName != null ? schemaFileName : "null") + ", validate=" + validate);
            throw e;
        }

    }

    private void processChildrenForElement(final List children, final XMLElement parent) {
        for (Iterator childIter = children.iterator(); childIter.hasNext();) {
            final Element currentChild = (Element) childIter.next();
            final XMLElement currentChildAsXMLElement = domElementToXMLElement(currentChild);
            parent.addChild(currentChildAsXMLElement);
        }
    }

    private void processChildrenForRoot(final List children) {
        for (Iterator childIter = children.iterator(); childIter.hasNext();) {
            final Element currentChild = (Element) childIter.next();
            final XMLElement currentChildAsXMLElement = domElementToXMLElement(currentChild);
            xmlElementInParsedFile.add(currentChildAsXMLElement);
        }
    }

    /**
     * Copies the file line by line, removing one standalone="yes" per line, so <?xml version="1.0"
     * standalone="yes"?> becomes <?xml version="1.0" ?>. Each line is written with "\n" whatever
     * the source line ending was. Any IOException is rethrown naming the original file.
     */
    protected File createModifiedXmlFile(final File xmlFile, final String originalXmlFile) throws IOException {
        File tempXmlFile = null;
        try {
            final String tmpDirPath = getTempDirPath();
            final File tmpDir = new File(tmpDirPath);
            // The directory is never created here, so it must already exist.
            if (!tmpDir.exists()) {
                throw new IOException("Could not find temporary directory: " + tmpDirPath);
            }

            // The copy is registered for deletion when the JVM exits, so it stays on disk while
            // the process runs.
            tempXmlFile = File.createTempFile("modifiedXml", ".xml", tmpDir);

            final BufferedReader reader = new BufferedReader(new FileReader(xmlFile));
            final BufferedWriter writer = new BufferedWriter(new FileWriter(tempXmlFile));
            try {
                tempXmlFile.deleteOnExit();
                String line = null;
                for (line = reader.readLine(); line != null; line = reader.readLine()) {
                    final String standAloneString = "standalone=\"yes\"";
                    // The search runs on a lowercased line, so STANDALONE="YES" also matches; the
                    // index is then applied to the original line.
                    final int standAloneIndex = line.toLowerCase(Locale.getDefault()).indexOf(standAloneString);
                    if (standAloneIndex != -1) {
                        line = line.substring(0, standAloneIndex)
                                + line.substring(standAloneIndex + standAloneString.length());
                    }
                    writer.write(line);
                    writer.write("\n");
                }
            } finally {
                // Runs even when reading fails, so both streams are closed and whatever was
                // written is flushed.
                reader.close();
                writer.flush();
                writer.close();
            }
        } catch (final IOException ex) {
            throw new IOException("Unable to parse file: " + originalXmlFile + "Message: " + ex.getMessage());
        }

        return tempXmlFile;
    }

    private String getTempDirPath() {
        String tempDirPath = TEMP_DIR;

        // The property is compared ignoring case; in that case the path becomes user.home plus
        // "atest" with a trailing separator.
        if ("TRUE".equalsIgnoreCase(System.getProperty("UNIT_TEST"))) {
            tempDirPath = System.getProperty("user.home") + File.separator + "atest";

            if (!tempDirPath.endsWith(File.separator)) {
                tempDirPath = tempDirPath + File.separator;
            }
        }
        return tempDirPath;
    }

    /**
     * This method closes the parser.
     */
    @Override
    public void close() {
        // getXMLelements hands out this same list, so any caller still holding it sees it emptied.
        xmlElementInParsedFile.clear();
        isClosed = true;
    }
}

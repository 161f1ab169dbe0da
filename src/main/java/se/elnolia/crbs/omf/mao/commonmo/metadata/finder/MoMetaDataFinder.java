/*
 * Builds an in-memory copy of the model from one parsed MOM file, then answers lookups by MO type,
 * attribute name and struct name. The constructor makes two passes over the top-level elements:
 * the first turns each struct element into a StructMetaData, the second turns each mo element into
 * an MoMetaData plus an ordered map of AttributeMetaData. Members and attributes both get their
 * type from readDataType. A missing required XML attribute or an unknown type ends construction
 * with an IOException, and the maps are written only during construction.
 */
package se.elnolia.crbs.omf.mao.commonmo.metadata.finder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.MoMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.StructMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.AttributeDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.BooleanDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.EnumDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.IntegerDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.LongDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.MoRefType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.SeqDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StringDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StructRefType;
import se.elnolia.crbs.omf.mao.xml.Parser;
import se.elnolia.crbs.omf.mao.xml.ParserFactory;
import se.elnolia.crbs.omf.mao.xml.XMLElement;

/**
 * The model: the MO types, their attributes and the structs, read from the MOM file when the
 * finder is created (through {@link MoMetaDataFinderFactory}).
 */
public class MoMetaDataFinder {

    private static final AbstractLogger logger = LoggingService.getLogger(MoMetaDataFinder.class.getName());
    /**
     * Name of the attribute that readMo adds to every MO type that does not declare it.
     */
    private static final String RESERVED_BY = "reservedBy";
    private static final String NAME = "name";
    private static final String TRUE = "true";

    /**
     * LinkedHashMap keeps file order, which getMoTypes returns; a name declared twice keeps its
     * first position but takes the later definition.
     */
    private final Map structMap = new LinkedHashMap();
    private final Map moDataMap = new LinkedHashMap();
    /**
     * Keyed by MO type, with the same keys as moDataMap; each value maps attribute name to
     * AttributeMetaData in file order.
     */
    private final Map moAttributesMap = new HashMap();

    /**
     * @throws IOException
     *             if the file cannot be parsed or does not describe a valid model
     */
    MoMetaDataFinder(final MoMetaDataNames names) throws IOException {
        logger.traceEnter(getClass(), "MoMetaDataFinder() - " + names);
        final Parser parser = ParserFactory.createParser(names.getFileName(), names.getDirectory());
        try {
            // Structs are read first, so members and attributes may name a struct declared later.
            for (Iterator iter = parser.getXMLelements().iterator(); iter.hasNext();) {
                final XMLElement element = (XMLElement) iter.next();
                if ("struct".equals(element.getName())) {
                    readStruct(element);
                }
            }
            for (Iterator iter = parser.getXMLelements().iterator(); iter.hasNext();) {
                final XMLElement element = (XMLElement) iter.next();
                if ("mo".equals(element.getName())) {
                    readMo(element);
                }
            }
        } finally {
            // In finally, so the parser is closed even when a read throws partway through.
            parser.close();
        }
        logger.traceReturn(getClass(), "MoMetaDataFinder() - " + moDataMap.size() + " MO types");
    }

    private void readStruct(final XMLElement element) throws IOException {
        final String structName = required(element, NAME, "struct");
        final Map members = new LinkedHashMap();
        for (Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
            final XMLElement child = (XMLElement) iter.next();
            if ("member".equals(child.getName())) {
                // A member with no name ends the whole construction; a repeated member name keeps
                // one entry, holding the last type read.
                final String memberName = required(child, NAME, "member of struct " + structName);
                members.put(memberName, readDataType(child, memberName));
            }
        }
        structMap.put(structName, new StructMetaData(members));
    }

    private void readMo(final XMLElement element) throws IOException {
        final String moType = required(element, NAME, "mo");
        final Map attributes = new LinkedHashMap();
        final Map alarms = new HashMap();
        // Stays null unless the element has a replacedBy child; with several such children, the
        // last one wins.
        Struct replacedBy = null;
        for (Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
            final XMLElement child = (XMLElement) iter.next();
            if ("attribute".equals(child.getName())) {
                final AttributeMetaData attribute = readAttribute(child, moType);
                attributes.put(attribute.getName(), attribute);
            } else if ("alarm".equals(child.getName())) {
                // The classification may be absent and is then stored as null, which
                // getAlarmClassification returns just as it does for an unknown id.
                alarms.put(required(child, "id", "alarm of " + moType), child.getAttribute("classification"));
            } else if ("replacedBy".equals(child.getName())) {
                replacedBy = new StructImpl(new String[] {"moName"},
                        new Object[] {required(child, "moName", "replacedBy of " + moType)});
            }
        }
        // Unless the model declares its own, every MO type gets reservedBy: a read-only, locally
        // stored sequence of MO references with no default. It is put after the declared
        // attributes, so it comes last in the map's order.
        if (!attributes.containsKey(RESERVED_BY)) {
            attributes.put(RESERVED_BY, new AttributeMetaData(RESERVED_BY,
                    new SeqDataType(RESERVED_BY, new MoRefType(RESERVED_BY)), null, true, false, true, false, false, null));
        }
        // A missing swRevision or froType becomes 0, while text that is present but not numeric
        // throws NumberFormatException, which is not an IOException. service and class may be
        // null.
        moDataMap.put(moType, new MoMetaData(intValue(element, "swRevision"), element.getAttribute("service"),
                intValue(element, "froType"), element.getAttribute("class"), alarms, replacedBy));
        moAttributesMap.put(moType, attributes);
    }

    private AttributeMetaData readAttribute(final XMLElement element, final String moType) throws IOException {
        final String name = required(element, NAME, "attribute of " + moType);
        final AttributeDataType data = readDataType(element, name);
        Struct replacedBy = null;
        for (Iterator iter = element.getChildren().iterator(); iter.hasNext();) {
            final XMLElement child = (XMLElement) iter.next();
            if ("replacedBy".equals(child.getName())) {
                replacedBy = new StructImpl(new String[] {"attributeName"},
                        new Object[] {required(child, "attributeName", "replacedBy of " + moType + "." + name)});
            }
        }
        // Each flag is true only for the exact text "true". The default text is converted
        // according to data, so default "5" becomes Integer 5 on an integer attribute but stays
        // the String "5" on a string attribute.
        return new AttributeMetaData(name, data, replacedBy, flag(element, "readOnly"), flag(element, "mandatory"),
                flag(element, "localStored"), flag(element, "requiredRemotelyAtCreate"),
                flag(element, "noNotification"), defaultValue(element.getAttribute("default"), data));
    }

    private static AttributeDataType readDataType(final XMLElement element, final String name) throws IOException {
        // name is the member or attribute name, used only to build the data type and the error
        // text; the element's own type name is not used.
        final String type = required(element, "type", name);
        AttributeDataType data;
        if ("string".equals(type)) {
            data = new StringDataType(name);
        } else if ("integer".equals(type)) {
            data = new IntegerDataType(name);
        } else if ("long".equals(type)) {
            data = new LongDataType(name);
        } else if ("boolean".equals(type)) {
            data = new BooleanDataType(name);
        } else if ("enum".equals(type)) {
            data = new EnumDataType(name);
        } else if ("moRef".equals(type)) {
            data = new MoRefType(name);
        } else if ("struct".equals(type)) {
            // Only the struct's name is stored; it is not looked up in structMap at this point.
            data = new StructRefType(name, required(element, "struct", name));
        } else {
            throw new IOException("Unknown type " + type + " of " + name);
        }
        // seq wraps the element type, for struct members as well, so type integer with seq="true"
        // gives a SeqDataType around an IntegerDataType.
        if (flag(element, "seq")) {
            data = new SeqDataType(name, data);
        }
        return data;
    }

    private static Object defaultValue(final String text, final AttributeDataType data) {
        if (text == null) {
            return null;
        }
        // Enum defaults are stored as Integer, like integer defaults, and text that does not parse
        // throws NumberFormatException. Boolean.valueOf gives true only for "true" in any letter
        // case and false for all other text.
        if (data instanceof IntegerDataType || data instanceof EnumDataType) {
            return Integer.valueOf(text);
        } else if (data instanceof LongDataType) {
            return Long.valueOf(text);
        } else if (data instanceof BooleanDataType) {
            return Boolean.valueOf(text);
        }
        // Strings, MO references, struct references and sequences keep the raw text.
        return text;
    }

    private static String required(final XMLElement element, final String attribute, final String what)
            throws IOException {
        final String value = element.getAttribute(attribute);
        // Only a null from getAttribute is rejected. The message names the missing XML attribute
        // and its owner, for example "No type given for userLabel".
        if (value == null) {
            throw new IOException("No " + attribute + " given for " + what);
        }
        return value;
    }

    private static boolean flag(final XMLElement element, final String attribute) {
        return TRUE.equals(element.getAttribute(attribute));
    }

    private static int intValue(final XMLElement element, final String attribute) {
        final String text = element.getAttribute(attribute);
        return text == null ? 0 : Integer.parseInt(text);
    }

    /**
     * @return the MO type, null when the model has no such type
     */
    public MoMetaData getMoData(final String moType) {
        return (MoMetaData) moDataMap.get(moType);
    }

    /**
     * @return attribute name to AttributeMetaData in model order, reservedBy included; null when the
     *         model has no such MO type
     */
    public Map getMoAttributes(final String moType) {
        return (Map) moAttributesMap.get(moType);
    }

    /**
     * @return the attribute, null when the MO type has no such attribute
     */
    public AttributeMetaData getMoAttributes(final String moType, final String attributeName) {
        final Map attributes = getMoAttributes(moType);
        // An unknown MO type and an unknown attribute both give null, so the caller cannot tell
        // them apart.
        return attributes == null ? null : (AttributeMetaData) attributes.get(attributeName);
    }

    /**
     * @return struct name to StructMetaData
     */
    public Map getStructmap() {
        // The map itself is returned, not a copy, so a change made by a caller shows in every
        // later lookup.
        return structMap;
    }

    /**
     * @return the MO types in model order
     */
    public String[] getMoTypes() {
        // A new array on each call, with the types in the file order of their first appearance.
        return (String[]) moDataMap.keySet().toArray(new String[0]);
    }
}

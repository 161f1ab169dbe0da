package se.elnolia.crbs.omf.mao.xml;

/**
 * Xml constants class. Keeps track of all the constants used to parse xml files in the system.
 * 
 */
public final class XmlConstants {
    public static final String LDN_XML_ATTRIBUTE_NAME = "ldn";
    /**
     * Shares the value "name" with ACTION_XML_ATTRIBUTE_NAME, so both attributes are read under
     * the same XML key.
     */
    public static final String ATTRIBUTE_XML_ATTRIBUTE_NAME = "name";
    /**
     * Shares "value" with ACTION_VALUE_XML_ATTRIBUTE_NAME; the datatype constants likewise share
     * "datatype".
     */
    public static final String ATTRIBUTE_VALUE_XML_ATTRIBUTE_NAME = "value";
    public static final String ATTRIBUTE_TYPE_XML_ATTRIBUTE_NAME = "datatype";
    public static final String TAG_UPDATE_CLASS_XML_NAME = "updateValueClassName";
    public static final String TAG_PARAMETERS_XML_NAME = "parameters";
    public static final String TAG_M0_XML_NAME = "mo";
    public static final String ACTION_XML_ATTRIBUTE_NAME = "name";
    public static final String ACTION_VALUE_XML_ATTRIBUTE_NAME = "value";
    public static final String ACTION_TYPE_XML_ATTRIBUTE_NAME = "datatype";
    public static final String STRING_TYPE = "string";
    public static final String SEQ_STRING_TYPE = "stringSeq";
    public static final String MOREF_SEQ_TYPE = "moRefSeq";
    public static final String MOREF_TYPE = "moRef";
    public static final String BOOLEAN_TYPE = "boolean";
    public static final String ENUMREF_TYPE = "enumRef";
    public static final String LONG_TYPE = "long";
    public static final String STRUCT_TYPE = "struct";

    /**
     * An empty constructor. To prevent the class from being instantiated.
     */
    private XmlConstants() {
    }
}

/*
 * Tests that MoMetaDataFinder reads an MO model file. It checks attribute types in file order,
 * struct members resolved through the finder, and MO-level values and replacements. It also checks
 * attribute flags and defaults, null for unknown names, and IOException for invalid or absent
 * model files.
 */
package se.elnolia.crbs.omf.mao.commonmo.metadata.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.MoMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.AttributeDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StructRefType;

/** The model of src/test/resources/xml/types_mom.xml (its struct comes after the MOs). */
public class MoMetaDataFinderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gets the finder under key TYPES_MOM for the model file in the test resources; being static,
     * it needs no test instance.
     */
    public static MoMetaDataFinder finder() throws IOException {
        return MoMetaDataFinderFactory.getFinderInstance("TYPES_MOM",
                new MoMetaDataNames("src/test/resources/xml", "types_mom.xml"));
    }

    @Test
    public void readsTypesInFileOrder() throws Exception {
        MoMetaDataFinder finder = finder();
        StringBuilder types = new StringBuilder();
        for (Iterator it = finder.getMoAttributes("Box").values().iterator(); it.hasNext();) {
            types.append(' ').append(type(((AttributeMetaData) it.next()).getData()));
        }
        // Enums read as Integer, MO references as ManagedObject and struct references as struct;
        // sequences add [].
        assertEquals(" BoxId:String s:String i:Integer l:Long b:Boolean e:Integer m:ManagedObject p:struct"
                + " ss:String[] is:Integer[] ls:Long[] bs:Boolean[] es:Integer[] ms:ManagedObject[] ps:struct[]"
                + " old:Integer pmHits:Integer reservedBy:ManagedObject[]", types.toString());
        StructRefType pair = (StructRefType) finder.getMoAttributes("Box", "p").getData();
        StringBuilder members = new StringBuilder();
        // The members of struct p are looked up through the finder that read the model.
        for (AttributeDataType member : pair.getStructMembers(finder)) {
            members.append(' ').append(type(member));
        }
        assertEquals(" key:String nums:Long[] ref:ManagedObject", members.toString());
        try {
            // A struct name absent from the model gives IOException.
            new StructRefType("x", "Nope").getStructMembers(finder);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void readsFlagsDefaultsAndReplacements() throws Exception {
        MoMetaDataFinder finder = finder();
        MoMetaData box = finder.getMoData("Box");
        // Box's software revision, service name and getFroType value are read; with no replacement
        // or specialised class, those two are null.
        assertEquals("4 BoxService 11 null null", box.getSwRevision() + " " + box.getServiceName() + " "
                + box.getFroType() + " " + box.getReplacedBy() + " " + box.getSpecialisedClassName());
        // OldBox names its replacement through a value keyed moName.
        assertEquals("Box", finder.getMoData("OldBox").getReplacedBy().getValue("moName"));
        assertEquals("[Box, OldBox]", Arrays.toString(finder.getMoTypes()));
        StringBuilder flags = new StringBuilder();
        for (Iterator it = finder.getMoAttributes("Box").values().iterator(); it.hasNext();) {
            AttributeMetaData a = (AttributeMetaData) it.next();
            // Letters: R read-only, M mandatory, L locally stored, Q required remotely at create,
            // N no notification, P PM attribute, and >name for the replacing attribute.
            flags.append(' ').append(a.getName()).append(a.isReadOnly() ? "R" : "").append(a.isMandatory() ? "M" : "")
                    .append(a.isLocalStored() ? "L" : "").append(a.isRequiredRemotelyAtCreate() ? "Q" : "")
                    .append(a.isNoNotification() ? "N" : "").append(a.isPmAttribute() ? "P" : "")
                    .append(a.getReplacedBy() == null ? "" : ">" + a.getReplacedBy().getValue("attributeName"));
        }
        // So BoxId is read-only and locally stored, i is mandatory, and old is replaced by i.
        assertEquals(" BoxIdRL s iM l bN eQ m p ss is ls bs es ms ps old>i pmHitsRP reservedByRL", flags.toString());
        Object[] defaults = new Object[6];
        for (int i = 0; i < defaults.length; i++) {
            // One letter per pass picks the attributes s, i, l, b, e and m in turn.
            defaults[i] = finder.getMoAttributes("Box", "silbem".substring(i, i + 1)).getDefaultValue();
        }
        // Defaults come typed: String, Integer, Long, Boolean, the enum e as Integer 2, and none
        // for the MO reference m.
        assertEquals(Arrays.asList("x", 7, 8L, true, 2, null), Arrays.asList(defaults));
        assertEquals("reservedBy:ManagedObject[]", type(finder.getMoAttributes("OldBox", "reservedBy").getData()));
        // Unknown attribute or MO names give null rather than an exception.
        assertNull(finder.getMoAttributes("Box", "nope"));
        assertNull(finder.getMoAttributes("Nope", "s"));
    }

    private static String type(AttributeDataType data) {
        return data.getAttributeName() + ":" + data.getJavaReturnType();
    }

    @Test
    public void rejectsInvalidModel() throws Exception {
        // Four bad inputs: an unknown type, an alarm without id, an unclosed document, and no file
        // at all.
        String[] bad = {"<mom><mo name='X'><attribute name='a' type='float'/></mo></mom>",
            "<mom><mo name='X'><alarm classification='PRIMARY'/></mo></mom>", "<mom><mo name='X'>", null};
        String[] messages = {"Unknown type float of a", "No id given for alarm of X",
            "XML document structures must start and end within the same entity.",
            "Cannot find " + new File(tmp.getRoot(), "3.xml").getPath() + " for 3.xml"};
        for (int i = 0; i < bad.length; i++) {
            // The null case writes no file, so the resolver reports that 3.xml cannot be found in
            // the folder.
            if (bad[i] != null) {
                FileWriter out = new FileWriter(new File(tmp.getRoot(), i + ".xml"));
                out.write(bad[i]);
                out.close();
            }
            try {
                MoMetaDataFinderFactory.getFinderInstance("BAD" + i,
                        new MoMetaDataNames(tmp.getRoot().getPath(), i + ".xml"));
                fail(String.valueOf(bad[i]));
            } catch (IOException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().endsWith(messages[i]));
            }
        }
    }
}

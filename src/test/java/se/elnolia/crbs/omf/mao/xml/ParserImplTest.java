/*
 * Checks parsing of files in a folder through ParserFactory.createParser: the elements read,
 * closing, and validation against an XSD or a DTD. A failed validation surfaces as an IOException
 * from createParser itself. Files go into a JUnit temporary folder that is removed after each
 * test.
 */
package se.elnolia.crbs.omf.mao.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Parsing through ParserFactory, with and without validation. */
public class ParserImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text with the platform's default charset and returns the file's full path, which
     * the validating tests pass as the schema.
     */
    private String write(String name, String text) throws IOException {
        FileWriter out = new FileWriter(new File(tmp.getRoot(), name));
        out.write(text);
        out.close();
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void givesRootChildrenUntilClosed() throws Exception {
        // getXMLelements gives the root's children a and c, not r itself; b is reached through a's
        // children, and t is a's text.
        write("doc.xml", "<r><a x=\"1\" y=\"2\">t<b z=\"3\"/></a><c/></r>");
        Parser parser = ParserFactory.createParser("doc.xml", tmp.getRoot().getPath());
        List elements = parser.getXMLelements();
        XMLElement a = (XMLElement) elements.get(0);
        XMLElement b = (XMLElement) a.getChildren().get(0);
        assertEquals(2, elements.size());
        assertEquals("a 1 2 c", a.getName() + " " + a.getAttribute("x") + " " + a.getAttribute("y") + " "
                + ((XMLElement) elements.get(1)).getName());
        assertEquals("t 3 b", a.getText() + " " + b.getAttribute("z") + " " + b.getName());
        parser.close();
        // After close, reading the elements again throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> parser.getXMLelements());
    }

    @Test
    public void validatesAgainstXsd() throws Exception {
        String dir = tmp.getRoot().getPath();
        String xsd = write("s.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"r\">"
                + "<xs:complexType><xs:sequence><xs:element name=\"a\" type=\"xs:int\" maxOccurs=\"9\"/>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
        write("good.xml", "<r><a>1</a><a>2</a></r>");
        write("bad.xml", "<r><a>x</a></r>");
        assertEquals(2, ParserFactory.createParser("good.xml", dir, xsd).getXMLelements().size());
        // x is not an xs:int, so bad.xml fails validation.
        assertThrows(IOException.class, () -> ParserFactory.createParser("bad.xml", dir, xsd));
    }

    @Test
    public void validatesAgainstDtdInCopy() throws Exception {
        String dir = tmp.getRoot().getPath();
        String dtd = write("d.dtd", "<!ELEMENT r (a*)><!ELEMENT a (#PCDATA)>");
        write("good.xml",
                "<?xml version=\"1.0\" standalone=\"yes\"?><!DOCTYPE r SYSTEM \"other.dtd\">\n<r>\n<a>1</a>\n</r>");
        // bad.xml uses element b, which the DTD does not declare.
        write("bad.xml", "<!DOCTYPE r SYSTEM \"d.dtd\"><r><b/></r>");
        String home = System.getProperty("user.home");
        File newHome = tmp.newFolder("home");
        // user.home points to a fresh folder and UNIT_TEST is set. The first parse then fails with
        // IOException until an atest folder exists in that home. good.xml passes with d.dtd given,
        // although its DOCTYPE names other.dtd.
        System.setProperty("user.home", newHome.getPath());
        System.setProperty("UNIT_TEST", "true");
        try {
            assertThrows(IOException.class, () -> ParserFactory.createParser("good.xml", dir, dtd));
            new File(newHome, "atest").mkdir();
            assertEquals(1, ParserFactory.createParser("good.xml", dir, dtd).getXMLelements().size());
            assertThrows(IOException.class, () -> ParserFactory.createParser("bad.xml", dir, dtd));
        } finally {
            System.clearProperty("UNIT_TEST");
            System.setProperty("user.home", home);
        }
    }
}

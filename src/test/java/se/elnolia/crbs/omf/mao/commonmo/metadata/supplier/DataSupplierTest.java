/*
 * Checks the data supplier that completes attribute lists against the test model. At create, it
 * keeps the given values in their order, puts the identity into the naming attribute, and appends
 * model defaults. At set, it adds the struct members a changed value lacks from the stored value.
 * Both tests build their input by hand and use the model finder that the finder test exposes.
 */
package se.elnolia.crbs.omf.mao.commonmo.metadata.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.commonmo.StringHolder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinderTest;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

/** Completion from the model of src/test/resources/xml/types_mom.xml. */
public class DataSupplierTest {

    @Test
    public void suppliesNamingAndDefaultsAtCreate() throws Exception {
        AttrListImpl given = new AttrListImpl(new MoRepositoryWrapper());
        given.addAttribute("s", "given");
        given.addAttribute("old", Integer.valueOf(3));
        // BoxId is given as client, yet the expected output has 9, the identity held by the
        // StringHolder, so the supplied naming value replaces the given one.
        given.addAttribute("BoxId", "client");
        AttrList all = new DataSupplier("Box", MoMetaDataFinderTest.finder()).supplyDataAtCreate(null, given, null,
                new StringHolder("9"), null, new MoRepositoryWrapper());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < all.size(); i++) {
            Object v = all.getValue(i);
            // An array prints as its length, so the expected string can show each empty default's
            // element type through its class name; a null value prints only as null.
            text.append(' ').append(all.getName(i)).append('=').append(v == null ? "null"
                    : (v.getClass().isArray() ? "" + ((Object[]) v).length : v) + ":" + v.getClass().getSimpleName());
        }
        // Given attributes stay first and in order, and the supplied ones follow: scalar defaults
        // from the model, null where there is none, and empty arrays typed by the model.
        assertEquals(" s=given:String old=3:Integer BoxId=9:String l=8:Long b=true:Boolean e=2:Integer m=null p=null"
                + " ss=0:String[] is=0:Integer[] ls=0:Long[] bs=0:Boolean[] es=0:Integer[] ms=0:ManagedObject[]"
                + " ps=0:Struct[] reservedBy=0:ManagedObject[]", text.toString());
    }

    @Test
    public void completesStructsFromStoredValue() throws Exception {
        DataSupplier supplier = new DataSupplier("Box", MoMetaDataFinderTest.finder());
        Struct changed = struct("n", null);
        Struct[] stored = {struct("a", "1"), struct("b", "2")};
        // The changed struct keeps its key n and gets the missing nums from the stored struct a.
        assertEquals("{key=n;nums=1}", supplier.supplyStructDataAtSet(changed, stored[0], null, null).toString());
        Object[] all = (Object[]) supplier.supplyStructDataAtSet(new Struct[] {changed, changed, changed}, stored,
                null, null);
        // Array elements pair with stored elements by index; the third has no stored counterpart
        // and stays as given.
        assertEquals("[{key=n;nums=1}, {key=n;nums=2}, {key=n}]", Arrays.toString(all));
        // With no stored value the same struct instance comes back.
        assertSame(changed, supplier.supplyStructDataAtSet(changed, null, null, null));
    }

    /**
     * When nums is null, the member is left out entirely rather than stored as null, so completion
     * sees it as missing.
     */
    private static Struct struct(String key, String nums) {
        return nums == null ? new StructImpl(new String[] {"key"}, new Object[] {key})
                : new StructImpl(new String[] {"key", "nums"}, new Object[] {key, nums});
    }
}

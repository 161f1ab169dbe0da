/*
 * Checks that an MO given productData registers a CrbsHardwareProductData in the
 * ProductRepository, that later read-only sets of productData reach it, and that deleting the MO
 * unregisters it. Production dates are read back in yyyyMMdd form.
 */
package se.elnolia.crbs.omf.mao.pi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.cello.productinventory.ProductRepository;
import se.elnolia.crbs.omf.mao.genericmo.GenericMao;
import se.elnolia.crbs.omf.mao.genericmo.MaoTestSupport;

/** The hardware product data an MO with productData registers. */
public class HardwareProductDataTest extends MaoTestSupport {

    private static StructImpl productData(String serial, String date) {
        return new StructImpl(new String[] { "productName", "productNumber", "productRevision", "serialNumber",
            "productionDate" }, new Object[] { "Unit X", "PN 1", "B", serial, date });
    }

    /**
     * Takes the last entry of the registered list, so it relies on the MO created just before
     * being the most recent registration.
     */
    private CrbsHardwareProductData lastRegistered() {
        List hw = ProductRepository.instance().getRegisteredHw();
        return (CrbsHardwareProductData) hw.get(hw.size() - 1);
    }

    @Test
    public void registeredWithItsProductData() throws Exception {
        // P2405 is a week-of-year date: letter P, year 24, ISO week 05. The expected value is the
        // Monday of that week as yyyyMMdd.
        GenericMao unit = create("Unit", "speed", 1, "productData", productData("S1", "P2405"));
        CrbsHardwareProductData hw = lastRegistered();
        assertEquals("S1", hw.getSerialNumber(coordinator));
        assertEquals("20240129", hw.getProductionDate(coordinator));

        // The struct names only serialNumber; the same registered object then reports the new
        // value.
        unit.setReadOnlyAttribute("productData",
                new StructImpl(new String[] { "serialNumber" }, new Object[] { "S2" }), coordinator);
        assertEquals("S2", hw.getSerialNumber(coordinator));

        unit.delete(coordinator);
        assertFalse(ProductRepository.instance().getRegisteredHw().contains(hw));
    }

    /** The lower layer's product data may leave a field without value. */
    @Test
    public void aFieldWithoutValueReadsAsNull() throws Exception {
        // Board gets its productData after creation, through setReadOnlyAttribute, and it still
        // registers.
        create("Board").setReadOnlyAttribute("productData", productData(null, null), coordinator);
        assertNull(lastRegistered().getSerialNumber(coordinator));
        assertNull(lastRegistered().getProductionDate(coordinator));
    }

    @Test
    public void isoProductionDateIsKept() throws Exception {
        // An eight-digit date is returned as given, not read as a week of year.
        create("Unit", "speed", 1, "productData", productData("S3", "20230115"));
        assertEquals("20230115", lastRegistered().getProductionDate(coordinator));
    }
}

package se.elnolia.crbs.omf.mao.commonmo.validation;

import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinderFactory;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataNames;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

/** The rules of Unit in src/test/resources/test_mom.xml. */
public class MoValidatorImplTest {

    private MoValidator validator;

    @Before
    public void createValidator() throws Exception {
        File mom = new File("src/test/resources/test_mom.xml").getAbsoluteFile();
        validator = new MoValidatorFactory(MoMetaDataFinderFactory.getFinderInstance("MOM_META_DATA",
                new MoMetaDataNames(mom.getParent(), mom.getName()))).createMoValidatorImpl("Unit");
    }

    private static AttrListImpl attrs(String... names) {
        AttrListImpl list = new AttrListImpl(new MoRepositoryWrapper());
        for (int i = 0; i < names.length; i++) {
            list.addAttribute(names[i], Integer.valueOf(1));
        }
        return list;
    }

    @Test
    public void checksGetAndSet() throws Exception {
        validator.verifyAtGet("Unit", "reservedBy");
        assertThrows(NoSuchAttributeException.class, () -> validator.verifyAtGet("Unit", "x"));
        validator.verifyAtSet("label", "a", false, null, null);
        validator.verifyAtSet("operState", 1, true, null, null);
        assertThrows(NoPermissionException.class, () -> validator.verifyAtSet("operState", 1, false, null, null));
        assertThrows(NoSuchAttributeException.class, () -> validator.verifyAtSet("x", 1, true, null, null));
    }

    @Test
    public void checksCreate() throws Exception {
        validator.verifyAtCreate(null, attrs("speed", "transparent_data"), false, null);
        validator.verifyAtCreate(null, attrs("oldSpeed", "label"), false, null);
        assertThrows(NoSuchAttributeException.class,
                () -> validator.verifyAtCreate(null, attrs("speed", "x"), false, null));
        assertThrows(ProcessingFailureException.class,
                () -> validator.verifyAtCreate(null, attrs("label", "weight"), false, null));
    }
}

package se.elnolia.crbs.omf.mao.commonmo.validation;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;

/**
 * Checks operations on the MOs of one type against the model.
 */
public interface MoValidator {

    /**
     * @throws NoSuchAttributeException
     *             if the MO type has no such attribute
     */
    void verifyAtGet(String moType, String attributeName) throws NoSuchAttributeException;

    /**
     * @throws NoSuchAttributeException
     *             if the MO type has no such attribute
     * @throws se.elnolia.cello.moframework.NoPermissionException
     *             if the attribute is read-only and the set is not a system write
     */
    void verifyAtSet(String attributeName, Object value, boolean isSystemWriteableOnly, GenericManagedObject mo,
            Coordinator coordinator) throws MoAccessException;

    /**
     * @throws NoSuchAttributeException
     *             if a given attribute is not in the model (transparent data aside)
     * @throws se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException
     *             if a mandatory attribute is not given
     */
    void verifyAtCreate(ManagedObject parent, AttrList attributes, boolean isSystemWriteableOnly,
            Coordinator coordinator) throws MoAccessException;
}

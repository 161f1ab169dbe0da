/*
 * Checks get, set and create requests for one MO type against the model metadata held by the
 * finder, and throws a model-framework exception when a request breaks the model. A get only needs
 * the attribute to exist. A set also rejects a read-only attribute unless the write is a system
 * write. A create first rejects unknown names, then requires every mandatory attribute, counting
 * one as given when a given deprecated attribute names it as its replacement.
 */
package se.elnolia.crbs.omf.mao.commonmo.validation;

import java.util.Iterator;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NoPermissionException;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.commonmo.Definitions;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.metadata.AttributeMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;

/**
 * Checks operations on the MOs of one type against the model.
 */
class MoValidatorImpl implements MoValidator {

    private final String moType;
    private final MoMetaDataFinder finder;

    MoValidatorImpl(final String moType, final MoMetaDataFinder finder) {
        this.moType = moType;
        this.finder = finder;
    }

    @Override
    public void verifyAtGet(final String type, final String attributeName) throws NoSuchAttributeException {
        // The lookup uses the type passed by the caller, not the validator's own moType, so any
        // type can be checked here.
        if (finder.getMoAttributes(type, attributeName) == null) {
            throw new NoSuchAttributeException(attributeName, type);
        }
    }

    @Override
    public void verifyAtSet(final String attributeName, final Object value, final boolean isSystemWriteableOnly,
            final GenericManagedObject mo, final Coordinator coordinator) throws MoAccessException {
        final AttributeMetaData attribute = finder.getMoAttributes(moType, attributeName);
        if (attribute == null) {
            throw new NoSuchAttributeException(attributeName, moType);
        }
        // Only a system write may change a read-only attribute; any other set of one fails here.
        if (attribute.isReadOnly() && !isSystemWriteableOnly) {
            throw new NoPermissionException("Attribute " + attributeName + " of " + moType + " is read-only");
        }
    }

    /**
     * A deprecated attribute given gives the attribute that replaces it.
     */
    @Override
    public void verifyAtCreate(final ManagedObject parent, final AttrList attributes,
            final boolean isSystemWriteableOnly, final Coordinator coordinator) throws MoAccessException {
        // First pass: every given name must exist for this type unless Definitions classes it as
        // transparent data, so an unknown name fails before any mandatory check runs.
        for (int i = 0; i < attributes.size(); i++) {
            final String name = attributes.getName(i);
            if (!Definitions.isTransparentData(name) && finder.getMoAttributes(moType, name) == null) {
                throw new NoSuchAttributeException(name, moType);
            }
        }
        // Second pass walks every model attribute of the type; a mandatory one that isGiven
        // rejects fails the whole create.
        for (Iterator iter = finder.getMoAttributes(moType).values().iterator(); iter.hasNext();) {
            final AttributeMetaData attribute = (AttributeMetaData) iter.next();
            if (attribute.isMandatory() && !isGiven(attribute.getName(), attributes)) {
                throw new ProcessingFailureException("Mandatory attribute " + attribute.getName()
                        + " missing when creating " + moType);
            }
        }
    }

    /**
     * True if the list holds the name itself, or if some given attribute's replacedBy struct has
     * that name as attributeName. Example: given attribute A whose replacedBy attributeName is B,
     * with B mandatory, isGiven for B returns true from the loop.
     */
    private boolean isGiven(final String name, final AttrList attributes) throws MoAccessException {
        if (attributes.indexOf(name) != -1) {
            return true;
        }
        for (int i = 0; i < attributes.size(); i++) {
            final AttributeMetaData given = finder.getMoAttributes(moType, attributes.getName(i));
            if (given != null && given.getReplacedBy() != null
                    && name.equals(given.getReplacedBy().getValue("attributeName"))) {
                return true;
            }
        }
        return false;
    }
}

/*
 * A subclass of GenericMao that the test MOM names as the class for SpecialUnit, so the factory
 * test can check which class is built and recovered.
 */
package se.elnolia.crbs.omf.mao.genericmo;

import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

/** The specialised MAO class the test MOM names for SpecialUnit. */
public class SpecialUnitMao extends GenericMao {

    public SpecialUnitMao(ManagedObject parent, AttrList attributes, String identity, String moType,
            GenericMaoContext context, Coordinator coordinator, InitialMaoContext initialMaoContext)
            throws MoAccessException {
        // The create constructor passes a fixed 1 in the position where the direct constructions
        // in other tests pass 3.
        super(parent, attributes, identity, moType, context, Integer.valueOf(1), coordinator, initialMaoContext);
    }

    /**
     * The second constructor takes stored MO data instead of a parent and attributes, which is the
     * form used when an MO is recovered.
     */
    public SpecialUnitMao(MoDataWrapper data, String moType, GenericMaoContext context,
            InitialMaoContext initialMaoContext) throws MoAccessException {
        super(data, moType, context, initialMaoContext);
    }
}

// Stand-in for the host software management's load module MO class.
package se.elnolia.cello.swmanagement;

import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.ManagedObjectBase;
import se.elnolia.cello.moframework.MoNameAlreadyTakenException;
import se.elnolia.cello.transaction.Coordinator;

public abstract class LoadModuleMoImpl extends ManagedObjectBase {
    public LoadModuleMoImpl(ManagedObject parent, String identity, Coordinator coordinator, InitialMaoContext context)
            throws MoNameAlreadyTakenException {
        super(parent, "LoadModule", identity, coordinator, context);
    }
}

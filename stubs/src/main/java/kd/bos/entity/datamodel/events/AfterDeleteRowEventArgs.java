// Stand-in for the platform's event after rows are deleted from an entry (the data model raises it).
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AfterDeleteRowEventArgs {

    private final DynamicProperty entryProp;

    public AfterDeleteRowEventArgs(DynamicProperty entryProp) {
        this.entryProp = entryProp;
    }

    public DynamicProperty getEntryProp() {
        return entryProp;
    }
}

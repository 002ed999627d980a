// Stand-in for the platform's event after rows are added to an entry (the data model raises it).
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AfterAddRowEventArgs {

    private final DynamicProperty entryProp;

    public AfterAddRowEventArgs(DynamicProperty entryProp) {
        this.entryProp = entryProp;
    }

    public DynamicProperty getEntryProp() {
        return entryProp;
    }
}

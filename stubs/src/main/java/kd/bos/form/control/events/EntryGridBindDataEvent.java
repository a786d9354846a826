// Stand-in for the host platform: an entry grid about to show its rows.
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGridBindDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient DynamicObjectCollection data;

    public EntryGridBindDataEvent(Object source, DynamicObjectCollection data) {
        super(source);
        this.data = data;
    }

    public DynamicObjectCollection getData() {
        return data;
    }
}

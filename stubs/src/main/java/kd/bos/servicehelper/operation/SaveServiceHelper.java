// Stand-in for the host platform: stores data entities without running an operation.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            ids[i] = DataStore.get().save(objs[i]).getPkValue();
        }
        return ids;
    }

    /** Writes the set properties of the object over the stored one with the same key. */
    public static void update(DynamicObject obj) {
        DynamicObject stored = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(obj.getPkValue(),
                obj.getDataEntityType().getName());
        if (stored == null) {
            DataStore.get().save(obj);
            return;
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (obj.isAssigned(p)) {
                stored.set(p.getName(), p.getValueFast(obj));
            }
        }
        DataStore.get().save(stored);
    }
}

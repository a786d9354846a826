// Stand-in for the host platform: turns a data set into data entities.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class ORMUtil {
    /** One object per remaining row, with one property per column. */
    public static DynamicObjectCollection toDynamicObjectCollection(DataSet dataSet, String entityName) {
        DynamicObjectType type = DataStore.rowType(entityName, dataSet.getColumns());
        DynamicObjectCollection coll = new DynamicObjectCollection(type, null);
        for (Row row : dataSet) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < dataSet.getColumns().size(); i++) {
                obj.set(i, row.get(i));
            }
            coll.add(obj);
        }
        return coll;
    }
}

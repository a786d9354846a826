// Stand-in for the host platform: copies the values of one data entity onto another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {
    /** Copies every property the target also has; entry rows are copied into new rows; with copyPk the keys too. */
    public static void copy(DynamicObject source, DynamicObject target, boolean copyPk) {
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            if (!target.containsProperty(p.getName())) {
                continue;
            }
            if (!copyPk && p == source.getDataEntityType().getPrimaryKey()) {
                continue;
            }
            Object v = p.getValueFast(source);
            if (p instanceof ICollectionProperty && v instanceof DynamicObjectCollection) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(p.getName());
                targetRows.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject copy = new DynamicObject(targetRows.getDynamicObjectType() == null
                            ? row.getDataEntityType() : targetRows.getDynamicObjectType());
                    copy(row, copy, copyPk);
                    targetRows.add(copy);
                }
            } else {
                target.set(p.getName(), v);
            }
        }
    }
}

// Stand-in for the host platform: whole data entities loaded from and created for the data store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        MainEntityType type = DataStore.type(entityName);
        for (String path : selectProperties == null ? new String[0] : selectProperties.trim().split("\\s*,\\s*")) {
            // A field of an entry may be named without its entry.
            if (!path.isEmpty() && !"*".equals(path) && !type.getAllFields().containsKey(path) && !type.getAllEntities().containsKey(path)) {
                DataStore.checkPath(type, path);
            }
        }
        return DataStore.get().load(type, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        QFilter filter = new QFilter("id", "in", java.util.Arrays.asList(pks));
        return DataStore.get().load(DataStore.type(type.getName()), new QFilter[] {filter}, null).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> list = DataStore.get().load(DataStore.type(entityName), new QFilter[] {new QFilter("id", "=", pk)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The matching objects by primary key; null filters give every object. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        // This stub queries the data store on every call and keeps no cache, unlike the platform's
        // loadFromCache, which serves the objects from its data cache.
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : load(entityName, selectProperties, filters)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectProperties, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(DataStore.type(entityName));
    }
}

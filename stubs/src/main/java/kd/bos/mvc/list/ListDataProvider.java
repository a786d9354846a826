// Stand-in for the host platform: gives a list its rows: the list's columns of the entity's objects that pass its filters, a page at a time.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityId;
    private List<String> columns = new ArrayList<>();
    private QFilter[] filters = new QFilter[0];
    private String orderBy;

    /** The list shows this entity; no columns set means every plain header field. */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** The rows start..start+limit (limit 0: all); a column the entity has no field for stays empty. */
    public DynamicObjectCollection getData(int start, int limit) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        List<String> names = new ArrayList<>(columns);
        if (names.isEmpty()) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (!(p instanceof ICollectionProperty)) {
                    names.add(p.getName());
                }
            }
        }
        List<String> stored = new ArrayList<>();
        names.stream().filter(n -> type.getAllFields().containsKey(n.split("\\.")[0])).forEach(stored::add);
        DynamicObjectType rowType = DataStore.rowType(entityId, names);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Map<String, Object> values : DataStore.get().queryRows(type, String.join(",", stored), filters, orderBy,
                start, limit, false)) {
            DynamicObject row = new DynamicObject(rowType);
            values.forEach(row::set);
            rows.add(row);
        }
        return rows;
    }
}

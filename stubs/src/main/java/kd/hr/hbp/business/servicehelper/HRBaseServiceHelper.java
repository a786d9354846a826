// Stand-in for the host platform: loading, querying, saving and deleting the data of one entity.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    private MainEntityType type() {
        return DataStore.type(entityName);
    }

    /** A new object with the fields' default values. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    public DynamicObject loadSingle(Object pk) {
        List<DynamicObject> list = DataStore.get().load(type(), new QFilter[] {new QFilter("id", "=", pk)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.get().load(type(), filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return kd.bos.servicehelper.BusinessDataServiceHelper.load(type().getName(), selectFields, filters, orderBy);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] objs = query(selectFields, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = DataStore.get().query(type(), selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.get().query(type(), selectFields, filters, orderBy, -1);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.get().queryDataSet(type(), selectFields, filters, orderBy, 0, -1, false);
    }

    /** Rows start..start+limit of the (header and entry) paths selected. */
    public DataSet queryMultiEntityDataSet(String selectFields, QFilter[] filters, String orderBy, boolean distinct,
            int start, int limit) {
        return DataStore.get().queryDataSet(type(), selectFields, filters, orderBy, start, limit, distinct);
    }

    public int count(String algoKey, QFilter[] filters) {
        return DataStore.get().load(type(), filters, null).size();
    }

    public boolean isExists(QFilter[] filters) {
        return count(entityName, filters) > 0;
    }

    public Object saveOne(DynamicObject obj) {
        return DataStore.get().save(obj);
    }

    public Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            DataStore.get().save(obj);
        }
        return objs;
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            DataStore.get().delete(type(), pk);
        }
    }

    public void deleteOne(Object pk) {
        DataStore.get().delete(type(), pk);
    }
}

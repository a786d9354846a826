// Stand-in for the host platform: a query entity: rows read from its own table, built over a main entity.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryEntityType extends BasedataEntityType {
    private String mainEntityNumber;

    public void setMainEntityNumber(String mainEntityNumber) {
        this.mainEntityNumber = mainEntityNumber;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityNumber == null ? null : EntityMetadataCache.getDataEntityType(mainEntityNumber);
    }

    public List<QuerySelectField> getSelectFields() {
        List<QuerySelectField> fields = new ArrayList<>();
        for (IDataEntityProperty p : getProperties()) {
            fields.add(new QuerySelectField(p.getName()));
        }
        return fields;
    }

    public DataSet getQueryDataSet(String selectFields, QFilter[] filters, String orderBy, boolean distinct,
            int start, int limit) {
        return DataStore.get().queryDataSet(this, selectFields, filters, orderBy, start, limit, distinct);
    }
}

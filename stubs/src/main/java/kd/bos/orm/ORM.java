// Stand-in for the host platform: queries through the ORM.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.get().queryDataSet(DataStore.type(entityName), selectFields, filters, orderBy, 0, -1, false);
    }
}

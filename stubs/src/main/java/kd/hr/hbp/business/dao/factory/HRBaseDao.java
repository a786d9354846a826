// Stand-in for the host platform: data access of one entity.
package kd.hr.hbp.business.dao.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface HRBaseDao {
    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy);
}

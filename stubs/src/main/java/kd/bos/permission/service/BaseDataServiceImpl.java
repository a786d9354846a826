// Stand-in for the host platform: the base-data service: the rows of a controlled base entity that the given organizations use.
package kd.bos.permission.service;

import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BaseDataServiceImpl {
    public QFilter getBaseDataFilter(String entityNum, Long useOrgId) {
        return getBaseDataFilter(entityNum, Collections.singletonList(useOrgId), true);
    }

    /** useOrg in the orgs; each row is stored once here, so removing duplicates changes nothing. */
    public QFilter getBaseDataFilter(String entityNum, List<Long> orgIds, boolean isRemoveDup) {
        String useOrg = BaseDataServiceHelper.getUseOrgProp(entityNum);
        if (useOrg == null) {
            throw new IllegalArgumentException(entityNum + " is not under base data control");
        }
        return new QFilter(useOrg, "in", orgIds);
    }
}

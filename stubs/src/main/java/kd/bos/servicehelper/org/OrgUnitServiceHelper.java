// Stand-in for the host platform: organizations by view: the ids of the bos_org rows whose "orgview" is the view.
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    public static List<Long> getAllOrg(String viewType) {
        return QueryServiceHelper.query("bos_org", "id", new QFilter[] {new QFilter("orgview", "=", viewType)}, "id")
                .stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}

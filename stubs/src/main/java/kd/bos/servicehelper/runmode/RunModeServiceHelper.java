// Stand-in for the host platform: the run mode; entities listed in the system property "bos.entity.blacklist" (comma separated) are hidden.
package kd.bos.servicehelper.runmode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class RunModeServiceHelper {
    /** The filters plus one that leaves out the black-listed entity numbers in the given field. */
    public static QFilter[] getEntityIdBlacklistFilters(QFilter[] filters, String entityIdField) {
        String blacklist = System.getProperty("bos.entity.blacklist", "");
        List<QFilter> list = new ArrayList<>(filters == null ? new ArrayList<>() : Arrays.asList(filters));
        if (!blacklist.trim().isEmpty()) {
            list.add(new QFilter(entityIdField, "not in", Arrays.asList(blacklist.split(","))));
        }
        return list.toArray(new QFilter[0]);
    }
}

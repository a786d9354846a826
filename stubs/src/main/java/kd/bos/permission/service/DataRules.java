// Stand-in for the host platform: a user's data rules on a form (perm_datarule rows: user, app, entity, prop, ruleprop, rulecp, rulevalue).
package kd.bos.permission.service;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

final class DataRules {
    private DataRules() {
    }

    /** The rules of the form itself (prop blank) or of one of its fields, joined by "and"; null when there is none. */
    static QFilter filter(long userId, String appId, String entity, String prop) {
        DynamicObjectCollection rows = QueryServiceHelper.query("perm_datarule", "ruleprop,rulecp,rulevalue",
                new QFilter[] {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                        new QFilter("entity", "=", entity),
                        prop == null ? QFilter.isNull("prop") : new QFilter("prop", "=", prop)}, "id");
        QFilter filter = null;
        for (DynamicObject row : rows) {
            String cp = row.getString("rulecp");
            Object value = row.getString("rulevalue");
            if (cp.trim().toLowerCase().endsWith("in")) {
                value = Arrays.asList(((String) value).split(","));
            }
            QFilter rule = new QFilter(row.getString("ruleprop"), cp, value);
            filter = filter == null ? rule : filter.and(rule);
        }
        return filter;
    }
}

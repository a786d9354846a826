// Stand-in for the host platform: the permission service: data rule scripts and field control rules (perm_fieldctrl rows: user, app, entity, field, noread, nowrite).
package kd.bos.permission.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceImpl {
    /** The text of the form's data rules, "" when there is none. */
    public String getDataRuleScript(long userId, String appId, String entityNum, String permissionStatus,
            Map<String, String> param) {
        QFilter rule = DataRules.filter(userId, appId, entityNum, null);
        return rule == null ? "" : rule.toString();
    }

    /** One rule per row of the user on the form. */
    public FieldControlRules getFieldControlRules(long userId, String appId, String entityNum) {
        List<FieldControlRuleDto> dtos = QueryServiceHelper.query("perm_fieldctrl", "field,noread,nowrite",
                new QFilter[] {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                        new QFilter("entity", "=", entityNum)}, "id")
                .stream().map(row -> new FieldControlRuleDto(new FieldControlRule(
                        fields(row.getBoolean("noread"), row.getString("field")),
                        fields(row.getBoolean("nowrite"), row.getString("field")))))
                .collect(Collectors.toList());
        return new FieldControlRules(dtos);
    }

    private static Set<String> fields(boolean denied, String field) {
        return denied ? new HashSet<>(Collections.singleton(field)) : new HashSet<>();
    }
}

// Stand-in for the host platform: the HR data permission service: a user's data rules on a form or on one of its fields.
package kd.bos.permission.service;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRCSDataPermissionServiceImpl {
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId,
            Map<String, String> param) {
        return DataRules.filter(userId, appId, entityNum, propKey);
    }

    public QFilter getDataRule(long userId, String appId, String entityNum, String permItemId,
            Map<String, Object> customParam) {
        return DataRules.filter(userId, appId, entityNum, null);
    }
}

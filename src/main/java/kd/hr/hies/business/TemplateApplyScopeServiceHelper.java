/*
 * Builds a filter of the template configuration ids (hies_diaetplconf) that one user may use.
 * getTemplateQFilter unions five sources: global templates, templates assigned to the user, to any
 * of the user's roles, to an organization covering the user's org, and to an org-role pair
 * matching both. Org scopes flagged to include sub-organizations are widened by
 * getSubAdminOrgList. It reads the current admin-org structure, and initLongNumberParams extends
 * the org id filter with long-number prefix clauses so that descendants match too. The result is
 * always a single "id in" filter over the collected ids.
 */
package kd.hr.hies.business;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.constant.TemplateConfConst;

/**
 * 模板公用类
 */
public class TemplateApplyScopeServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(TemplateApplyScopeServiceHelper.class);
    /**
     * Long-number field of the org structure, used both to read numbers and to build the prefix
     * "like" clauses.
     */
    private static final String FIELD_STRUCT_LONG_NUMBER = "structlongnumber";

    /**
     * 获取当前用户可用的数据
     */
    public static QFilter getCurrentUserTemplate() {
        // Any failure in the user, org or role lookup or in the queries is logged, and null is
        // returned instead of a filter, so callers must handle null. Full templates are always
        // included on this path.
        try {
            // 用户id
            Long currentUserId = UserServiceHelper.getCurrentUserId();
            // 人员主职组织id
            long mainOrgId = UserServiceHelper.getUserMainOrgId(currentUserId);
            // 角色id
            Set<String> roles = PermissionServiceHelper.getRolesByUser(currentUserId);
            // 模板filter
            return getTemplateQFilter(currentUserId, roles, mainOrgId, true);
        } catch (Exception e) {
            LOGGER.error("TemplateApplyScopeServiceHelper getCurrentUserTemplate error", e);
            return null;
        }
    }

    /**
     * When isIncludeFullTpl is false, global templates are limited to the two allowed source
     * values; user, role and org scopes are not affected by the flag.
     */
    public static QFilter getTemplateQFilter(long userId, Set<String> roles, long orgId,boolean isIncludeFullTpl) {
        LOGGER.info("TemplateApplyScopeServiceHelper getTemplateQFilter parameter,userId:{},roles:{},orgId:{}",userId,roles,orgId);
        HRBaseServiceHelper baseDataListHelper = new HRBaseServiceHelper("hies_diaetplconf");
        // One set collects all sources, so a template granted through several scopes appears once.
        Set<Long> templateIds = Sets.newHashSetWithExpectedSize(16);
        //全局公共数据
        Set<Long> globalTemplate = new HashSet<>(16);
        if(isIncludeFullTpl){
            // Both branches replace the set created above.
            globalTemplate = getGlobalTemplate(baseDataListHelper);
        }else{
            globalTemplate = getGlobalTemplateExFullTpl(baseDataListHelper);
        }

        templateIds.addAll(globalTemplate);
        LOGGER.info("userId:{},GlobalTemplate:{}",userId, globalTemplate);
        //用户范围数据
        Set<Long> userScopeTemplate = getUserScopeTemplate(baseDataListHelper, userId);
        LOGGER.info("userId:{},userScopeTemplate:{}",userId, userScopeTemplate);
        templateIds.addAll(userScopeTemplate);
        //角色范围数据
        Set<Long> roleScopeTemplate = getRoleScopeTemplate(baseDataListHelper, roles);
        LOGGER.info("userId:{},roleScopeTemplate:{}",userId, roleScopeTemplate);
        templateIds.addAll(roleScopeTemplate);
        //组织范围数据
        Set<Long> orgScopeTemplate = getOrgScopeTemplate(baseDataListHelper, orgId);
        LOGGER.info("userId:{},orgScopeTemplate:{}",userId, orgScopeTemplate);
        templateIds.addAll(orgScopeTemplate);
        //按角色组织数据
        Set<Long> orgRoleScopeTemplate = getOrgRoleTemplate(baseDataListHelper, roles, orgId);
        templateIds.addAll(orgRoleScopeTemplate);
        LOGGER.info("userId:{},orgRoleScopeTemplate:{}",userId,orgRoleScopeTemplate);
        LOGGER.info("userId:{},templateIds:{}",userId, templateIds);
        // Order of the sources does not matter, since the result is their union.
        return new QFilter("id", "in", templateIds);
    }

    /**
     * Matches a template when one of its org-role entries has both an org covering orgId (with
     * sub-orgs if flagged) and a role in roles.
     */
    @ExcludeFromJacocoGeneratedReport
    private static Set<Long> getOrgRoleTemplate(HRBaseServiceHelper baseDataListHelper, Set<String> roles, long orgId) {
        Set<Long> templateIds = new HashSet<>(16);
        Set<Long> orgRoleTplIdSet = new HashSet<>(16);
        String orgRoleAlgoKey = TemplateApplyScopeServiceHelper.class.getName() + ".getTemplateQFilter";
        // Raw SQL reads every template id that has any org-role entry, with no user condition; the
        // rows are then loaded through the ORM to read the entries.
        DataSet orgRoleTplIds = DB.queryDataSet(orgRoleAlgoKey, new DBRoute("hr"), "select fid from t_hies_diaetplroleorg");
        try {
            while (orgRoleTplIds.hasNext()) {
                Row row = orgRoleTplIds.next();
                orgRoleTplIdSet.add(row.getLong("fid"));
            }
        } finally {
            // Closing in finally releases the DataSet even when reading a row throws.
            if (orgRoleTplIds!= null) {
                orgRoleTplIds.close();
            }
        }
        QFilter orgRoleTplFilter = new QFilter("id", "in", orgRoleTplIdSet);
        QFilter[] orgRoleTplFilterArray = new QFilter[]{orgRoleTplFilter};
        DynamicObject[] orgRoleTplDys = baseDataListHelper.query("id,orgrolelist,orgrole,orgrolenumber,isincludesuborgrole",orgRoleTplFilterArray);
        for (DynamicObject dynamicObject : orgRoleTplDys) {
            DynamicObjectCollection orgRoleList = dynamicObject.getDynamicObjectCollection("orgrolelist");
            for (DynamicObject orgRole : orgRoleList) {
                // A fresh set for each entry means org and role must match within the same entry.
                // Example: an entry for org 100 with sub-orgs and role r1 matches a user in org
                // 105 under 100 who has r1, but not one who has only r2.
                Set<Long> adminOrgIds = new HashSet<>(orgRoleList.size());
                // Assumes the org reference has a Long id and the role reference a String id;
                // other types fail the casts.
                Long org=(Long)((DynamicObject) orgRole.get("orgrolenumber")).get("id");
                String role = (String)((DynamicObject) orgRole.get("orgrole")).get("id");
                adminOrgIds.add(org);
                boolean isincludesuborg = orgRole.getBoolean("isincludesuborgrole");
                if(isincludesuborg){
                    Set<Long> subAdminOrgList = getSubAdminOrgList(adminOrgIds, Boolean.TRUE);
                    adminOrgIds.addAll(subAdminOrgList);
                }
                if (adminOrgIds.contains(orgId)&& roles.contains(role)) {
                    templateIds.add(dynamicObject.getLong("id"));
                }
            }
        }
        return templateIds;
    }

    private static Set<Long> getOrgScopeTemplate(HRBaseServiceHelper baseDataListHelper, long orgId) {
        Set<Long> templateIds = new HashSet<>(16);
        Set<Long> hrTplIdSet = new HashSet<>(16);
        // Same algorithm key as the org-role query; only the table differs.
        String algoKey = TemplateApplyScopeServiceHelper.class.getName() + ".getTemplateQFilter";
        DataSet hrTplIds = DB.queryDataSet(algoKey, new DBRoute("hr"), "select fid from t_hies_diaetplorg");
        try {
            while (hrTplIds.hasNext()) {
                Row row = hrTplIds.next();
                hrTplIdSet.add(row.getLong("fid"));
            }
        } finally {
            if (hrTplIds!= null) {
                hrTplIds.close();
            }
        }
        QFilter tplFilter = new QFilter("id", "in", hrTplIdSet);
        QFilter[] tplFilterArray = new QFilter[]{tplFilter};
        DynamicObject[] tplDys = baseDataListHelper.query("id,orglist,org,isincludesuborg",tplFilterArray);
        for (DynamicObject dynamicObject : tplDys) {
            DynamicObjectCollection orglist = dynamicObject.getDynamicObjectCollection("orglist");
            // Here one set collects the orgs of all entries of a template, so any entry covering
            // orgId is enough.
            Set<Long> adminOrgIds = new HashSet<>(orglist.size());
            for (DynamicObject org : orglist) {
                Long entryOrgId = (Long)((DynamicObject) org.get("org")).get("id");
                adminOrgIds.add(entryOrgId);
                boolean isincludesuborg = org.getBoolean("isincludesuborg");
                if(isincludesuborg){
                    // Only this entry's org is widened by its sub-orgs.
                    Set<Long> subAdminOrgList = getSubAdminOrgList(Sets.newHashSet(entryOrgId), Boolean.TRUE);
                    adminOrgIds.addAll(subAdminOrgList);
                }
            }
            if (adminOrgIds.contains(orgId)){
                templateIds.add(dynamicObject.getLong("id"));
            }
        }
        return templateIds;
    }

    private static Set<Long> getRoleScopeTemplate(HRBaseServiceHelper baseDataListHelper, Set<String> roles) {
        // A template matches if its role list holds any one of the given roles.
        QFilter roleIdFilter = new QFilter("rolelist.role", "in", roles);
        QFilter[] idFilterArray = new QFilter[]{roleIdFilter};
        DynamicObject[] roleDys = baseDataListHelper.query("id",idFilterArray);
        return Arrays.stream(roleDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> getUserScopeTemplate(HRBaseServiceHelper baseDataListHelper, long userId) {
        // A template matches if the user appears in its user list.
        QFilter userIdFilter = new QFilter("userlist.user", "=", userId);
        QFilter[] userIdFilterArray = new QFilter[]{userIdFilter};
        DynamicObject[] userDys = baseDataListHelper.query("id",userIdFilterArray);
        return Arrays.stream(userDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 获取全局数据
     */
    private static Set<Long> getGlobalTemplate(HRBaseServiceHelper baseDataListHelper) {
        // allocationpolicy "0" selects the globally allocated templates.
        QFilter globalFilter = new QFilter("allocationpolicy", "=", TemplateConfConst.ALLOCATIONPOLICY_GLOBAL);
        QFilter[] globalFilterArray = new QFilter[]{globalFilter};
        DynamicObject[] globalDys = baseDataListHelper.query("id",globalFilterArray);
        return Arrays.stream(globalDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 获取全局数据排除全量模板
     */
    private static Set<Long> getGlobalTemplateExFullTpl(HRBaseServiceHelper baseDataListHelper) {
        QFilter globalFilter = new QFilter("allocationpolicy", "=", TemplateConfConst.ALLOCATIONPOLICY_GLOBAL);
        // Keeps only templates whose source is one of the two listed values; templates with any
        // other source are left out.
        QFilter qFilter = new QFilter("source", "in", Arrays.asList("normal", ""));
        QFilter[] globalFilterArray = new QFilter[]{globalFilter,qFilter};
        DynamicObject[] globalDys = baseDataListHelper.query("id",globalFilterArray);
        return Arrays.stream(globalDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Returns the given orgs and all their descendants in the current structure version, keeping
     * only enabled orgs when isEnabled is true.
     */
    @ExcludeFromJacocoGeneratedReport
    public static Set<Long> getSubAdminOrgList(Set<Long> orgIds, Boolean isEnabled) {
        // The first query reads long numbers only for current-version rows with datastatus "1".
        QFilter orgIdFilter = new QFilter("adminorg.id", "in", orgIds);
        // 查询最新版本
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        DynamicObject[] longNumberDys = HRBaseDaoFactory.getInstance("haos_adminorgstruct").query(FIELD_STRUCT_LONG_NUMBER,
                new QFilter[]{orgIdFilter, currentFilter, dataStatusFilter});
        Set<Long> subOrgIds = Sets.newHashSetWithExpectedSize(16);
        // If no structure row is found, the result is empty; even the given orgs are not returned.
        if (Objects.isNull(longNumberDys) || longNumberDys.length == 0) {
            return subOrgIds;
        }
        // The method mutates orgIdFilter by OR-ing in prefix clauses, so the second query matches
        // the given orgs plus every row below them.
        initLongNumberParams(orgIdFilter, longNumberDys);
        QFilter[] filters;
        // isEnabled is unboxed, so a null argument throws NullPointerException. The datastatus
        // condition is not part of this second query.
        if (isEnabled) {
            QFilter enableFilter = new QFilter("adminorg.enable", "=", "1");
            filters = new QFilter[]{orgIdFilter, enableFilter, currentFilter};
        } else {
            filters = new QFilter[]{orgIdFilter, currentFilter};
        }
        // The alias "adminorg" is the key read back for each row.
        DynamicObjectCollection dyColl =
                HRBaseDaoFactory.getInstance("haos_adminorgstruct").queryColl("adminorg.id adminorg", filters, null);
        int size = dyColl.size();
        for (int i = 0; i < size; i++) {
            subOrgIds.add(dyColl.get(i).getLong("adminorg"));
        }
        return subOrgIds;
    }

    @ExcludeFromJacocoGeneratedReport
    private static void initLongNumberParams(QFilter orgIdFilter, DynamicObject[] longNumberDys) {
        // Sorting puts a parent's long number before those that extend it, so the prefix check
        // keeps only the topmost. Example: sorted A!B, A!B!C, D keeps A!B and D and drops A!B!C.
        List<String> longNumList =
                Arrays.stream(longNumberDys).map(it -> it.getString(FIELD_STRUCT_LONG_NUMBER)).sorted().collect(Collectors.toList());
        LOGGER.info("initLongNumberParams_before,count:{}", longNumList.size());
        // 只保留最上层的长编码，已被其他长编码覆盖的下级编码不再重复加入
        Set<String> longNumSet = Sets.newHashSetWithExpectedSize(longNumberDys.length);
        for (String longNumber : longNumList) {
            if (HRStringUtils.isNotEmpty(longNumber) && longNumSet.stream().noneMatch(top -> longNumber.startsWith(top + "!"))) {
                longNumSet.add(longNumber);
            }
        }
        // If every long number was empty, the filter is left unchanged and matches only the given
        // ids.
        if (longNumSet.size() > 0) {
            LOGGER.info("initLongNumberParams_after,count:{}", longNumSet.size());
            for (String longNum : longNumSet) {
                // The "!" before "%" matches rows strictly below longNum; the org itself is
                // already matched by the id condition.
                QFilter longNumberFilter = new QFilter(FIELD_STRUCT_LONG_NUMBER, "like", longNum + "!" + "%");
                orgIdFilter.or(longNumberFilter);
            }
        }
    }
}

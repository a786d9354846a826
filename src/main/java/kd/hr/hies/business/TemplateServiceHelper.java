/*
 * Keeps one system-generated "full" template per entity and template type in hies_diaetplconf, and
 * also looks templates up by primary key. The public entry checks its arguments and loads the
 * existing full template. needGenerate then compares a metadata fingerprint to decide whether the
 * template must be rebuilt. An outdated template is deleted first, a new one is built from a
 * DiaeTemplateInfo through FullTemplateCreateUtil, and the stored record is reloaded. The
 * fingerprint is the SHA-256 hex of the form-design version from the metadata database joined with
 * the entity's field count, so a change in either one triggers regeneration.
 */
package kd.hr.hies.business;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.constant.BaseInfoFormatConstant;
import kd.hr.hies.common.constant.TemplateConfConst;
import kd.hr.hies.common.dto.DiaeTemplateInfo;
import kd.hr.hies.common.util.FullTemplateCreateUtil;
import kd.hr.hies.common.util.MethodUtil;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

@ExcludeFromJacocoGeneratedReport
public class TemplateServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(TemplateServiceHelper.class);

    /**
     * Key under which getBizAppMap stores the FVERSION column; getMetaVersion reads it back.
     */
    private static final String META_VERSION = "version";


    /**
     * Returns the full template of the entity, generating it when it is missing or outdated.
     */
    public static DynamicObject getOrgenFullTemplate(String entityNumber,String uniqueVal, String tplType) {
        // Both values must be present before any lookup because tplType is later compared with
        // equals and used as a filter value; a blank uniqueVal is allowed and falls back later.
        if (HRStringUtils.isBlank(entityNumber) || HRStringUtils.isBlank(tplType)) {
            throw new KDBizException("parameter error");
        }
        return generateFullTemplate(entityNumber,uniqueVal,tplType);
    }

    /**
     * Returns only the first record matching source "full", this entity and this type, or null
     * when there is none; deleteFullTemplate uses the same three filters but removes every match.
     */
    private static DynamicObject getFullTemplate(String entityNumber, String tplType) {
        HRBaseServiceHelper baseDataListHelper = new HRBaseServiceHelper(
            "hies_diaetplconf");
        QFilter fullTplFilter = new QFilter("source", "=", "full");
        QFilter tplTypeFilter = new QFilter("tmpltype", "=", tplType);
        QFilter numberFilter = new QFilter("entity", "=", entityNumber);
        QFilter[] fullTplFilterArray = {fullTplFilter, numberFilter, tplTypeFilter};
        DynamicObject[] dynamicObjects = baseDataListHelper.loadDynamicObjectArray(fullTplFilterArray);
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            return dynamicObjects[0];
        }
        return null;
    }

    @ExcludeFromJacocoGeneratedReport
    private static DynamicObject generateFullTemplate(String entityNumber,String uniqueVal,String tplType) {
        DynamicObject fullTemplate = getFullTemplate(entityNumber, tplType);

        // For a query entity this is always false, so a missing template stays null and null is
        // returned.
        if (needGenerate(fullTemplate, entityNumber,uniqueVal)) {
            // an outdated template is removed before the new one is created
            if (ObjectUtils.isNotEmpty(fullTemplate)) {
                deleteFullTemplate(entityNumber, tplType);
            }
            LOGGER.info("\u5f00\u59cb\u751f\u6210\u5168\u91cf\u6a21\u677f entityNumber\uff1a{} tplType:{}", entityNumber, tplType);

            // Only the exact value "IMPT" selects import mode; any other type passes false.
            boolean isImport = tplType.equals("IMPT");
            OperationResult result =
                FullTemplateCreateUtil.getInstance().createTemplate(buildTemplateInfo(entityNumber,uniqueVal, tplType),isImport);
            // On failure every error or validation message is joined with commas into one
            // KDBizException, so nothing is returned; an outdated template has already been
            // deleted by this point.
            if (!result.isSuccess()) {
                LOGGER.error("buildFullTemplate error result:{}", MethodUtil.getLogStr(result));
                List<IOperateInfo> allErrorOrValidateInfo = result.getAllErrorOrValidateInfo();
                List<String> err = new ArrayList<>(3);
                allErrorOrValidateInfo.forEach(operateInfo -> err.add(operateInfo.getMessage()));
                throw new KDBizException(String.join(",", err));
            }
            LOGGER.info("\u751f\u6210\u5168\u91cf\u6a21\u677f\u6210\u529f entityNumber\uff1a{} tplType:{}", entityNumber, tplType);
            // The template is reloaded from the database rather than taken from the result, so the
            // caller gets the persisted record.
            fullTemplate = getFullTemplate(entityNumber, tplType);
        }
        return fullTemplate;
    }

    /**
     * Most fields get fixed values: source, generation mode, entity type, import type,
     * number-based base-data format and allocation policy. Only the entity, type, unique value and
     * fingerprint vary, and the stored fingerprint is what needGenerate compares later.
     */
    private static DiaeTemplateInfo buildTemplateInfo(String entityNumber,String uniqueVal, String tplType) {
        Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(entityNumber);
        DiaeTemplateInfo diaeTemplateInfo = new DiaeTemplateInfo();
        diaeTemplateInfo.setMetaVersion(getMetaVersion(entityNumber));
        diaeTemplateInfo.setSource("full");
        diaeTemplateInfo.setTplGenMode("sysgen");
        diaeTemplateInfo.setNumber(entityNumber + "_" + DBServiceHelper.genLongIds("tpltreeentryentity", 1)[0]);
        diaeTemplateInfo.setName(String.format(Locale.ROOT, ResManager.loadKDString("全量模板_%s", HiesCommonRes.TemplateServiceHelper_0.resId(), "hrmp-hies-common"),
                DBServiceHelper.genLongIds("tpltreeentryentity", 1)[0]));
        diaeTemplateInfo.setTmpltype(tplType);
        diaeTemplateInfo.setEntitytype("SE");
        diaeTemplateInfo.setEntity(entityNumber);
        diaeTemplateInfo.setInstruction("");
        // A blank uniqueVal falls back to the "number" entry that MethodUtil.getBdMainProp returns
        // for the entity; otherwise the caller's value is used as is.
        String entityUniqueVal = HRStringUtils.isBlank(uniqueVal) ? (String) bdMainProp.get("number"):uniqueVal;
        diaeTemplateInfo.setImporttype("updateandnew");
        diaeTemplateInfo.setBaseinfoformat(BaseInfoFormatConstant.NUMBER);
        diaeTemplateInfo.setMainentityuniqueval(entityUniqueVal);
        diaeTemplateInfo.setPlugin("");
        diaeTemplateInfo.setAllocationpolicy(TemplateConfConst.ALLOCATIONPOLICY_GLOBAL);
        return diaeTemplateInfo;
    }

    /**
     * Returns true when no template exists or when the stored metaversion is not exactly equal to
     * the fingerprint computed now.
     */
    private static boolean needGenerate(DynamicObject fullTemplate, String entityNumber,String uniqueVal) {
        boolean needGenerate = false;
        // query entities never get a full template
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (mainType instanceof QueryEntityType) {
            return false;
        }
        if (fullTemplate == null) {
            needGenerate = true;
        } else {
            // The value is the fingerprint that buildTemplateInfo wrote when the template was
            // created.
            String dbVersion = fullTemplate.getString("metaversion");
            String metaVersion = getMetaVersion(entityNumber);
            if (!HRStringUtils.equals(metaVersion, dbVersion)) {
                needGenerate = true;
                LOGGER.info("entityNumber:{} \u5143\u6570\u636e\u53d1\u751f\u53d8\u5316\uff0c\u5c06\u5220\u9664\u5f53\u524d\u5168\u91cf\u6a21\u677f\uff0c\u91cd\u65b0\u751f\u6210\u5168\u91cf\u6a21\u677f", entityNumber);
            }
        }
        return needGenerate;
    }



    /**
     * Builds the fingerprint from the version and field count: version "12" with 30 fields gives
     * "12_30", which is then hashed. With no form-design row the map is empty and the input
     * becomes "null_30". If hashing throws, the unhashed text is returned and logged.
     */
    private static String getMetaVersion(String entityNumber) {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        int fieldCount = dataEntityType.getAllFields().size();
        Map<String, String> bizAppMap = getBizAppMap(entityNumber);
        String version = bizAppMap.get(META_VERSION);
        String metaVersion = version + "_" + fieldCount;
        try {
            metaVersion = TemplateServiceHelper.md5Str(metaVersion);
        } catch (Exception e) {
            LOGGER.error(e);
        }
        return metaVersion;
    }

    protected static char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * SHA-256 digest of the string, written out with the hex table.
     */
    public static String md5Str(String sourceStr) throws NoSuchAlgorithmException {
        StringBuilder result = new StringBuilder();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(sourceStr.getBytes(StandardCharsets.UTF_8));
        byte[] bytes = sha256.digest();
        // SHA-256 yields 32 bytes, and each byte becomes two characters, high nibble first, so the
        // result is 64 characters long.
        for(byte b : bytes) {
            // The byte is sign-extended to int before >>>, so the & 0x0F mask is what keeps the
            // index in 0–15 for negative bytes.
            result.append(TemplateServiceHelper.hex[(b >>> 4) & 0x0F]);
            result.append(TemplateServiceHelper.hex[b & 0x0F]);
        }
        return result.toString();
    }

    @ExcludeFromJacocoGeneratedReport
    private static void deleteFullTemplate(String entityNumber, String tplType) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hies_diaetplconf");
        QFilter fullTplFilter = new QFilter("source", "=", "full");
        QFilter tplTypeFilter = new QFilter("tmpltype", "=", tplType);
        QFilter numberFilter = new QFilter("entity", "=", entityNumber);
        QFilter[] fullTplFilterArray = {fullTplFilter, numberFilter, tplTypeFilter};
        DynamicObject[] dynamicObjects = baseServiceHelper.loadDynamicObjectArray(fullTplFilterArray);
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            // All matching records are collected by primary key and removed in one delete call, so
            // duplicate full templates for the same entity and type are all cleared.
            Object[] pks = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getPkValue())
                .toArray();
            baseServiceHelper.delete(pks);
            LOGGER.info("deleteFullTemplate entityNumber:{} TemplateId:{}", entityNumber, pks);
        }
    }

    /**
     * Reads the entity's form-design row through the metadata route. Only the first row is used;
     * with no row the map is empty, and every key then reads as null.
     */
    private static Map<String, String> getBizAppMap(String entityNumber) {
        String sql = "SELECT FNUMBER,FVERSION,FPARENTID FROM T_META_FORMDESIGN WHERE FNUMBER = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, entityNumber);

        ResultSetHandler<Object> callBackHandler = rs -> {
            Map<String, String> bizUnitMap = new HashMap<>(3);
            try {
                if (rs.next()) {
                    bizUnitMap.put("number", rs.getString(1));
                    bizUnitMap.put(META_VERSION, rs.getString(2));
                    bizUnitMap.put("parentid", rs.getString(3));
                }
                return bizUnitMap;
            } catch (SQLException e) {
                // SQL errors while reading are rethrown as KDException carrying the SQL error code
                // and the driver message.
                throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format(Locale.ROOT, "Error:%s", e.getMessage())});
            }
        };
        return (Map<String, String>)DB.query(DBRoute.meta, sql, params, callBackHandler);
    }



    /**
     * Created once with the class and shared by the primary-key lookups below, unlike the per-call
     * helpers above.
     */
    private static HRBaseServiceHelper diaeTplConfHelper = new HRBaseServiceHelper(
        "hies_diaetplconf");

    public static DynamicObject getTemplateByPkId(long pkId) {
        QFilter pkIdFilter = new QFilter("id", "=", pkId);
        QFilter[] pkIdFilterArray = {pkIdFilter};
        DynamicObject[] dynamicObjects = diaeTplConfHelper.loadDynamicObjectArray(pkIdFilterArray);
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            return dynamicObjects[0];
        }
        return null;
    }

    /**
     * Uses a single "in" query; ids with no record are simply absent from the returned array.
     */
    public static DynamicObject[] getTemplateByPkIds(Set<Long> pkIds) {
        QFilter pkIdFilter = new QFilter("id", "in", pkIds);
        QFilter[] pkIdFilterArray = {pkIdFilter};
        return diaeTplConfHelper.loadDynamicObjectArray(pkIdFilterArray);
    }

    /**
     * Ids of the entities related to the template.
     */
    public static Set<String> getRelationEntitys(Long tplPkId){
        QFilter pkIdFilter = new QFilter("id", "=", tplPkId);
        QFilter[] pkIdFilterArray = {pkIdFilter};
        DynamicObject[] dynamicObjects = diaeTplConfHelper.loadDynamicObjectArray(pkIdFilterArray);
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            DynamicObjectCollection relationEntitys = dynamicObjects[0]
                .getDynamicObjectCollection("entityrelation");
            // Each entityrelation row contributes its rentity id as a string, so duplicates
            // collapse in the set; an unknown template id gives an empty set.
            return relationEntitys.stream().map(item -> item.getString("rentity.id"))
                .collect(Collectors.toSet());
        }
        return new HashSet<>(0);
    }
}

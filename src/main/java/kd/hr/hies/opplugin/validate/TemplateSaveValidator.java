/*
 * Checks integration template records before they are saved. An import template whose import type
 * is not new must have its update-identification fields filled. Then each template tree entry
 * marked for import must carry its import or export attribute when its field is one of that
 * entity's F7 base-data fields. Last, validateTimeLineTpl rejects new-import templates that use id
 * for record identification. Every error is attached to the record being checked, so one record
 * can collect several messages.
 */
package kd.hr.hies.opplugin.validate;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.util.TemplateEntityFieldUtil;

/**
 * @description 集成模板信息表保存校验器
 */
@ExcludeFromJacocoGeneratedReport
public class TemplateSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        String importText =
                ResManager.loadKDString("导入",
                        HiesCommonRes.TemplateSaveValidator_1.resId(), "hrmp-hies-common");
        String exportText =
                ResManager.loadKDString("导出",
                        HiesCommonRes.TemplateSaveValidator_2.resId(), "hrmp-hies-common");

        ExtendedDataEntity[] dataEntityArr = this.getDataEntities();
        // F7 format configs are cached by entity id across all records in the batch, so
        // TemplateEntityFieldUtil is called once per distinct child entity. For example, three
        // entries on entity A spread over two records trigger one lookup.
        Map<String, Map<String, Map<String, Object>>> allImportF7BdFormatConfig = Maps.newHashMapWithExpectedSize(6);
        // Holds the current entity's config here because a local variable cannot be reassigned
        // inside the forEach lambda below.
        AtomicReference<Map<String, Map<String, Object>>> f7BdFormatConfig = new AtomicReference<>();
        for (ExtendedDataEntity dataEntity : dataEntityArr) {
            String tmpltype = dataEntity.getDataEntity().getString("tmpltype");
            // Template type is compared without regard to case; anything other than IMPT, null
            // included, is treated as export and reads exptattr.
            String tip = "IMPT".equalsIgnoreCase(tmpltype) ? importText : exportText;
            String attrName = "IMPT".equalsIgnoreCase(tmpltype) ? "imptattr" : "exptattr";
            String importtype = dataEntity.getDataEntity().getString("importtype");
            String mainentityuniqueval = dataEntity.getDataEntity().getString("mainentityuniqueval");
            // Only import templates whose import type is anything but new, null included, must
            // have the identification field filled.
            if (!"new".equals(importtype) && HRStringUtils.isEmpty(mainentityuniqueval)
                    && "IMPT".equalsIgnoreCase(tmpltype)) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("需更新记录识别字段不能为空。",
                                HiesCommonRes.TemplateSaveValidator_0.resId(), "hrmp-hies-common"));
            }
            DynamicObjectCollection entryCollection = dataEntity.getDataEntity()
                    .getDynamicObjectCollection("tpltreeentryentity");
            entryCollection.forEach(item -> {
                String entityId = item.getString("childentity");
                String fieldnumber = item.getString("fieldnumber");
                boolean isimport = item.getBoolean("isimport");
                // Entries not marked isimport are skipped, for export templates as well as import
                // ones.
                if (isimport) {
                    String config = item.getString(attrName);
                    MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityId);
                    // computeIfAbsent fills the cache the first time an entity id is seen and
                    // returns the cached map on later calls.
                    f7BdFormatConfig.set(allImportF7BdFormatConfig.computeIfAbsent(entityId, val -> TemplateEntityFieldUtil.getImportF7BdFormatConfig(entityId)));
                    // F7字段需配置导入导出属性，若没填，模版数据保存失败
                    if (f7BdFormatConfig.get().containsKey(fieldnumber) && StringUtils.isEmpty(config)) {
                        addErrorMessage(dataEntity,
                                String.format(Locale.ROOT,
                                        ResManager.loadKDString("请配置实体“%1$s”字段“%2$s”的%3$s属性。",
                                                HiesCommonRes.TemplateSaveValidator_3.resId(), "hrmp-hies-common"),
                                        mainType.getDisplayName(), fieldnumber, tip));
                    }
                }
            });

            // 时间轴模型实体新增模板不能配置‘内码’字段作为‘需更新记录识别字段’，主子实体均需校验
            validateTimeLineTpl(dataEntity);
        }
    }

    /**
     * Applies only to import templates whose import type is new; export templates and all other
     * import types return at once. The main entity's identification list and the list in each
     * entityrelation row are split on commas and checked for id.
     */
    private void validateTimeLineTpl(ExtendedDataEntity dataEntity) {
        String tmpltype = dataEntity.getDataEntity().getString("tmpltype");
        String importtype = dataEntity.getDataEntity().getString("importtype");
        String entityName = dataEntity.getDataEntity().getString("entity.name");
        if ("EXPT".equalsIgnoreCase(tmpltype) || !"new".equals(importtype)) {
            return;
        }
        // 校验主实体数据
        String mainentityuniqueval = dataEntity.getDataEntity().getString("mainentityuniqueval");
        String[] splitMain = HRStringUtils.split(mainentityuniqueval, true, new char[]{','});
        // findAny gives one error per list no matter how often id appears. For example,
        // "number,ID,id" yields a single error, since the match ignores case.
        Arrays.stream(splitMain).filter(s -> s.equalsIgnoreCase("id")).findAny().ifPresent(s -> {
            if (s.equalsIgnoreCase("id")) {
                addErrorMessage(dataEntity,
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("时间轴模型实体“%1$s”新增模板不能配置“内码”字段作为”需更新记录识别字段“。", "TemplateExportAttrUtil_7",
                                        "hrmp-hies-common"), entityName));
            }
        });
        // 校验子实体数据
        DynamicObjectCollection entityrelations = dataEntity.getDataEntity()
                .getDynamicObjectCollection("entityrelation");
        // Each child relation row is checked on its own and reports under its own rentity name, so
        // two offending rows give two errors.
        entityrelations.forEach(item -> {
            String rentityName = item.getString("rentity.name");
            String entityuniqueval = item.getString("entityuniqueval");
            String[] splitChild = HRStringUtils.split(entityuniqueval, true, new char[]{','});
            Arrays.stream(splitChild).filter(s -> s.equalsIgnoreCase("id")).findAny().ifPresent(s -> {
                if (s.equalsIgnoreCase("id")) {
                    addErrorMessage(dataEntity,
                            String.format(Locale.ROOT,
                                    ResManager.loadKDString("时间轴模型实体“%1$s”新增模板不能配置“内码”字段作为”需更新记录识别字段“。",
                                            "TemplateExportAttrUtil_7", "hrmp-hies-common"), rentityName));
                }
            });
        });
    }
}

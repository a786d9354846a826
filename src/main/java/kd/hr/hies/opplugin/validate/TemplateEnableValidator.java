/*
 * Stops a template from being enabled when its generation mode is local upload but no template
 * file is attached. Templates in any other mode pass without an attachment lookup.
 */
package kd.hr.hies.opplugin.validate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hies.common.HiesCommonRes;

/**
 * @description 集成模板信息表启用校验器
 */
@ExcludeFromJacocoGeneratedReport
public class TemplateEnableValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operationKey = this.getOperateKey();
        // Runs only for the enable operation key; other operations produce no errors.
        if (HRStringUtils.equals(operationKey, "enable")) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dataDyn = dataEntity.getDataEntity();
                String tplGenMode = dataDyn.getString("tplgenmode");
                // 本地上传需要上传本地模板文件
                if ("localupload".equals(tplGenMode)) {
                    // Attachments are looked up by form hies_diaetplconf, the record id and panel
                    // attpanelapcustomtpl, so a file attached on another panel does not count.
                    List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hies_diaetplconf",
                            dataDyn.getLong("id"), "attpanelapcustomtpl");
                    // Both a null list and an empty list fail the check, which gives one error for
                    // that record.
                    if (CollectionUtils.isEmpty(attachments)) {
                        String notUploadLocalFile = ResManager.loadKDString("模板生成方式为本地上传时，必须上传文件，才可启用。",
                                HiesCommonRes.TemplateEnableValidator_1.resId(),
                                "hrmp-hies-common");
                        addErrorMessage(dataEntity, notUploadLocalFile);
                    }
                }
            }
        }
    }

}

/*
 * Blocks deletion of integration template records that are enabled, and adds one error for each
 * such record while the other records pass.
 */
package kd.hr.hies.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hies.common.HiesCommonRes;

/**
 * @description 集成模板信息表删除校验器
 */
@ExcludeFromJacocoGeneratedReport
public class TemplateDeleteValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operationKey = this.getOperateKey();
        // Only the delete operation is checked; any other operation key adds no errors.
        if (HRStringUtils.equals(operationKey, "delete")) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dataDyn = dataEntity.getDataEntity();
                // The enable field is read as a string, and only the value "1" counts as enabled,
                // so any other value, null included, allows deletion.
                String enable = dataDyn.getString("enable");
                // 已启用的不能删除
                if ("1".equals(enable)) {
                    String errMsg = ResManager.loadKDString("不能删除已启用的数据。",
                            HiesCommonRes.TemplateDeleteValidator_1.resId(),
                            "hrmp-hies-common");
                    addErrorMessage(dataEntity, errMsg);
                }
            }
        }
    }

}

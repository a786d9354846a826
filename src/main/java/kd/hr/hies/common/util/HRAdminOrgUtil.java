/*
 * Builds the base query filter for administrative-organization fields: getBaseFilter reads the
 * admin classify from a single- or multi-select org property and adds it to a not-deleted
 * condition, while isAdminOrgProp tells callers whether a property is one of those two kinds.
 */
package kd.hr.hies.common.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp;
import kd.bos.orm.query.QFilter;

/**
 * description: 行政组织工具类
 *
 */
public class HRAdminOrgUtil {



    public static QFilter getBaseFilter(IDataEntityProperty property) {
        String classify = "";
        if (property instanceof AdminOrgFieldProp) {
            AdminOrgFieldProp f7Prop = (AdminOrgFieldProp) property;
            classify = f7Prop.getAdminClassify();
        } else if (property instanceof MulAdminOrgFieldProp) {
            MulAdminOrgFieldProp f7Prop = (MulAdminOrgFieldProp) property;
            classify = f7Prop.getAdminClassify();
        }
        QFilter qFilter = new QFilter("isdeleted","=","0");
        // Only classify "1010" narrows the filter further; the empty default (any other property
        // type) or any other value leaves just isdeleted = "0".
        switch (classify) {
            case "1010":
                qFilter.and(new QFilter("otclassify", "=", 1010L));
                break;
        }
        return qFilter;
    }

    public static boolean isAdminOrgProp(IDataEntityProperty property) {
        return property instanceof AdminOrgFieldProp ||
                property instanceof MulAdminOrgFieldProp;
    }

}

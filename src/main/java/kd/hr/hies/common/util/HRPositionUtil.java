/*
 * Builds the base query filter for position fields: getBaseFilter reads the show-basedata setting
 * from a single- or multi-select position property and, on top of a not-deleted condition, limits
 * the results to non-standard positions, standard positions, or both. isPositionProp tells whether
 * a property is one of those two kinds.
 */
package kd.hr.hies.common.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.orm.query.QFilter;

/**
 * description: 岗位工具类
 *
 */
public class HRPositionUtil {
    /**是否标准岗位*/
    private static final String ISSTANDARDPOS = "isstandardpos";
    public static QFilter getBaseFilter(IDataEntityProperty property) {
        String showBasedata = "";
        if (property instanceof PositionFieldProp) {
            PositionFieldProp f7Prop = (PositionFieldProp) property;
            showBasedata = f7Prop.getShowBasedata();
        } else if (property instanceof MulPositionFieldProp) {
            MulPositionFieldProp f7Prop = (MulPositionFieldProp) property;
            showBasedata = f7Prop.getShowBasedata();
        }
        QFilter qFilter = new QFilter("isdeleted","=","0");
        // Standard positions are admitted only when applicableorgentity is set, in both "1" and
        // "2". Any other setting, including the empty default for other property types, leaves
        // just isdeleted = "0".
        switch (showBasedata) {
            case "0":
                //只显示非标岗位
                qFilter.and(new QFilter(ISSTANDARDPOS, "=", "0"));
                break;
            case "1":
                //只显示标准岗位
                qFilter.and(new QFilter(ISSTANDARDPOS, "=", "1").and(QFilter.isNotNull("applicableorgentity")));
                break;
            case "2":
                //显示标准和非标岗位
                qFilter.and(new QFilter(ISSTANDARDPOS, "=", "0").or(new QFilter(ISSTANDARDPOS, "=", "1").and(QFilter.isNotNull("applicableorgentity"))));
                break;
        }
        return qFilter;
    }

    public static boolean isPositionProp(IDataEntityProperty property) {
        return property instanceof PositionFieldProp ||
                property instanceof MulPositionFieldProp;
    }

}

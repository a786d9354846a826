/*
 * Names the display formats for a base-data reference field and turns a field plus format into a
 * property path. tran returns the field for a blank format or "number_name", appends ".id" for
 * "id", and for "number", "name" or any unknown format appends either the plain property name or
 * the referenced entity's own number or name property.
 */
package kd.hr.hies.common.constant;

import kd.bos.entity.BasedataEntityType;
import kd.hr.hbp.common.util.HRStringUtils;

public interface BaseInfoFormatConstant {
    String NUMBER = "number";
    String NAME = "name";
    String NUMBER_NAME = "number_name";
    String ID = "id";

    static boolean isNumber(String attr){
        return NUMBER.equals(attr);
    }

    static boolean isName(String attr){
        return NAME.equals(attr);
    }

    static boolean isNumberAndName(String attr){
        return NUMBER_NAME.equals(attr);
    }

    static boolean isId(String attr){
        return ID.equals(attr);
    }

    /**
     * For example tran("org", "name", type, true) gives "org.name"; refPropType is read only when
     * isQueryProp is false and the format is not blank, "id" or "number_name", so it may be null
     * otherwise.
     */
    static String tran(String field, String attr, BasedataEntityType refPropType, boolean isQueryProp){
        if(HRStringUtils.isBlank(attr)){
            return field;
        }
        switch (attr){
            case NUMBER:
                return field + "." + (isQueryProp ? "number" : refPropType.getNumberProperty());
            case NAME:
                return field + "." + (isQueryProp ? "name" : refPropType.getNameProperty());
            case NUMBER_NAME:
                return field;
            case ID:
                return field + "." + ID;
            default:
                return field + "." + (isQueryProp ? "number" : refPropType.getNumberProperty());
        }
    }
}

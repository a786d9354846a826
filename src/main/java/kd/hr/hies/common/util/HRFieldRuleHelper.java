/*
 * Decides whether a field on one entry row must be filled in. The field's static must-input flag
 * is checked first; when the property also carries a must-input condition, the JSON is parsed and
 * its "RuleCondition" expression is evaluated against the given row to give the answer. Any error
 * along the way is logged and treated as not required.
 */
package kd.hr.hies.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldRuleHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * description: 动态属性必录规则工具类
 *
 */
public class HRFieldRuleHelper {
    private static Log LOG = LogFactory.getLog(HRFieldRuleHelper.class);

    /**
     * 判断分录行中的字段是否必录（含必录条件）
     */
    public static boolean isMustInputForEntry(MainEntityType mainEntityType, EntityType entityType, DynamicObject entryDy, String prop) {
        // An unknown key gives null, which matches none of the instanceof checks, so the method
        // returns false.
        IDataEntityProperty property = entityType.findProperty(prop);
        boolean mustProp = false;
        if (property instanceof FieldProp) {
            mustProp = ((FieldProp) property).isMustInput();
        } else if (property instanceof MulBasedataProp) {
            mustProp = ((MulBasedataProp) property).isMustInput();
        } else if (property instanceof BasedataProp) {
            mustProp = ((BasedataProp) property).isMustInput();
        } else if (property instanceof RefBillProp) {
            mustProp = ((RefBillProp) property).isMustInput();
        }
        // Without the static flag the field is never required, whatever condition it carries.
        if (!mustProp) {
            return false;
        }
        boolean mustInput = false;
        if (property instanceof IFieldRuleHandle) {
            String mustInputCondition = ((IFieldRuleHandle) property).getMustInputCondition();
            if (StringUtils.isNotBlank(mustInputCondition)) {
                try {
                    // Only the "RuleCondition" entry of the stored JSON is read; a blank
                    // expression leaves mustInput false, so the field is then not required.
                    Map mustInputMap = SerializationUtils.fromJsonString(mustInputCondition, HashMap.class);
                    String express = (String) mustInputMap.get("RuleCondition");
                    if (StringUtils.isNotBlank(express)) {
                        // The row model binds the expression to this entry entity inside the main
                        // entity, and the passed entry becomes the active row at index 0, so the
                        // expression sees only that row's values.
                        RowDataModel rowModel = new RowDataModel(entityType.getName(), mainEntityType);
                        final ExpressionParameter parameter = new ExpressionParameter(express, rowModel);
                        parameter.setActiveRow(entryDy);
                        parameter.setRowIndex(0);
                        Object expValue = CalcExprParser.getExpressionValue(parameter);
                        // A null result or Boolean false means not required; a non-Boolean result
                        // fails the cast and ends in the catch below, which also returns false.
                        if (expValue != null && (Boolean) expValue) {
                            mustInput = true;
                        }
                    }
                } catch (Exception e) {
                    // Parse and evaluation failures are logged and reported as not required
                    // instead of being thrown to the caller.
                    LOG.error(e);
                    return false;
                }
            } else {
                // A required field with no condition is always required.
                mustInput = true;
            }
            return mustInput;
        } else {
            // Properties without rule handling depend only on the static flag.
            return true;
        }
    }
}

// Stand-in for the host platform: a field with a must-input rule.
package kd.bos.entity.property;

public interface IFieldRuleHandle {
    /** JSON text whose "RuleCondition" holds the condition under which the field is required. */
    String getMustInputCondition();
}

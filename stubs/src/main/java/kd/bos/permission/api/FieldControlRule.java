// Stand-in for the host platform: one field control rule: the fields a user can not read and can not write.
package kd.bos.permission.api;

import java.util.Set;

public class FieldControlRule {
    private final Set<String> canNotReadFields;
    private final Set<String> canNotWriteFields;

    public FieldControlRule(Set<String> canNotReadFields, Set<String> canNotWriteFields) {
        this.canNotReadFields = canNotReadFields;
        this.canNotWriteFields = canNotWriteFields;
    }

    public Set<String> getCanNotReadFields() {
        return canNotReadFields;
    }

    public Set<String> getCanNotWriteFields() {
        return canNotWriteFields;
    }
}

// Stand-in for the host platform: an operation a form invokes on its data entities.
package kd.bos.form.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormOperate {
    private final String operateKey;
    private final String entityNumber;

    public FormOperate(String operateKey, String entityNumber) {
        this.operateKey = operateKey;
        this.entityNumber = entityNumber;
    }

    /** The operation object of this key: a Save when the entity's metadata gives it the type "save". */
    public static FormOperate of(String operateKey, String entityNumber) {
        return "save".equals(OperationServiceHelper.operationType(operateKey, entityNumber))
                ? new Save(operateKey, entityNumber) : new FormOperate(operateKey, entityNumber);
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /** Runs the operation through the operation service on the form's data entities. */
    public OperationResult invokeOperation(DynamicObject... dataEntities) {
        return OperationServiceHelper.executeOperate(operateKey, entityNumber, dataEntities);
    }
}

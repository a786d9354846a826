// Stand-in for the host platform: base of an operation's validators; collects error messages per data entity.
package kd.hr.hbp.opplugin.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public abstract class HRDataBaseValidator {
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String operateKey;
    private final List<Map.Entry<ExtendedDataEntity, String>> errors = new ArrayList<>();

    public abstract void validate();

    /** Called by the operation before validate(). */
    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        errors.clear();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(Map.entry(dataEntity, message));
    }

    /** The messages added during validate(), with the data entity each one is about. */
    public List<Map.Entry<ExtendedDataEntity, String>> getErrors() {
        return errors;
    }
}

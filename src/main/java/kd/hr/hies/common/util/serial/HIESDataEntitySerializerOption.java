/*
 * Options of the data-entity serializer: whether the type description, the referenced (complex)
 * objects, the collections and the entity state are written, and the binder that picks the
 * properties. By default complex and collection properties are written, the type and the state
 * are not.
 */
package kd.hr.hies.common.util.serial;

public class HIESDataEntitySerializerOption {
    private boolean includeType;
    private boolean includeComplexProperty = true;
    private boolean includeCollectionProperty = true;
    private boolean includeDataEntityState;
    private HIESIDataEntityBinder dataEntityBinder = new HIESIDataEntityBinder() {
    };

    public boolean isIncludeType() {
        return includeType;
    }

    public void setIncludeType(boolean includeType) {
        this.includeType = includeType;
    }

    public boolean isIncludeComplexProperty() {
        return includeComplexProperty;
    }

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
        this.includeComplexProperty = includeComplexProperty;
    }

    public boolean isIncludeCollectionProperty() {
        return includeCollectionProperty;
    }

    public void setIncludeCollectionProperty(boolean includeCollectionProperty) {
        this.includeCollectionProperty = includeCollectionProperty;
    }

    public boolean isIncludeDataEntityState() {
        return includeDataEntityState;
    }

    public void setIncludeDataEntityState(boolean includeDataEntityState) {
        this.includeDataEntityState = includeDataEntityState;
    }

    public HIESIDataEntityBinder getDataEntityBinder() {
        return dataEntityBinder;
    }
}

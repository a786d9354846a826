// Stand-in for the host platform: a field that refers to one base-data object; the referenced type is resolved by entity number.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RefEntityType;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldHandle, IFieldRuleHandle {
    private String baseEntityId;
    private boolean mustInput;
    private String mustInputCondition;
    private String orgProp;
    private boolean showUsed = true;
    private boolean importable = true;
    private boolean exportable = true;
    private boolean sysField;
    private List<String> refProps;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The type of the referenced objects, built from the metadata when first asked for and named after the properties the field selects. */
    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        if (type == null && getBaseEntityId() != null) {
            type = EntityMetadataCache.getRefEntityType(getBaseEntityId(), getDynamicComplexPropertyType().getName(), 1);
            setComplexType(type);
        }
        return type;
    }

    /** The reference as the form declares it: named "entity[prop,prop]" after the properties it shows. */
    @Override
    public DynamicObjectType getDynamicComplexPropertyType() {
        RefEntityType ref = new RefEntityType();
        String base = getBaseEntityId();
        ref.setName(refProps == null || refProps.isEmpty() ? base : base + "[" + String.join(",", refProps) + "]");
        ref.setEntityTypeId(base);
        return ref;
    }

    public void setRefProps(List<String> refProps) {
        this.refProps = refProps;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getMustInputCondition() {
        return mustInputCondition;
    }

    public void setMustInputCondition(String mustInputCondition) {
        this.mustInputCondition = mustInputCondition;
    }

    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isImportable() {
        return importable;
    }

    public void setImportable(boolean importable) {
        this.importable = importable;
    }

    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    public boolean isSysField() {
        return sysField;
    }

    public void setSysField(boolean sysField) {
        this.sysField = sysField;
    }
}

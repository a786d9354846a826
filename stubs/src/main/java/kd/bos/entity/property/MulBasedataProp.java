// Stand-in for the host platform: a field that refers to several base-data objects; each row holds one in "fbasedataid".
package kd.bos.entity.property;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class MulBasedataProp extends DynamicCollectionProperty implements IBasedataField, IFieldHandle, IFieldRuleHandle {
    private String baseEntityId;
    private boolean mustInput;
    private String mustInputCondition;
    private String orgProp;
    private boolean showUsed = true;
    private boolean importable = true;
    private boolean exportable = true;
    private boolean sysField;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        return baseEntityId == null ? null : EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    /** The row type: a pkid, the referenced object in fbasedataid and its id in fbasedataid_id. */
    @Override
    public DynamicObjectType getItemType() {
        DynamicObjectType type = super.getItemType();
        if (type == null) {
            type = new DynamicObjectType(getName());
            LongProp pkid = new LongProp(true);
            pkid.setName("pkid");
            type.registerSimpleProperty(pkid);
            LongProp refId = new LongProp();
            refId.setName("fbasedataid_id");
            type.registerSimpleProperty(refId);
            DynamicComplexProperty ref = new BasedataProp();
            ref.setName("fbasedataid");
            ((BasedataProp) ref).setBaseEntityId(baseEntityId);
            ref.setRefIdProp(refId);
            type.registerComplexProperty(ref);
            setItemType(type);
        }
        return type;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        Object value = ((kd.bos.dataentity.entity.DynamicObject) dataEntity).getSlot(this);
        if (value == null) {
            value = new MulBasedataDynamicObjectCollection(getItemType(), dataEntity);
            ((kd.bos.dataentity.entity.DynamicObject) dataEntity).setSlot(this, value);
        }
        return value;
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

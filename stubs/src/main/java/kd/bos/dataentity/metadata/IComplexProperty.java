// Stand-in for the host platform: a property holding one data entity of another type.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
    IDataEntityType getComplexType();

    String getRefIdPropName();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);
}

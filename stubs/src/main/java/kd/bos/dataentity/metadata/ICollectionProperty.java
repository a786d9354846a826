// Stand-in for the host platform: a property holding a list of data entities.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
    IDataEntityType getItemType();

    Object getValue(Object dataEntity);
}

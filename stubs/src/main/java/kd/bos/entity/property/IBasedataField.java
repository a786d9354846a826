// Stand-in for the host platform: a field that refers to base data.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBasedataField extends IDataEntityProperty {
    String getBaseEntityId();

    IDataEntityType getComplexType();

    String getOrgProp();

    boolean isImportable();

    boolean isShowUsed();
}

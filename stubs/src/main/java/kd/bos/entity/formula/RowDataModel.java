// Stand-in for the host platform: the rows an expression is evaluated on: one entry (or the header) of a main entity.
package kd.bos.entity.formula;

import kd.bos.entity.MainEntityType;

public class RowDataModel {
    private final String entityKey;
    private final MainEntityType mainEntityType;

    public RowDataModel(String entityKey, MainEntityType mainEntityType) {
        this.entityKey = entityKey;
        this.mainEntityType = mainEntityType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }
}

// Stand-in for the host platform: base of data entities that carry a state.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    private final DataEntityState dataEntityState = new DataEntityState();

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }
}

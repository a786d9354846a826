// Stand-in for the host platform: where a data entity came from and what changed in it.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DataEntityState {
    private boolean fromDatabase;
    private boolean removedItems;
    private long instanceId;
    private PkSnapshotSet pkSnapshotSet;
    private long[] bizChangeFlags = new long[0];
    private long[] dirtyFlags = new long[0];
    private Map<String, EntryInfo> entryInfos;
    private Map<String, Boolean> cacheState;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean getRemovedItems() {
        return removedItems;
    }

    public void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public PkSnapshotSet getPkSnapshotSet() {
        return pkSnapshotSet;
    }

    public void setPkSnapshotSet(PkSnapshotSet pkSnapshotSet) {
        this.pkSnapshotSet = pkSnapshotSet;
    }

    public long[] getBizChangeFlags() {
        return bizChangeFlags;
    }

    public void setBizChangeFlags(long[] bizChangeFlags) {
        this.bizChangeFlags = bizChangeFlags;
    }

    public long[] getDirtyFlags() {
        return dirtyFlags;
    }

    public void setDirtyFlags(long[] dirtyFlags) {
        this.dirtyFlags = dirtyFlags;
    }

    public Map<String, EntryInfo> getEntryInfos() {
        return entryInfos;
    }

    public void setEntryInfos(Map<String, EntryInfo> entryInfos) {
        this.entryInfos = entryInfos;
    }

    public Map<String, Boolean> getCacheState() {
        return cacheState;
    }

    public void setCacheState(Map<String, Boolean> cacheState) {
        this.cacheState = cacheState;
    }
}

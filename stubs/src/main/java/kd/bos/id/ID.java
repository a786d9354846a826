// Stand-in for the host platform: new ids.
package kd.bos.id;

import kd.bos.orm.DataStore;

public class ID {
    public static long genLongId() {
        return DataStore.genId();
    }
}

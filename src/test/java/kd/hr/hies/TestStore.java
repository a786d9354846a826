package kd.hr.hies;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stores a row of an entity for a test, through the host's own service. */
public final class TestStore {
    private TestStore() {
    }

    /** Saves a new object of the entity with the given field values (key, value, key, value…). */
    public static DynamicObject save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return (DynamicObject) helper.saveOne(obj);
    }
}

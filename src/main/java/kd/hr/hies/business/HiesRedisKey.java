/*
 * Keys of this module's entries in the distributed cache; callers prefix them with the account id.
 * TASK_NUMBER holds the daily task serial counter and TASK_NUMBER_LOCK names the lock guarding its
 * daily reset.
 */
package kd.hr.hies.business;

public enum HiesRedisKey {
    TASK_NUMBER("task_number"),
    TASK_NUMBER_LOCK("task_number_lock");

    private final String value;

    HiesRedisKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

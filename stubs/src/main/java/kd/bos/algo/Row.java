// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

public interface Row {
    Object get(String field);

    Object get(int index);

    default String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    default String getString(int index) {
        Object v = get(index);
        return v == null ? null : v.toString();
    }

    default Long getLong(String field) {
        return toLong(get(field));
    }

    default Long getLong(int index) {
        return toLong(get(index));
    }

    default Integer getInteger(String field) {
        Long v = toLong(get(field));
        return v == null ? null : v.intValue();
    }

    default Boolean getBoolean(String field) {
        Object v = get(field);
        return v == null ? null : kd.bos.dataentity.entity.DynamicObject.toBoolean(v);
    }

    static Long toLong(Object v) {
        return v == null ? null : kd.bos.dataentity.entity.DynamicObject.toLong(v);
    }
}

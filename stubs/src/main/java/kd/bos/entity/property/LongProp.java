// Stand-in for the host platform: a long field, often the primary key or a reference id.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    public LongProp() {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }

    public LongProp(boolean primaryKey) {
        this();
        setPrimaryKey(primaryKey);
    }
}

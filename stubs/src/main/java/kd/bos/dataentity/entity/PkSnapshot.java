// Stand-in for the host platform: the primary keys one table held when the entity was loaded.
package kd.bos.dataentity.entity;

public class PkSnapshot {
    public String TableName;
    public Object[] Oids;
    public Object[] Opids;
}

// Stand-in for the host platform: a field that refers to a row of a query entity.
package kd.bos.ext.hr.metadata.prop;

public interface IQueryProp {
    String getBaseEntityId();
}

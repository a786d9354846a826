// Stand-in for the host platform: a field a query entity offers.
package kd.bos.entity;

public class QuerySelectField {
    private final String alias;

    public QuerySelectField(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}

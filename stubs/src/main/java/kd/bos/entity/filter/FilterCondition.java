// Stand-in for the host platform: a filter set on a field's metadata: a list of {"field", "cp", "value"} conditions.
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

public class FilterCondition {
    private final List<Map<String, Object>> filter;

    public FilterCondition(List<Map<String, Object>> filter) {
        this.filter = filter;
    }

    public List<Map<String, Object>> getFilter() {
        return filter;
    }
}

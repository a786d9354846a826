// Stand-in for the host platform: turns a filter condition into a QFilter on its entity (conditions joined by "and").
package kd.bos.entity.filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FilterBuilder {
    private final FilterBuilderParameter parameter;
    private QFilter qFilter;

    public FilterBuilder(FilterBuilderParameter parameter) {
        this.parameter = parameter;
    }

    /**
     * A condition on a field the entity lacks is an error. With base-data ids to parse, a condition
     * on a base-data field gives numbers of the referenced rows ("=", "in", or a negation), which
     * become their ids.
     */
    public void buildFilter() {
        qFilter = null;
        for (Map<String, Object> cond : parameter.getFilterCondition().getFilter()) {
            String field = (String) cond.get("field");
            String cp = (String) cond.get("cp");
            Object value = cond.get("value");
            IDataEntityProperty prop = parameter.getEntityType().getAllFields().get(field.split("\\.")[0]);
            if (prop == null) {
                throw new IllegalArgumentException("no field " + field + " on " + parameter.getEntityType().getName());
            }
            QFilter one;
            if (parameter.isNeedParseBaseDataIds() && prop instanceof IBasedataField && !field.contains(".")) {
                List<Object> numbers = value instanceof Collection ? new java.util.ArrayList<>((Collection<?>) value)
                        : Arrays.asList(String.valueOf(value).split(","));
                List<Object> ids = QueryServiceHelper.query(((IBasedataField) prop).getBaseEntityId(), "id",
                        new QFilter[] {new QFilter("number", "in", numbers)}).stream()
                        .map(row -> row.get("id")).collect(Collectors.toList());
                boolean negated = cp.startsWith("not") || "<>".equals(cp) || "!=".equals(cp);
                one = new QFilter(field, negated ? "not in" : "in", ids);
            } else {
                one = new QFilter(field, cp, value);
            }
            qFilter = qFilter == null ? one : qFilter.and(one);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}

// Stand-in for the host platform: a filter condition "property compare value", joined to others by and/or.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    /** Joins the filter to this one (this one is changed and returned). */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The joined filters; with recursive, also those joined to them. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> list = new ArrayList<>();
        for (QFilterNest nest : nests) {
            list.add(nest);
            if (recursive) {
                list.addAll(nest.getFilter().getNests(true));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (value instanceof Collection) {
            sb.append(" (").append(String.join(",", ((Collection<?>) value).stream().map(QFilter::literal).toArray(String[]::new))).append(')');
        } else if (value instanceof Object[]) {
            sb.append(" (").append(String.join(",", java.util.Arrays.stream((Object[]) value).map(QFilter::literal).toArray(String[]::new))).append(')');
        } else if (!cp.startsWith("is ")) {
            sb.append(' ').append(literal(value));
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp().toUpperCase()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    private static String literal(Object v) {
        return v instanceof String ? "'" + v + "'" : String.valueOf(v);
    }

    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}

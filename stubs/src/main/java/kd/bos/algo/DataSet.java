// Stand-in for the host platform: rows read at once into memory, iterated once (copy() gives a fresh one).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<String> columns;
    private final List<Object[]> rows;
    private int next;

    public DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /** Rows given as maps from column name to value, all with the given columns. */
    public static DataSet of(List<String> columns, List<Map<String, Object>> maps) {
        List<Object[]> rows = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = map.get(columns.get(i));
            }
            rows.add(row);
        }
        return new DataSet(columns, rows);
    }

    public List<String> getColumns() {
        return columns;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return new ArrayRow(columns, rows.get(next++));
    }

    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    public DataSet copy() {
        return new DataSet(columns, rows);
    }

    /** This data set's remaining rows followed by the other's, under this one's columns. */
    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows.subList(next, rows.size()));
        all.addAll(other.rows.subList(other.next, other.rows.size()));
        return new DataSet(columns, all);
    }

    /**
     * In this stub, close only marks every row as read, whereas the platform's DataSet releases
     * the query resources behind it.
     */
    public void close() {
        next = rows.size();
    }

    private static final class ArrayRow implements Row {
        private final Map<String, Integer> index = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final Object[] values;

        ArrayRow(List<String> columns, Object[] values) {
            for (int i = 0; i < columns.size(); i++) {
                index.putIfAbsent(columns.get(i), i);
            }
            this.values = values;
        }

        public Object get(String field) {
            Integer i = index.get(field);
            if (i == null) {
                throw new IllegalArgumentException("no field " + field + " in " + index.keySet());
            }
            return values[i];
        }

        public Object get(int i) {
            return values[i];
        }
    }
}

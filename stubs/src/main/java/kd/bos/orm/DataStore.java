// Stand-in for the host platform: the data store, an in-memory H2 database with one table per entity and entry.
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.MetadataFiles;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final DataStore INSTANCE = new DataStore();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private final Connection conn;

    private DataStore() {
        try {
            // Rows live only in this in-memory database for as long as the JVM runs, unlike the
            // platform's persistent database.
            conn = DriverManager.getConnection("jdbc:h2:mem:host;DB_CLOSE_DELAY=-1");
            try (Statement st = conn.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN (FNUMBER VARCHAR PRIMARY KEY, FVERSION VARCHAR, FPARENTID VARCHAR)");
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataStore get() {
        return INSTANCE;
    }

    public static long genId() {
        return IDS.incrementAndGet();
    }

    public Connection connection() {
        return conn;
    }

    // ---------------------------------------------------------------- tables

    /** Creates the tables of an entity and its entries, and records the form's number and version. */
    public synchronized void createTables(MainEntityType type) {
        createTable(type, null);
        String text = MetadataFiles.text(type.getName());
        update("MERGE INTO T_META_FORMDESIGN (FNUMBER, FVERSION, FPARENTID) KEY (FNUMBER) VALUES (?, ?, ?)",
                type.getName(), text == null ? "" : Integer.toHexString(text.hashCode()),
                MetadataFiles.find(type.getName()) == null ? "" : MetadataFiles.find(type.getName()).getString("parent"));
    }

    private void createTable(EntityType type, String parentColumn) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getAlias()).append(" (");
        List<String> cols = new ArrayList<>();
        if (parentColumn != null) {
            cols.add(parentColumn + " VARCHAR");
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntryType entry = (EntryType) ((EntryProp) p).getItemType();
                createTable(entry, pkColumn(type));
            } else if (hasColumn(p)) {
                String col = p.getAlias() + " " + sqlType(p);
                cols.add(p == type.getPrimaryKey() ? col + " PRIMARY KEY" : col);
            }
        }
        sql.append(String.join(", ", cols)).append(')');
        update(sql.toString());
    }

    private static boolean hasColumn(IDataEntityProperty p) {
        return p.getAlias() != null && !p.getAlias().isEmpty() && !p.isDbIgnore();
    }

    private static String pkColumn(DynamicObjectType type) {
        return type.getPrimaryKey().getAlias();
    }

    private static String sqlType(IDataEntityProperty p) {
        if (p instanceof LongProp || p instanceof BigIntProp) {
            return "BIGINT";
        }
        if (p instanceof IntegerProp) {
            return "INT";
        }
        if (p instanceof DecimalProp) {
            return "DECIMAL(38,10)";
        }
        if (p instanceof DateProp || p instanceof DateTimeProp) {
            return "TIMESTAMP";
        }
        return "VARCHAR";
    }

    public synchronized int update(String sql, Object... params) {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    /** Runs a query and returns its rows under the column labels. */
    public synchronized DataSet sqlQuery(String sql, Object... params) {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    columns.add(md.getColumnLabel(i));
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[columns.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new DataSet(columns, rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    // ---------------------------------------------------------------- save and delete

    /** Stores the object and its entry rows, giving new ids to rows without one. */
    public synchronized DynamicObject save(DynamicObject obj) {
        MainEntityType type = (MainEntityType) obj.getDataEntityType();
        assignIds(obj);
        Object pk = obj.getPkValue();
        deleteRows(type, pk);
        insert(type, obj, null, null);
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    private void assignIds(DynamicObject obj) {
        ISimpleProperty pk = obj.getDataEntityType().getPrimaryKey();
        Object id = pk.getValue(obj);
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L) || "".equals(id)) {
            pk.setValue(obj, pk instanceof LongProp ? (Object) genId() : String.valueOf(genId()));
        }
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) p.getValueFast(obj)) {
                    if (row.getDataEntityType().getProperty("seq") != null && row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    seq++;
                    assignIds(row);
                }
            }
        }
    }

    private void insert(DynamicObjectType type, DynamicObject obj, String parentColumn, Object parentId) {
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (parentColumn != null) {
            cols.add(parentColumn);
            values.add(String.valueOf(parentId));
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                continue;
            }
            if (hasColumn(p)) {
                cols.add(p.getAlias());
                values.add(toDb(p, p.getValueFast(obj)));
            }
        }
        String marks = String.join(", ", java.util.Collections.nCopies(cols.size(), "?"));
        update("INSERT INTO " + type.getAlias() + " (" + String.join(", ", cols) + ") VALUES (" + marks + ")", values.toArray());
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntryType entry = (EntryType) ((EntryProp) p).getItemType();
                for (DynamicObject row : (DynamicObjectCollection) p.getValueFast(obj)) {
                    insert(entry, row, pkColumn(type), obj.getPkValue());
                }
            }
        }
    }

    /** Removes the object with this key, with its entry rows. */
    public synchronized void delete(MainEntityType type, Object pk) {
        deleteRows(type, pk);
    }

    private void deleteRows(DynamicObjectType type, Object pk) {
        update("DELETE FROM " + type.getAlias() + " WHERE " + pkColumn(type) + " = ?", String.valueOf(pk));
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                deleteEntry((EntryType) ((EntryProp) p).getItemType(), pkColumn(type), pk);
            }
        }
    }

    private void deleteEntry(EntryType entry, String parentColumn, Object parentId) {
        for (IDataEntityProperty p : entry.getProperties()) {
            if (p instanceof EntryProp) {
                EntryType sub = (EntryType) ((EntryProp) p).getItemType();
                DataSet rows = sqlQuery("SELECT " + pkColumn(entry) + " FROM " + entry.getAlias() + " WHERE " + parentColumn + " = ?", String.valueOf(parentId));
                rows.forEach(r -> deleteEntry(sub, pkColumn(entry), r.get(0)));
            }
        }
        update("DELETE FROM " + entry.getAlias() + " WHERE " + parentColumn + " = ?", String.valueOf(parentId));
    }

    private static Object toDb(IDataEntityProperty p, Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : String.valueOf(pk);
        }
        if (p instanceof MulBasedataProp) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                ids.add(row.get("fbasedataid_id"));
            }
            return JSON.toJSONString(ids);
        }
        if (v instanceof ILocaleString) {
            return JSON.toJSONString(v);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        return v;
    }

    // ---------------------------------------------------------------- load

    /** Every object of the entity, with its entries and referenced objects. */
    public synchronized List<DynamicObject> loadAll(MainEntityType type) {
        return load(type, null, new HashMap<>());
    }

    /** The objects of the entity whose keys are given (all when null). */
    private List<DynamicObject> load(MainEntityType type, Collection<?> ids, Map<String, DynamicObject> cache) {
        DataSet rows = ids == null ? sqlQuery("SELECT * FROM " + type.getAlias())
                : sqlQuery("SELECT * FROM " + type.getAlias() + " WHERE " + pkColumn(type) + " IN ("
                        + String.join(", ", java.util.Collections.nCopies(ids.size(), "?")) + ")",
                        ids.stream().map(String::valueOf).toArray());
        List<DynamicObject> list = new ArrayList<>();
        Map<String, Object[]> byId = new LinkedHashMap<>();
        List<String> columns = rows.getColumns();
        for (kd.bos.algo.Row r : rows) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = r.get(i);
            }
            byId.put(String.valueOf(r.get(pkColumn(type))), values);
        }
        List<String> keys = new ArrayList<>();
        if (ids == null) {
            keys.addAll(byId.keySet());
        } else {
            ids.forEach(id -> keys.add(String.valueOf(id)));
        }
        for (String key : keys) {
            Object[] values = byId.get(key);
            if (values == null) {
                continue;
            }
            String cacheKey = type.getName() + "#" + key;
            DynamicObject obj = cache.get(cacheKey);
            if (obj == null) {
                obj = new DynamicObject(type);
                cache.put(cacheKey, obj);
                fillObject(obj, type, columns, values, cache);
                obj.getDataEntityState().setFromDatabase(true);
            }
            list.add(obj);
        }
        return list;
    }

    private void fillObject(DynamicObject obj, DynamicObjectType type, List<String> columns, Object[] values,
            Map<String, DynamicObject> cache) {
        Map<String, Object> byColumn = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < columns.size(); i++) {
            byColumn.put(columns.get(i), values[i]);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntryType entry = (EntryType) ((EntryProp) p).getItemType();
                DynamicObjectCollection rows = (DynamicObjectCollection) p.getValueFast(obj);
                DataSet ds = sqlQuery("SELECT * FROM " + entry.getAlias() + " WHERE " + pkColumn(type)
                        + " = ? ORDER BY " + (entry.getProperty("seq") != null ? "FSEQ, " : "") + pkColumn(entry),
                        String.valueOf(byColumn.get(pkColumn(type))));
                for (kd.bos.algo.Row r : ds) {
                    Object[] rv = new Object[ds.getColumns().size()];
                    for (int i = 0; i < rv.length; i++) {
                        rv[i] = r.get(i);
                    }
                    DynamicObject row = new DynamicObject(entry);
                    fillObject(row, entry, ds.getColumns(), rv, cache);
                    rows.add(row);
                }
            } else if (hasColumn(p)) {
                Object v = byColumn.get(p.getAlias());
                p.setValueFast(obj, fromDb(p, v, cache));
            }
        }
    }

    private Object fromDb(IDataEntityProperty p, Object v, Map<String, DynamicObject> cache) {
        if (p instanceof MulBasedataProp) {
            MulBasedataProp mp = (MulBasedataProp) p;
            DynamicObjectCollection rows = new DynamicObjectCollection(mp.getItemType(), null);
            if (v != null) {
                for (Object id : JSON.parseArray(v.toString())) {
                    DynamicObject row = new DynamicObject(mp.getItemType());
                    row.set("pkid", genId());
                    row.set("fbasedataid", reference((MainEntityType) mp.getComplexType(), id, cache));
                    rows.add(row);
                }
            }
            return rows;
        }
        if (p instanceof IComplexProperty) {
            DynamicObjectType ref = p instanceof BasedataProp ? type(((BasedataProp) p).getBaseEntityId())
                    : (DynamicObjectType) ((IComplexProperty) p).getComplexType();
            return v == null ? null : reference((MainEntityType) ref, v, cache);
        }
        if (v == null) {
            return p instanceof DynamicSimpleProperty ? ((DynamicSimpleProperty) p).getDefaultValue() : null;
        }
        if (p instanceof ILocaleProperty) {
            Map<?, ?> map = JSON.parseObject(v.toString());
            kd.bos.dataentity.entity.OrmLocaleValue lv = new kd.bos.dataentity.entity.OrmLocaleValue();
            map.forEach((k, t) -> lv.put(String.valueOf(k), t == null ? null : t.toString()));
            return lv;
        }
        return convert(p, v);
    }

    /** The referenced object with this key, loaded once per load; a key with no row gives an object holding only the key. */
    private DynamicObject reference(MainEntityType type, Object id, Map<String, DynamicObject> cache) {
        Object key = convert(type.getPrimaryKey(), id);
        DynamicObject obj = cache.get(type.getName() + "#" + key);
        if (obj == null) {
            List<DynamicObject> found = load(type, java.util.Collections.singleton(key), cache);
            if (found.isEmpty()) {
                obj = new DynamicObject(type);
                type.getPrimaryKey().setValue(obj, key);
            } else {
                obj = found.get(0);
            }
        }
        return obj;
    }

    /** Converts a stored or given value to the type the property holds. */
    public static Object convert(IDataEntityProperty p, Object v) {
        if (v == null) {
            return null;
        }
        if (p instanceof LongProp || p instanceof BigIntProp) {
            return DynamicObject.toLong(v);
        }
        if (p instanceof IntegerProp) {
            return (int) DynamicObject.toLong(v);
        }
        if (p instanceof BooleanProp) {
            return DynamicObject.toBoolean(v);
        }
        if (p instanceof DecimalProp) {
            return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
        }
        if (p instanceof DateProp || p instanceof DateTimeProp) {
            return v instanceof Date ? new Date(((Date) v).getTime()) : v;
        }
        if (p.getPropertyType() == String.class && !(v instanceof String)) {
            return v.toString();
        }
        return v;
    }

    // ---------------------------------------------------------------- query

    /** The objects matching all filters, ordered. */
    public synchronized List<DynamicObject> load(MainEntityType type, QFilter[] filters, String orderBy) {
        checkQuery(type, null, filters, orderBy);
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject obj : loadAll(type)) {
            if (matches(obj, null, null, filters)) {
                list.add(obj);
            }
        }
        sort(list, orderBy, (o, path) -> first(resolve(o, null, null, path)));
        return list;
    }

    /** Rows of the selected paths ("a, b.c, d as x" or "d x") for the objects matching the filters, one row per entry row when an entry is selected. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> queryRows(MainEntityType type, String selectFields, QFilter[] filters,
            String orderBy, int start, int limit, boolean distinct) {
        Map<String, String> select = parseSelect(type, selectFields);
        checkQuery(type, select, filters, orderBy);
        String entryKey = null;
        for (String path : select.values()) {
            String head = path.split("\\.")[0];
            if (type.getProperty(head) instanceof EntryProp) {
                entryKey = head;
                break;
            }
        }
        List<Object[]> matched = new ArrayList<>();
        // The whole entity is loaded and filtered here in Java, not translated into one SQL query
        // as the platform's ORM does.
        for (DynamicObject obj : loadAll(type)) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entryKey == null) {
                entryRows.add(null);
            } else {
                entryRows.addAll(obj.getDynamicObjectCollection(entryKey));
            }
            for (DynamicObject entryRow : entryRows) {
                if (!matches(obj, entryKey, entryRow, filters)) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : select.entrySet()) {
                    row.put(e.getKey(), plain(first(resolve(obj, entryKey, entryRow, e.getValue()))));
                }
                matched.add(new Object[] {row, obj, entryRow});
            }
        }
        String entry = entryKey;
        sort(matched, orderBy, (m, path) -> ((Map<?, ?>) m[0]).containsKey(path) ? ((Map<?, ?>) m[0]).get(path)
                : first(resolve((DynamicObject) m[1], entry, (DynamicObject) m[2], path)));
        List<Map<String, Object>> rows = new ArrayList<>();
        matched.forEach(m -> rows.add((Map<String, Object>) m[0]));
        List<Map<String, Object>> result = distinct ? new ArrayList<>(new LinkedHashSet<>(rows)) : rows;
        int from = Math.max(0, start);
        int to = limit > 0 ? Math.min(result.size(), from + limit) : result.size();
        return from >= to ? new ArrayList<>() : new ArrayList<>(result.subList(from, to));
    }

    /** Fails as the host does when a selected, filtered or ordered path names a field that the entity lacks. */
    private static void checkQuery(MainEntityType type, Map<String, String> select, QFilter[] filters, String orderBy) {
        List<String> paths = new ArrayList<>(select == null ? java.util.Collections.emptyList() : select.values());
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                paths.add(f.getProperty());
                f.getNests(true).forEach(n -> paths.add(n.getFilter().getProperty()));
            }
        }
        for (String item : orderBy == null ? new String[0] : orderBy.split(",")) {
            String path = item.trim().split("\\s+")[0];
            if (!path.isEmpty() && (select == null || !select.containsKey(path))) {
                paths.add(path);
            }
        }
        paths.forEach(path -> checkPath(type, path));
    }

    public static void checkPath(DynamicObjectType type, String path) {
        if (path == null || path.matches("-?\\d+") || type.getProperty(path) != null) {
            return;
        }
        String[] parts = path.split("\\.");
        DynamicObjectType cur = type;
        for (int i = 0; i < parts.length; i++) {
            IDataEntityProperty p = cur.getProperty(parts[i]);
            boolean last = i == parts.length - 1;
            if (p == null && last && parts[i].endsWith("_id") && cur.getProperty(parts[i].substring(0, parts[i].length() - 3)) != null) {
                return;
            }
            if (p == null || !last && !(p instanceof ICollectionProperty || p instanceof IComplexProperty)) {
                throw new KDBizException("entity " + type.getName() + " has no field " + path);
            }
            if (p instanceof BasedataProp) {
                cur = type(((BasedataProp) p).getBaseEntityId());
            } else if (p instanceof ICollectionProperty) {
                cur = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
            } else if (p instanceof IComplexProperty) {
                cur = (DynamicObjectType) ((IComplexProperty) p).getComplexType();
            }
        }
    }

    public DataSet queryDataSet(MainEntityType type, String selectFields, QFilter[] filters, String orderBy, int start,
            int limit, boolean distinct) {
        List<Map<String, Object>> rows = queryRows(type, selectFields, filters, orderBy, start, limit, distinct);
        return DataSet.of(new ArrayList<>(parseSelect(type, selectFields).keySet()), rows);
    }

    /** The rows as a collection of objects whose properties are the selected names. */
    public DynamicObjectCollection query(MainEntityType type, String selectFields, QFilter[] filters, String orderBy,
            int limit) {
        Map<String, String> select = parseSelect(type, selectFields);
        DynamicObjectType rowType = rowType(type.getName(), select.keySet());
        DynamicObjectCollection coll = new DynamicObjectCollection(rowType, null);
        for (Map<String, Object> row : queryRows(type, selectFields, filters, orderBy, 0, limit, false)) {
            DynamicObject obj = new DynamicObject(rowType);
            row.forEach(obj::set);
            coll.add(obj);
        }
        return coll;
    }

    /** A type with one plain property per name; "id" is its key. */
    public static DynamicObjectType rowType(String name, Collection<String> names) {
        DynamicObjectType rowType = new DynamicObjectType(name);
        for (String alias : names) {
            DynamicSimpleProperty p = new DynamicSimpleProperty(alias, Object.class, null);
            p.setPrimaryKey("id".equals(alias));
            rowType.registerSimpleProperty(p);
        }
        return rowType;
    }

    /** Alias to path, in select order; "*" or blank selects every plain field of the header. */
    private static Map<String, String> parseSelect(MainEntityType type, String selectFields) {
        Map<String, String> select = new LinkedHashMap<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (!(p instanceof ICollectionProperty)) {
                    select.put(p.getName(), p.getName());
                }
            }
            return select;
        }
        for (String item : selectFields.split(",")) {
            String s = item.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] parts = s.split("\\s+");
            String alias = parts.length >= 3 && "as".equalsIgnoreCase(parts[1]) ? parts[2] : parts.length == 2 ? parts[1] : parts[0];
            select.put(alias, parts[0]);
        }
        return select;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    private static Object first(Object v) {
        if (v instanceof List) {
            List<?> list = (List<?>) v;
            return list.isEmpty() ? null : list.get(0);
        }
        return v;
    }

    private static <T> void sort(List<T> list, String orderBy, java.util.function.BiFunction<T, String, Object> value) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> cmp = null;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<T> c = (a, b) -> compare(plain(value.apply(a, parts[0])), plain(value.apply(b, parts[0])));
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            list.sort(cmp);
        }
    }

    // ---------------------------------------------------------------- filters

    /** Whether the object (with the bound entry row, if any) passes every filter. */
    public static boolean matches(DynamicObject obj, String entryKey, DynamicObject entryRow, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !matches(obj, entryKey, entryRow, f)) {
                return false;
            }
        }
        return true;
    }

    public static boolean matches(DynamicObject obj, String entryKey, DynamicObject entryRow, QFilter filter) {
        boolean result = test(resolve(obj, entryKey, entryRow, filter.getProperty()), filter.getCP(), filter.getValue());
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            boolean other = matches(obj, entryKey, entryRow, nest.getFilter());
            result = "or".equals(nest.getOp()) ? result || other : result && other;
        }
        return result;
    }

    /** The value at a dotted path; a path through an entry or multi-select field gives the list of values. */
    public static Object resolve(DynamicObject obj, String entryKey, DynamicObject entryRow, String path) {
        if (path == null) {
            return null;
        }
        if (path.matches("-?\\d+")) {
            return Long.valueOf(path);
        }
        if (entryKey != null && entryRow != null && path.startsWith(entryKey + ".")) {
            return walk(entryRow, path.substring(entryKey.length() + 1));
        }
        return walk(obj, path);
    }

    private static Object walk(Object cur, String path) {
        if (cur == null) {
            return null;
        }
        if (cur instanceof Collection) {
            List<Object> values = new ArrayList<>();
            for (Object item : (Collection<?>) cur) {
                Object v = walk(item, path);
                if (v instanceof List) {
                    values.addAll((List<?>) v);
                } else {
                    values.add(v);
                }
            }
            return values;
        }
        if (!(cur instanceof DynamicObject)) {
            return null;
        }
        DynamicObject obj = (DynamicObject) cur;
        if (obj.containsProperty(path)) {
            return obj.get(path);
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (!obj.containsProperty(head)) {
            if (head.endsWith("_id") && obj.containsProperty(head.substring(0, head.length() - 3))) {
                Object ref = obj.get(head.substring(0, head.length() - 3));
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
            return null;
        }
        Object v = obj.get(head);
        return dot < 0 ? v : walk(v, path.substring(dot + 1));
    }

    private static boolean test(Object actual, String cp, Object expected) {
        if (actual instanceof List) {
            for (Object a : (List<?>) actual) {
                if (test(a, cp, expected)) {
                    return true;
                }
            }
            return ((List<?>) actual).isEmpty() && ("is null".equals(cp) || "not in".equals(cp));
        }
        actual = plain(actual);
        switch (cp) {
            case "=":
                return equal(actual, expected);
            case "<>":
            case "!=":
                return !equal(actual, expected);
            case ">":
                return actual != null && compare(actual, expected) > 0;
            case ">=":
                return actual != null && compare(actual, expected) >= 0;
            case "<":
                return actual != null && compare(actual, expected) < 0;
            case "<=":
                return actual != null && compare(actual, expected) <= 0;
            case "in":
                return in(actual, expected);
            case "not in":
                return !in(actual, expected);
            case "like":
                return actual != null && like(actual.toString(), String.valueOf(expected));
            case "not like":
                return actual == null || !like(actual.toString(), String.valueOf(expected));
            case "is null":
                return actual == null || "".equals(actual) || " ".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual) && !" ".equals(actual);
            default:
                throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    private static boolean in(Object actual, Object expected) {
        Collection<?> values = expected instanceof Collection ? (Collection<?>) expected
                : expected instanceof Object[] ? java.util.Arrays.asList((Object[]) expected)
                : expected instanceof long[] ? java.util.Arrays.stream((long[]) expected).boxed().collect(java.util.stream.Collectors.toList())
                : java.util.Collections.singletonList(expected);
        for (Object v : values) {
            if (equal(actual, v)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static boolean equal(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    /** Compares numbers as numbers, booleans as "1"/"0", dates by time and anything else as text. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean) {
            a = (Boolean) a ? "1" : "0";
        }
        if (b instanceof Boolean) {
            b = (Boolean) b ? "1" : "0";
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The entity type of a number (for callers that get it by name). */
    public static MainEntityType type(String number) {
        return EntityMetadataCache.getDataEntityType(number);
    }
}

/*
 * Covers ExportUtil's loading of referenced base data for export, in the order the calls are made.
 * getF7NameAndNumber finds the name and number fields, and getF7DisplayField picks the columns.
 * getF7Count counts the matching rows against a limit, getF7Data loads them sorted, and
 * getF7Result packs them with the field info into a map. Rows are stored with TestStore.save, and
 * each test filters on its own number prefix (EU, EV, EW) so that rows saved by other tests do not
 * change the counts. HR person query entities get their own field names and duplicate handling.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

class ExportUtilTest {
    /**
     * The material property of test_permbill, passed to getF7Count as the referencing field.
     */
    private static final IDataEntityProperty MATERIAL = EntityMetadataCache.getDataEntityType("test_permbill")
            .getProperty("material");

    private static List<String> values(DynamicObject[] rows, String field) {
        return Arrays.stream(rows).map(row -> row.getString(field)).collect(Collectors.toList());
    }

    @Test
    void countsAndLoadsF7BaseData() {
        save("test_material", "number", "EU_2", "name", "Beta");
        save("test_material", "number", "EU_1", "name", "Alpha");
        save("test_material", "number", "EU_3", "name", "Gamma");
        Map<String, String> nameNumber = ExportUtil.getF7NameAndNumber("test_material");
        // With an empty first argument, the display fields come from nameNumber in the order name,
        // number.
        LinkedHashSet<String> fields = ExportUtil.getF7DisplayField("", nameNumber, "k");
        assertEquals(List.of("name", "number"), List.copyOf(fields));
        QFilter[] filters = {new QFilter("number", "like", "EU%")};
        StringBuilder perf = new StringBuilder();
        Map<String, Integer> counts = new HashMap<>();
        // The limit is 10, so all 3 matching rows are counted; perf collects timing text, and
        // counts is the cache that getF7Count may read.
        int count = ExportUtil.getF7Count("test_permbill", "test_material", MATERIAL, fields, "number", "number", 10,
                filters, "k", counts, perf, true);
        assertEquals(3, count);
        // Rows come back ordered by number, not in save order: EU_2 was saved first but comes
        // second.
        DynamicObject[] data = ExportUtil.getF7Data("test_material", count, fields, "number", "number", filters, "k", perf);
        assertEquals(List.of("EU_1", "EU_2", "EU_3"), values(data, "number"));
        assertEquals("Alpha", data[0].getString("name"));
        // The map reports the chosen fields, the joined select list "name,number" and isHRPerson
        // false for an ordinary entity.
        Map<String, Object> result = ExportUtil.getF7Result(true, 10, data, nameNumber, "test_material", fields, "k", perf);
        assertEquals(Map.of("nameField", "name", "numberField", "number", "isHRPerson", false, "resultDyObjs", data,
                "selectFields", "name,number"), result);

        // HR person entities: name and employee number of the query entity, rows repeating a number dropped
        save("hrpi_employeenewf7query", "name", "Ann", "empnumber", "EU_P1");
        save("hrpi_employeenewf7query", "name", "Bob", "empnumber", "EU_P2");
        save("hrpi_employeenewf7query", "name", "Bob", "empnumber", "EU_P2");
        Map<String, String> person = ExportUtil.getF7NameAndNumber("hrpi_employeenewf7query");
        // For this entity, the number key maps to empnumber.
        assertEquals(Map.of("name", "name", "number", "empnumber"), person);
        // The repeated empnumber in the requested list is collapsed by the returned set.
        Set<String> personFields = ExportUtil.getF7DisplayField("empnumber,name,empnumber", person, "k");
        QFilter[] personFilters = {new QFilter("empnumber", "like", "EU_P%")};
        // Three rows match, but the count is 2 because the two Bob rows share an empnumber; a null
        // counts cache is accepted.
        assertEquals(2, ExportUtil.getF7Count("test_permbill", "hrpi_employeenewf7query", MATERIAL, personFields,
                "empnumber", "empnumber", 10, personFilters, "k", null, perf, true));
        DynamicObject[] people = ExportUtil.getF7Data("hrpi_employeenewf7query", 2, personFields, "empnumber",
                "empnumber", personFilters, "k", perf);
        assertEquals(List.of("Ann", "Bob"), values(people, "name"));
        // isHRPerson is true for the person entity, even with the first flag false and a limit of
        // 1.
        assertEquals(true, ExportUtil.getF7Result(false, 1, people, person, "hrpi_employeenewf7query", personFields,
                "k", perf).get("isHRPerson"));
    }

    @Test
    void countLimitCacheAndDedupRules() {
        save("test_material", "number", "EV_1", "name", "A");
        save("test_material", "number", "EV_2", "name", "A");
        Set<String> fields = new LinkedHashSet<>(List.of("name"));
        QFilter[] filters = {new QFilter("number", "like", "EV%")};
        StringBuilder perf = new StringBuilder();
        // over the limit gives 0; a cached count wins over counting
        assertEquals(0, ExportUtil.getF7Count("x", "test_material", MATERIAL, fields, null, "number", 1, filters, "k",
                null, perf, true));
        // The cache key "x_material" pairs the first argument with the property name; the cached 7
        // is returned although only 2 rows match.
        assertEquals(7, ExportUtil.getF7Count("x", "test_material", MATERIAL, fields, null, "number", 10, filters, "k",
                new HashMap<>(Map.of("x_material", 7)), perf, true));
        DynamicObject[] rows = ExportUtil.getF7Data("test_material", 2, fields, null, "number", filters, "k", perf);
        assertEquals(2, rows.length);
        // An empty nameNumber map makes getF7Result return null.
        assertNull(ExportUtil.getF7Result(true, 1, rows, Map.of(), "test_material", fields, "k", perf));
        // With no selected fields, the result is an empty array, not an error.
        assertEquals(0, ExportUtil.getF7Data("test_material", 2, Set.of(), null, "number", filters, "k", perf).length);
        // rows are deduplicated by the selected values only under a multi-select base-data filter
        QFilter[] mul = {new QFilter("tags.fbasedataid.id", "in", List.of(1L))};
        // Both rows have name "A", so deduplicating by name under the multi-select filter leaves
        // 1. The plain filter keeps both, and so does the person entity under the multi-select
        // filter.
        assertEquals(1, ExportUtil.distinctDynamicObjectArray("test_material", rows, fields, mul).length);
        assertEquals(2, ExportUtil.distinctDynamicObjectArray("test_material", rows, fields, filters).length);
        assertEquals(2, ExportUtil.distinctDynamicObjectArray("hrpi_employeenewf7query", rows, fields, mul).length);
    }

    @Test
    void smartQueryLeavesOutFieldsTheEntityLacks() {
        save("test_material", "number", "EW_1", "name", "A");
        save("hrpi_employeenewf7query", "name", "Cid", "empnumber", "EW_P1");
        // "nosuch" is not a field of either entity, yet both queries still return name; the last
        // boolean is true for the person entity. try-with-resources closes each DataSet.
        try (DataSet rows = HIESUtil.smartQueryF7("test_material", new HashSet<>(Set.of("name", "nosuch")),
                new QFilter[] {new QFilter("number", "=", "EW_1")}, null, false, "k")) {
            assertEquals("A", rows.iterator().next().getString("name"));
        }
        try (DataSet people = HIESUtil.smartQueryF7("hrpi_employeenewf7query", new HashSet<>(Set.of("name", "nosuch")),
                new QFilter[] {new QFilter("empnumber", "=", "EW_P1")}, null, true, "k")) {
            assertEquals("Cid", people.iterator().next().getString("name"));
        }
    }
}

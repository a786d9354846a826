/*
 * Tests HRPersonUtil's handling of HR person query entities. It covers the default filters and
 * query that return only active persons, and the mapping of logical name and number keys to each
 * query entity's own fields. It also covers matching an imported F7 item against a loaded row. The
 * first test saves labor relation statuses, relations and persons linked by primary key, so the
 * filters have to follow each person through its relation to the status.
 */
package kd.hr.hies.common.util;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class HRPersonUtilTest {
    @Test
    void queriesOnlyActivePersonsOfEnabledLaborRelations() {
        // One enabled and one disabled status; the persons below differ by relation status and
        // datastatus.
        Object working = save("hbss_laborrelstatus", "number", "hp_working", "enable", "1").getPkValue();
        Object left = save("hbss_laborrelstatus", "number", "hp_left", "enable", "0").getPkValue();
        Object relWorking = save("hrpi_empentrel", "laborrelstatus", working).getPkValue();
        Object relLeft = save("hrpi_empentrel", "laborrelstatus", left).getPkValue();
        // Only hp1 has datastatus 1 and a relation whose status is enabled: hp2's status is
        // disabled, and hp3's datastatus is 0.
        save("hrpi_employeenewf7query", "number", "hp1", "name", "张三", "empnumber", "E1", "datastatus", "1", "hrpi_empentrel", relWorking);
        save("hrpi_employeenewf7query", "number", "hp2", "name", "李四", "empnumber", "E2", "datastatus", "1", "hrpi_empentrel", relLeft);
        save("hrpi_employeenewf7query", "number", "hp3", "name", "王五", "empnumber", "E3", "datastatus", "0", "hrpi_empentrel", relWorking);

        List<QFilter> filters = HRPersonUtil.getHRPersonF7Qfilter("hrpi_employeenewf7query");
        // The returned list is mutable, so the prefix filter can be appended to keep out rows
        // saved by other tests.
        filters.add(new QFilter("number", "like", "hp%"));
        DataSet ds = HRPersonUtil.queryHrPersonF7("hrpi_employeenewf7query", new LinkedHashSet<>(List.of("name", "empnumber")),
                filters.toArray(new QFilter[0]), "empnumber asc");
        List<String> names = new ArrayList<>();
        for (Row row : ds) {
            names.add(row.getString("name") + "/" + row.getString("empnumber"));
        }
        assertEquals(List.of("张三/E1"), names);
        // hrpi_assignmentf7query gets no default filters.
        assertTrue(HRPersonUtil.getHRPersonF7Qfilter("hrpi_assignmentf7query").isEmpty());
    }

    @Test
    void mapsLogicalKeysToEachQueryEntity() {
        assertTrue(HRPersonUtil.isHRPersonEntity("hsbs_empposf7query"));
        assertTrue(HRPersonUtil.isHRPersonEmployeeEntity("hrpi_employeenewf7query"));
        assertFalse(HRPersonUtil.isHRPersonEmployeeEntity("hrpi_empposf7query"));
        assertFalse(HRPersonUtil.isHRPersonEntity(null));
        // For the post query, name and number are reached through employee; the employee query
        // uses its own fields.
        assertEquals(Map.of("name", "employee.name", "number", "employee.empnumber"), HRPersonUtil.getHRPersonQuerySourceField("hrpi_empposf7query"));
        assertEquals(Map.of("name", "name", "number", "empnumber"), HRPersonUtil.getHRPersonQuerySourceField("hsbs_employeequery"));
        // empnumber becomes employee.empnumber for the assignment query, while number is left as
        // it is.
        assertEquals("employee.empnumber", HRPersonUtil.getHRPersonQueryF7Key("empnumber", "hsbs_assignmentquery"));
        assertEquals("number", HRPersonUtil.getHRPersonQueryF7Key("number", "hsbs_assignmentquery"));
        assertEquals("hrpi_empnewf7querylist", HRPersonUtil.getHRPersonQueryListKey("hrpi_employeenewf7query"));
        // An entity that is not a person query gives an empty string, not null.
        assertEquals("", HRPersonUtil.getHRPersonQueryListKey("bos_org"));
        // The part before the dot is replaced by the name of the given person field.
        assertEquals("person.empnumber",
                HRPersonUtil.getHRPersonQueryEntityKey("x.empnumber", EntityMetadataCache.getDataEntityType("hiest_bill").getAllFields().get("person")));

        HRBaseServiceHelper query = new HRBaseServiceHelper("hrpi_employeenewf7query");
        DynamicObject row = query.generateEmptyDynamicObject();
        row.set("name", "张三");
        row.set("empnumber", "E1");
        JSONObject item = new JSONObject();
        item.put("empnumber", "E1");
        // Keys that start with "$" are left out of the comparison.
        item.put("$ignored", "x");
        assertTrue(HRPersonUtil.validateF7("hrpi_employeenewf7query", row, item));
        // createtime is not set on the row, so any value for it in the item counts as a mismatch.
        item.put("createtime", "2020-01-01");
        assertFalse(HRPersonUtil.validateF7("hrpi_employeenewf7query", row, item), "an empty row value is a mismatch");
        item.remove("createtime");
        item.put("name", "李四");
        assertFalse(HRPersonUtil.validateF7("hrpi_employeenewf7query", row, item));

        Map<String, String> columns = MethodUtil.getSortF7fields("hrpi_employeenewf7query");
        assertEquals(List.of("name", "empnumber", "datastatus"), List.copyOf(columns.keySet()),
                "the person list form's lookup columns, name and number first");
    }
}

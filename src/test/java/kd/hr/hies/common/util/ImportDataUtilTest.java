/*
 * Tests how ImportDataUtil shapes F7 cell data during import. It covers splitting a multi-select
 * cell that carries external keys into JSON items and choosing the fields to load for a referenced
 * entity. It also covers resolving which entity a multi-class base data field points to. Further
 * tests cover HIESUtil's conversion of cell texts to values, and the admin-division path map built
 * from saved country and division rows.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ImportDataUtilTest {
    private static final MainEntityType BILL = EntityMetadataCache.getDataEntityType("hiest_bill");

    /**
     * Copies into a HashMap because Map.of maps cannot be changed, and the JSON object must stay
     * writable.
     */
    private static JSONObject json(Map<String, Object> values) {
        return new JSONObject(new HashMap<>(values));
    }

    @Test
    void splitsExternalKeysOfAMultiSelectCell() {
        JSONArray cell = new JSONArray();
        cell.add(json(Map.of("number", "N1", "name", "甲", "$bdSplit", "##")));
        cell.add(json(Map.of("number", "N2", "name", "乙", "$bdSplit", "##", "ext", "k1,k2")));
        JSONObject row = new JSONObject();
        // The second element's ext text "k1,k2" is split into one item per key.
        ImportDataUtil.changeF7JsonDataForMultiBd(row, cell, "number_name", "bds.ext", BILL.getAllFields().get("bds"),
                MethodUtil.getBdMainProp("hiest_bd"));
        JSONArray items = row.getJSONArray("bds");
        // Three items result. The first carries ext k1 and the second names the base data entity.
        // The last joins number and name of both elements with the "##" separator, separates the
        // pairs with commas, and records the ext key used.
        assertEquals(3, items.size());
        assertEquals("k1", items.getJSONObject(0).getString("ext"));
        assertEquals("hiest_bd", items.getJSONObject(1).getString("$basedataentity"));
        assertEquals("N1##甲,N2##乙", items.getJSONObject(2).getString("bds"));
        assertEquals("bds.ext", items.getJSONObject(2).getString("$useExtKey"));

        JSONObject untouched = new JSONObject();
        JSONArray noExt = new JSONArray();
        noExt.add(json(Map.of("number", "N1")));
        // With no ext value in the cell, nothing is written to the row.
        ImportDataUtil.changeF7JsonDataForMultiBd(untouched, noExt, "number", "bds.ext", BILL.getAllFields().get("bds"), Map.of());
        assertEquals(0, untouched.size());
    }

    @Test
    void selectsTheFieldsAnF7CellNeeds() {
        JSONObject row = json(Map.of("itemtype", "测试资料"));
        // Ordinary base data loads id, status, enable, name, number and org.name; the person field
        // loads createtime and empnumber instead of status and enable.
        assertEquals(List.of("id", "status", "enable", "name", "number", "org.name"),
                List.copyOf(ImportDataUtil.getF7SelectFields(BILL, BILL.getAllFields().get("bd"), MethodUtil.getBdMainProp("hiest_bd"), new HashMap<>(), row)));
        assertEquals(List.of("id", "createtime", "empnumber", "name"),
                List.copyOf(ImportDataUtil.getF7SelectFields(BILL, BILL.getAllFields().get("person"), Map.of(), new HashMap<>(), row)));
        // The row's itemtype text picks the entity: "测试资料" gives hiest_bd, "组织" gives bos_org, and
        // no itemtype gives null.
        assertEquals("hiest_bd", ImportDataUtil.getMulClassBDDataEntityName(row, BILL, BILL.getAllFields().get("item")));
        assertEquals("bos_org", ImportDataUtil.getMulClassBDDataEntityName(json(Map.of("itemtype", "组织")), BILL, BILL.getAllFields().get("item")));
        assertNull(ImportDataUtil.getMulClassBDDataEntityName(new JSONObject(), BILL, BILL.getAllFields().get("item")));
        MainEntityType his = EntityMetadataCache.getDataEntityType("hiest_pos");
        // For the position field of hiest_pos, org.name is not loaded.
        assertEquals(List.of("id", "status", "enable", "name", "number"),
                List.copyOf(ImportDataUtil.getF7SelectFields(his, his.getAllFields().get("position"), MethodUtil.getBdMainProp("bos_org"), new HashMap<>(), row)));
    }

    @Test
    void convertsCellTexts() throws Exception {
        // Text up to the first "#" and the space after it are dropped, and later "#" signs stay; a
        // trailing space is kept, text with no "#" comes back unchanged, and null gives "".
        assertEquals("Beijing", HIESUtil.getSplitValue("001# Beijing"));
        assertEquals("b#c", HIESUtil.getSplitValue("a#b#c"));
        assertEquals("plain ", HIESUtil.getSplitValue("plain "));
        assertEquals("", HIESUtil.getSplitValue((String) null));
        // "是" maps to true while the English "True" maps to false, as null does; getBooleanOfFalse
        // returns true for "不勾选".
        assertEquals(Boolean.TRUE, HIESUtil.getBoolMap("是"));
        assertEquals(Boolean.FALSE, HIESUtil.getBoolMap("True"));
        assertEquals(Boolean.FALSE, HIESUtil.getBoolMap(null));
        assertEquals(Boolean.TRUE, HIESUtil.getBooleanOfFalse("不勾选"));
        assertEquals(Boolean.FALSE, HIESUtil.getBooleanOfFalse("是"));
        assertNull(HIESUtil.tranExptDateTimeProp(null, null, null));

        HRBaseServiceHelper countries = new HRBaseServiceHelper("bd_country");
        DynamicObject china = countries.generateEmptyDynamicObject();
        china.set("name", "中国");
        countries.saveOne(china);
        HRBaseServiceHelper divisions = new HRBaseServiceHelper("bd_admindivision");
        DynamicObject city = divisions.generateEmptyDynamicObject();
        city.set("fullname", "广东_深圳");
        city.set("country", china.getPkValue());
        divisions.saveOne(city);
        // The path joins the country name with the division's fullname, with "_" turned into "/";
        // an unknown id gives null.
        assertEquals("中国/广东/深圳", HIESUtil.getAllAdminDivision().get((Long) city.getPkValue()));
        assertSame(null, HIESUtil.getAllAdminDivision().get(-1L));
    }
}

/*
 * Tests FieldStyleServiceHelper. It covers the global default Excel styles and their override from
 * hies_diaesysparam, a template's own style and merge settings, and the global style copied to
 * each imported field of a template that has no style of its own. It also checks that the style
 * and merge of a template's current fields drop stale merges and give new fields the defaults.
 */
package kd.hr.hies.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class FieldStyleServiceHelperTest {

    /**
     * Saves a hies_diaetplconf template with the given style and merge JSON and three tree rows.
     * kind of hiest_svc and memo of hiest_svcdyn are imported; memo of hiest_svc is not.
     */
    private static void template(String number, String fieldStyle, String fieldMerge) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        tpl.set("number", number);
        tpl.set("fieldstyle", fieldStyle);
        tpl.set("fieldmerge", fieldMerge);
        String[][] rows = {{"hiest_svc", "kind", "1"}, {"hiest_svc", "memo", "0"}, {"hiest_svcdyn", "memo", "1"}};
        for (String[] r : rows) {
            DynamicObject row = tpl.getDynamicObjectCollection("tpltreeentryentity").addNew();
            row.set("childentity", r[0]);
            row.set("fieldnumber", r[1]);
            row.set("isimport", "1".equals(r[2]));
        }
        helper.saveOne(tpl);
    }

    @Test
    void globalAndTemplateStyles() {
        // With no parameter record stored, the defaults apply: a Calibri header on #c0c0c0ff and a
        // 宋体 content font.
        JSONObject defaults = FieldStyleServiceHelper.getGlobalFieldStyle();
        assertEquals("Calibri", defaults.getJSONObject("header").getString("fontFamily"));
        assertEquals("#c0c0c0ff", defaults.getJSONObject("header").getString("backgroundColor"));
        assertEquals("宋体", defaults.getJSONObject("content").getString("fontFamily"));

        HRBaseServiceHelper params = new HRBaseServiceHelper("hies_diaesysparam");
        DynamicObject param = params.generateEmptyDynamicObject();
        // The stored JSON nests the excel styles under globalfieldstyle and overrides only the
        // header font size.
        param.set("globalfieldstyle", "{\"globalfieldstyle\":{\"excel\":{\"header\":{\"fontSize\":\"14pt\"}}}}");
        params.saveOne(param);
        // The finally block deletes the parameter, so the global style goes back to the defaults
        // after this test.
        try {
            assertEquals("14pt", FieldStyleServiceHelper.getGlobalFieldStyle().getJSONObject("header").getString("fontSize"));

            template("FSS_OWN", "{\"hiest_svc\":{\"kind\":{\"fontSize\":\"9pt\"}}}", "{\"hiest_svc\":{\"kind,memo\":\"g\"}}");
            // getCustomFieldStyle sets the flag to true only when it falls back to the global
            // style. A template with its own style leaves it false.
            AtomicBoolean global = new AtomicBoolean();
            assertEquals("9pt", FieldStyleServiceHelper.getCustomFieldStyle("FSS_OWN", global)
                    .getJSONObject("hiest_svc").getJSONObject("kind").getString("fontSize"));
            assertFalse(global.get());
            assertEquals("g", FieldStyleServiceHelper.getCustomFieldMerge("FSS_OWN").getJSONObject("hiest_svc").getString("kind,memo"));
            // A template number with no record gives a null merge.
            assertNull(FieldStyleServiceHelper.getCustomFieldMerge("FSS_NONE"));

            // Without its own style a template takes the global one for each imported field.
            template("FSS_GLOBAL", null, null);
            JSONObject copied = FieldStyleServiceHelper.getCustomFieldStyle("FSS_GLOBAL", global);
            assertTrue(global.get());
            assertEquals("14pt", copied.getJSONObject("hiest_svc").getJSONObject("kind").getJSONObject("header").getString("fontSize"));
            assertEquals("14pt", copied.getJSONObject("hiest_svcdyn").getJSONObject("memo").getJSONObject("header").getString("fontSize"));
            // memo of hiest_svc is not imported, so it gets no copy of the global style.
            assertFalse(copied.getJSONObject("hiest_svc").containsKey("memo"));
        } finally {
            params.deleteOne(param.getPkValue());
        }
    }

    @Test
    void fieldsStyleFollowsTheCurrentFields() {
        // Each key of entityFieldMap is itself an object naming a tabPageKey. The inner map gives
        // each field's seq, and memo is written before kind.
        String fields = "{{\"tabPageKey\":\"hiest_svc\"}:{\"memo\":{\"seq\":2},\"kind\":{\"seq\":1}}}";
        Map<String, Object> result = FieldStyleServiceHelper.getFieldsStyle(Map.of("entityFieldMap", fields,
                "fieldstyle", "{\"hiest_svc\":{\"kind\":{\"fontSize\":\"9pt\"}}}",
                "fieldmerge", "{\"hiest_svc\":{\"kind,memo\":\"g1\",\"kind,gone\":\"g2\"}}"));
        JSONObject style = ((JSONObject) result.get("fieldstyle")).getJSONObject("hiest_svc");
        assertEquals("9pt", style.getJSONObject("kind").getString("fontSize"));
        // memo has no stored style, so it gets the default header with an 11pt font size.
        assertEquals("11pt", style.getJSONObject("memo").getJSONObject("header").getString("fontSize"));
        // The merge "kind,gone" names a field that is not current, so only "kind,memo" is kept.
        assertEquals(Map.of("kind,memo", "g1"), ((JSONObject) result.get("fieldmerge")).getJSONObject("hiest_svc"));
        // The entity lines has no stored style yet, so its field note still gets the default
        // style.
        Map<String, Object> added = FieldStyleServiceHelper.getFieldsStyle(Map.of("entityFieldMap",
                "{{\"tabPageKey\":\"lines\"}:{\"note\":{\"seq\":1}}}", "fieldstyle", "{\"hiest_svc\":{}}"));
        assertEquals("11pt", ((JSONObject) added.get("fieldstyle")).getJSONObject("lines").getJSONObject("note")
                .getJSONObject("header").getString("fontSize"), "an entity with no stored style yet");

        // With no stored style both current fields get one; with no merge input, fieldmerge is
        // null.
        Map<String, Object> noStyle = FieldStyleServiceHelper.getFieldsStyle(Map.of("entityFieldMap", fields));
        assertEquals(2, ((JSONObject) noStyle.get("fieldstyle")).getJSONObject("hiest_svc").size());
        assertNull(noStyle.get("fieldmerge"));
        // getStoredFields orders fields by seq, so kind (1) comes before memo (2) even though memo
        // is written first.
        assertEquals(List.of("kind", "memo"),
                FieldStyleServiceHelper.getStoredFields((JSONObject) JSON.parseObject(fields).values().iterator().next()));
    }
}

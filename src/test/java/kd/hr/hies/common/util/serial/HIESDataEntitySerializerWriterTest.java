/*
 * Tests the map form of a DynamicObject made by HIESDataEntitySerializerWriter, and one read back
 * through HIESDataEntitySerializerReaderWithIndex. The writer puts property values into a "data"
 * array in registration order. A complex property is written as the referenced object's key, and
 * that object's full row goes into a "ref" map grouped by type name. Option flags add a type
 * description under "dt", add the entity state, or leave out complex and collection values. The
 * last test feeds a hand-built map to the reader, where an "index" list names the property behind
 * each data slot.
 */
package kd.hr.hies.common.util.serial;

import static kd.hr.hies.TestStore.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class HIESDataEntitySerializerWriterTest {
    /**
     * Each test type needs its own primary-key property, so this builds a new Long "id" for each
     * one; the writer keys "ref" entries by this value.
     */
    private static DynamicSimpleProperty pk() {
        DynamicSimpleProperty id = new DynamicSimpleProperty("id", Long.class, 0L);
        id.setPrimaryKey(true);
        return id;
    }

    /**
     * Builds a bill whose six properties cover each kind the writer handles: key, locale text,
     * decimal, date, one referenced org, and two entry rows. Their registration order fixes the
     * data ordinals 0 to 5 that the tests read.
     */
    private static DynamicObject bill() {
        DynamicObjectType org = new DynamicObjectType("test_org");
        org.registerSimpleProperty(pk());
        org.registerSimpleProperty(new DynamicSimpleProperty("number", String.class, null));
        DynamicObjectType entry = new DynamicObjectType("test_entry");
        entry.registerSimpleProperty(pk());
        entry.registerSimpleProperty(new DynamicSimpleProperty("qty", Integer.class, 0));
        DynamicObjectType type = new DynamicObjectType("test_bill");
        type.registerSimpleProperty(pk());
        type.registerSimpleProperty(new DynamicLocaleProperty("name"));
        type.registerSimpleProperty(new DynamicSimpleProperty("amount", BigDecimal.class, null));
        type.registerSimpleProperty(new DynamicSimpleProperty("created", Date.class, null));
        type.registerComplexProperty(new DynamicComplexProperty("org", org));
        type.registerCollectionProperty(new DynamicCollectionProperty("entry", entry));

        DynamicObject orgObj = new DynamicObject(org);
        orgObj.set("id", 5L);
        orgObj.set("number", "ORG-5");
        DynamicObject bill = new DynamicObject(type);
        bill.set("id", 100L);
        bill.set("name", new LocaleString("名称"));
        bill.set("amount", new BigDecimal("12.50"));
        bill.set("created", new Date(86_400_000L));
        bill.set("org", orgObj);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entry");
        for (long i = 1; i <= 2; i++) {
            DynamicObject row = rows.addNew();
            row.set("id", i);
            // Row i gets qty i + 2, so row 1 holds qty 3 and row 2 holds qty 4.
            row.set("qty", (int) i + 2);
        }
        // The later test reads this flag back as "isfromdb" in the written state map.
        bill.getDataEntityState().setFromDatabase(true);
        return bill;
    }

    @Test
    @SuppressWarnings("unchecked")
    void writesValuesByOrdinalWithReferencesAndRows() {
        // With the default option there is no "dt" and no "state", only "data" and "ref".
        Map<String, Object> map = new HIESDataEntitySerializerWriter().serializerToMap(bill());
        assertFalse(map.containsKey("dt"));
        assertFalse(map.containsKey("state"));
        Object[] data = (Object[]) map.get("data");
        assertEquals(6, data.length);
        // Traced by ordinal: id 100, the locale name as its plain text, the decimal as the string
        // "12.50" with its scale kept, the date as its epoch millisecond count, and the org as its
        // key 5 alone.
        assertArrayEquals(new Object[] {100L, "名称", "12.50", 86_400_000L, 5L}, java.util.Arrays.copyOf(data, 5));
        // Slot 5 holds the entry rows, each one an array in its own ordinal order; the second row
        // is {id 2, qty 4}.
        Object[] rows = (Object[]) data[5];
        assertArrayEquals(new Object[] {2L, 4}, (Object[]) rows[1]);
        Map<String, Map<Object, Object[]>> ref = (Map<String, Map<Object, Object[]>>) map.get("ref");
        // The org's full values sit under its type name and then its key, so a reader can rebuild
        // it from the key in slot 4.
        assertArrayEquals(new Object[] {5L, "ORG-5"}, ref.get("test_org").get(5L));
    }

    @Test
    @SuppressWarnings("unchecked")
    void optionFlagsAddTypeAndStateAndDropReferencesAndRows() {
        HIESDataEntitySerializerOption option = new HIESDataEntitySerializerOption();
        option.setIncludeType(true);
        option.setIncludeDataEntityState(true);
        option.setIncludeComplexProperty(false);
        option.setIncludeCollectionProperty(false);
        Map<String, Object> map = new HIESDataEntitySerializerWriter(option).serializerToMap(bill());
        assertEquals(Boolean.TRUE, map.get("state"));
        assertFalse(map.containsKey("ref"));
        Map<String, Object> dt = (Map<String, Object>) map.get("dt");
        assertEquals("test_bill", dt.get("name"));
        List<Map<String, Object>> props = (List<Map<String, Object>>) dt.get("properties");
        // Property 4 is the complex org and property 5 is the entry collection; "dt" marks them
        // with type codes "cmp" and "cp".
        assertEquals("cmp", props.get(4).get("type"));
        assertEquals("cp", props.get(5).get("type"));
        Object[] data = (Object[]) map.get("data");
        // The entity state is added as a seventh slot after the six properties. The dropped
        // complex and collection values keep their slots as nulls, so the ordinals do not shift.
        assertEquals(7, data.length);
        assertNull(data[4]);
        assertNull(data[5]);
        Map<String, Object> state = (Map<String, Object>) data[6];
        assertTrue((Boolean) state.get("isfromdb"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void describesTheTypeOfAnEntityThatRefersToItself() {
        Object parent = save("bos_org", "number", "SW_1").getPkValue();
        DynamicObject org = BusinessDataServiceHelper.loadSingle(save("bos_org", "number", "SW_2", "parent", parent).getPkValue(), "bos_org");
        HIESDataEntitySerializerOption option = new HIESDataEntitySerializerOption();
        option.setIncludeType(true);
        Map<String, Object> map = new HIESDataEntitySerializerWriter(option).serializerToMap(org);
        assertEquals("bos_org", ((Map<String, Object>) map.get("dt")).get("name"));
        assertTrue(((Map<String, Map<Object, Object[]>>) map.get("ref")).get("bos_org").containsKey(parent));
    }

    @Test
    void readsIndexedDataInTheOrderOfItsIndex() {
        DynamicObjectType org = new DynamicObjectType("test_org");
        org.registerSimpleProperty(pk());
        org.registerSimpleProperty(new DynamicSimpleProperty("number", String.class, null));
        DynamicObjectType type = new DynamicObjectType("test_bill");
        type.registerSimpleProperty(pk());
        type.registerSimpleProperty(new DynamicSimpleProperty("org_id", Long.class, 0L));
        DynamicComplexProperty ref = new DynamicComplexProperty("org", org);
        ref.setRefIdPropName("org_id");
        type.registerComplexProperty(ref);
        Map<String, Object> map = new HashMap<>();
        map.put("index", List.of("org_id", "org", "id"));
        map.put("data", Arrays.asList(5L, null, 100L));
        // The ref map is keyed by the string "5" while org_id holds the Long 5, so the reader's
        // lookup has to match these two forms.
        map.put("ref", Map.of("test_org", Map.of("5", List.of(5L, "ORG-5"))));
        DynamicObject bill = (DynamicObject) new HIESDataEntitySerializerReaderWithIndex(null).readObject(type, map);
        assertEquals(100L, bill.get("id"));
        assertEquals("ORG-5", bill.getDynamicObject("org").getString("number"));
    }
}

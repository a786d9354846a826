/*
 * Tests ExcelCfgTplConditionHelper on the condition fields of templates. It covers loading
 * selected persons by id and building bill objects from them, and turning a single person query
 * field into a multi-select one with its edit control and field. It also covers merging the
 * persons picked on a view with the ids in its extparam JSON, and applying the current user's data
 * rule to the person F7 list. Records the helper reads are saved first through
 * HRBaseServiceHelper.
 */
package kd.hr.hies.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.metadata.edit.MulEmployeeEdit;
import kd.bos.ext.hr.metadata.field.MulEmployeeField;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ExcelCfgTplConditionHelperTest {
    private static final MainEntityType BILL = EntityMetadataCache.getDataEntityType("hiest_bill");

    /**
     * Saves an hrpi_employeenewf7query record whose number is "ec_" plus empNumber and returns its
     * primary key, which the selections below use as the person id.
     */
    private static Object person(String name, String empNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employeenewf7query");
        DynamicObject obj = helper.generateEmptyDynamicObject();
        obj.set("number", "ec_" + empNumber);
        obj.set("name", name);
        obj.set("empnumber", empNumber);
        return ((DynamicObject) helper.saveOne(obj)).getPkValue();
    }

    @Test
    void loadsSelectedPersonsForTheConditionFields() {
        Object zhang = person("张三", "EC1");
        Object li = person("李四", "EC2");
        // A third person is saved but not selected, so the load must return only the two chosen
        // ids.
        person("王五", "EC3");
        Map<String, Set<Object>> selected = new HashMap<>();
        selected.put("person", Set.of(zhang, li));
        // bd and kind also have selections but are not HR-person fields, so the result holds only
        // the person key.
        selected.put("bd", Set.of(1L));
        selected.put("kind", Set.of("a"));
        Map<String, DynamicObject[]> data = ExcelCfgTplConditionHelper.loadConditionDataFromSelectedIds("hiest_bill", selected);
        assertEquals(Set.of("person"), data.keySet(), "only HR-person fields are loaded");
        // The names are compared as a set because the order of the array is not asserted.
        assertEquals(Set.of("张三", "李四"), Set.of(data.get("person")[0].getString("name"), data.get("person")[1].getString("name")));
        // One hiest_bill object is built per loaded person, so two persons give two bills, each
        // with its person set.
        List<DynamicObject> bills = ExcelCfgTplConditionHelper.composeEntityData(data, "hiest_bill");
        assertEquals(2, bills.size());
        assertEquals("hiest_bill", bills.get(0).getDataEntityType().getName());
        assertTrue(bills.get(0).getDynamicObject("person") != null);
    }

    @Test
    void turnsAPersonFieldIntoAMultiSelectOne() {
        QueryProp person = (QueryProp) BILL.getAllFields().get("person");
        // An empty main entity type receives the converted property.
        MainEntityType copy = new MainEntityType("hiest_bill_cond");
        ExcelCfgTplConditionHelper.registerPersonQueryProp(copy, person);
        assertTrue(copy.getProperty("person") instanceof MulQueryProp);
        // Rows of the multi-select collection hold the chosen id in fbasedataid_id.
        DynamicObject row = new DynamicObject(((MulQueryProp) copy.getProperty("person")).getItemType());
        row.set("fbasedataid_id", 5L);
        assertEquals(5L, row.get("fbasedataid_id"));

        OnGetControlArgs args = new OnGetControlArgs(this, "person");
        // The lambda is added as a before-F7-select listener, which is why exactly one listener is
        // expected. The edit's F7 list form is hrpi_employeenewf7query.
        ExcelCfgTplConditionHelper.registerQueryPropEdit(args, person, "person", "hiest_bill", null, e -> { });
        MulEmployeeEdit edit = (MulEmployeeEdit) args.getControl();
        assertEquals("hrpi_employeenewf7query", edit.getBillFormId());
        assertEquals(1, edit.getBeforeF7SelectListeners().size());
        FieldAp fieldAp = new FieldAp();
        ExcelCfgTplConditionHelper.createQueryPropField(person, "person", fieldAp, "hiest_bill");
        assertTrue(fieldAp.getField() instanceof MulEmployeeField);
    }

    @Test
    void mergesSelectedPersonsWithTheExtraParameter() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hiest_cond");
        // Opens hiest_cond with no parent view, then adds two rows, 11 and 12, to its persons
        // collection.
        FormView view = FormView.open(parameter, null);
        DynamicObjectCollection rows = (DynamicObjectCollection) view.getModel().getValue("persons");
        for (long id : new long[] {11L, 12L}) {
            rows.addNew().set("fbasedataid_id", id);
        }
        // extparam maps group g1 to the field persons with the id 13.
        view.getModel().setValue("extparam", "{\"g1\":{\"persons\":[13]}}");
        Map<String, Map<String, Set<Object>>> map = ExcelCfgTplConditionHelper.buildSelectedPersonMap(Map.of("g1", "persons"), view);
        // The result joins 11 and 12 from the rows with 13 from extparam. The 13 is parsed from
        // JSON and stays an Integer, so the expected set mixes Long and Integer.
        assertEquals(Set.of(11L, 12L, 13), map.get("g1").get("persons"));
        // With malformed JSON the call still returns, and the view's description then records
        // "parse extparam error".
        view.getModel().setValue("extparam", "{bad");
        ExcelCfgTplConditionHelper.buildSelectedPersonMap(Map.of("g1", "persons"), view);
        assertTrue(view.describe().contains("parse extparam error"));

        // An app numbered ecapp and a perm_datarule for the current user limit the person field of
        // hiest_bill to empnumber = EC1.
        HRBaseServiceHelper apps = new HRBaseServiceHelper("bos_devportal_bizapp");
        DynamicObject app = apps.generateEmptyDynamicObject();
        app.set("id", "EC_APP");
        app.set("number", "ecapp");
        apps.saveOne(app);
        HRBaseServiceHelper rules = new HRBaseServiceHelper("perm_datarule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        for (Object[] kv : new Object[][] {{"user", kd.bos.context.RequestContext.get().getCurrUserId()}, {"app", "EC_APP"},
            {"entity", "hiest_bill"}, {"prop", "person"}, {"ruleprop", "empnumber"}, {"rulecp", "="}, {"rulevalue", "EC1"}}) {
            rule.set((String) kv[0], kv[1]);
        }
        rules.saveOne(rule);
        ListShowParameter list = new ListShowParameter();
        // The app is passed by its number. The filter text must carry the rule's condition, and
        // the same text serves as the failure message.
        ExcelCfgTplConditionHelper.applyF7DataPermFilter("person", "hiest_bill", BILL.getAllFields().get("person"),
                "hrpi_employeenewf7query", "ecapp", list);
        assertTrue(list.getListFilterParameter().getQFilters().toString().contains("empnumber = 'EC1'"),
                list.getListFilterParameter().getQFilters().toString());
    }
}

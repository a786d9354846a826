/*
 * Drives the field tree form hies_tplfieldconf_new, shown inside the template form
 * hies_diaetplconf. It covers how tree rows are built, how ticks cascade, and how display names,
 * export attributes and default values are picked in child popups. Each test opens a fresh
 * template with openTree and checks the results both in the tree model and in the parent template
 * model, to which edits are mirrored. Rows are addressed by index, per the class comment: root 0,
 * unique field 1, base-data field biz_obj 5, group entry1 8 with children 9 and 10.
 */
package kd.hr.hies.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.util.TemplateExportAttrUtil;

/** The field tree of hies_tplfieldcondicfg (rows: 0 root, 1 number ... 5 biz_obj, 8 entry1, 9 entrynum, 10 person_filter2). */
class TemplateFieldConfPluginTest {
    /**
     * Key of the tree entry in the field form; the template's own copy of the tree is
     * "tpltreeentryentity".
     */
    private static final String TREE = "treeentryentity";
    private static DynamicObject entityObject;

    /**
     * Saves one entity object with key TFC_ENT. Every template points its "entity" at it, and the
     * base-data default test returns this object to check its name and key.
     */
    @BeforeAll
    static void entityObject() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_entityobject");
        entityObject = helper.generateEmptyDynamicObject();
        entityObject.set("id", "TFC_ENT");
        entityObject.set("number", "hies_tplfieldcondicfg");
        entityObject.set("name", "字段条件配置");
        helper.saveOne(entityObject);
    }

    /**
     * Opens a template with the given type, then shows the field form as its first child and
     * returns that child. The type decides isImport (true only for "IMPT"). The extra params are
     * appended after the defaults, so a repeated key such as isClear or operationStatus overrides
     * the default value.
     */
    private static FormView openTree(String tmpltype, String params) {
        FormShowParameter opener = new FormShowParameter();
        opener.setFormId("hies_diaetplconf");
        FormView template = FormView.open(opener, null);
        template.setValue("tmpltype", tmpltype, -1);
        template.setValue("entity", "TFC_ENT", -1);
        template.setValue("mainentityuniqueval", "number", -1);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("hies_tplfieldconf_new");
        p.setCustomParams(JSON.parseObject("{\"entityId\":\"hies_tplfieldcondicfg\",\"isClear\":true,\"isDownloadCond\":true,"
                + "\"mainentityuniqueval\":\"number\",\"operationStatus\":\"EDIT\",\"datamap\":\"{}\",\"isImport\":"
                + "IMPT".equals(tmpltype) + (params.isEmpty() ? "" : "," + params) + "}"));
        template.showForm(p);
        return template.getChildren().get(0);
    }

    /**
     * Gives the model of the template that holds the tree form, where its edits are mirrored.
     */
    private static IDataModel parentModel(FormView tree) {
        return tree.getParentView().getModel();
    }

    @Test
    void buildsTheFieldTreeAndItsColumns() {
        // isClear false plus a datamap entry for hies_tplfieldcondicfg.name should make the tree
        // reload that saved import description onto row 2.
        FormView tree = openTree("IMPT", "\"isClear\":false,\"datamap\":\"{\\\"hies_tplfieldcondicfg.name\\\":{\\\"isimport\\\":true,\\\"fieldimportdesc\\\":\\\"必填\\\"}}\"");
        IDataModel model = tree.getModel();
        // Eleven rows: the root, the fields, the group entry1 and its children.
        assertEquals(11, model.getEntryRowCount(TREE));
        assertEquals(0L, model.getValue("pid", 0));
        assertEquals("entry1", model.getValue("fieldnumber", 8));
        // Row 8 is a group node, not a field, and it is the parent of row 10.
        assertFalse((Boolean) model.getValue("isfield", 8));
        assertEquals(model.getEntryRowEntity(TREE, 8).getPkValue(), model.getValue("pid", 10));
        assertEquals(model.getEntryRowEntity(TREE, 0).getPkValue(), model.getValue("pid", 8));
        // The template named "number" as its unique value, so row 1 starts required.
        assertTrue((Boolean) model.getValue("ismustinput", 1), "the unique field starts required");
        assertEquals("必填", model.getValue("fieldimportdesc", 2).toString(), "saved settings come back");
        assertTrue(tree.isVisible("ismustinput") && tree.isVisible("isdownloadcond") && !tree.isVisible("exptattr"));
        assertTrue(tree.isVisible("operationcolumnap"));

        // An export template in VIEW status: the import-only columns and the operation column are
        // hidden, and exptattr is shown.
        FormView view = openTree("EXPT", "\"operationStatus\":\"VIEW\"");
        assertTrue(!view.isVisible("ismustinput") && !view.isVisible("isdownloadcond") && view.isVisible("exptattr"));
        assertFalse(view.isVisible("operationcolumnap"));
        assertEquals("VIEW", view.getFormShowParameter().getStatus().name());
    }

    @Test
    void requiredTicksCascadeThroughTheTreeAndMirrorToTheTemplate() {
        FormView tree = openTree("IMPT", "");
        IDataModel model = tree.getModel();
        // Ticking the root ticks every row and also sets isimport on each.
        model.setValue("ismustinput", true, 0);
        for (int i = 0; i < 11; i++) {
            assertTrue((Boolean) model.getValue("ismustinput", i) && (Boolean) model.getValue("isimport", i), "row " + i);
        }
        // Unticking the root clears the rows below it, but an import template keeps row 1
        // required.
        model.setValue("ismustinput", false, 0);
        assertTrue((Boolean) model.getValue("ismustinput", 1), "an import template keeps its unique field");
        assertFalse((Boolean) model.getValue("ismustinput", 2));
        assertFalse((Boolean) model.getValue("ismustinput", 10), "grandchildren follow");

        // Row 8 has two children, 9 and 10. It is ticked only once both are, and untick again as
        // soon as one is cleared. The same value is copied to row 8 of the template model.
        model.setValue("ismustinput", true, 9);
        assertFalse((Boolean) model.getValue("ismustinput", 8), "one of two children");
        model.setValue("ismustinput", true, 10);
        assertTrue((Boolean) model.getValue("ismustinput", 8), "all children");
        assertTrue((Boolean) parentModel(tree).getValue("ismustinput", 8));
        model.setValue("ismustinput", false, 10);
        assertFalse((Boolean) model.getValue("ismustinput", 8));
        assertFalse((Boolean) parentModel(tree).getValue("ismustinput", 8));
        assertTrue(tree.getClientActions().stream().anyMatch(a -> "u".equals(a[0])));

        // Download condition cascades from a group down to its children as well.
        model.setValue("isdownloadcond", true, 8);
        assertTrue((Boolean) model.getValue("isdownloadcond", 9) && (Boolean) model.getValue("isdownloadcond", 10));
    }

    @Test
    void displayNamesOfABaseDataFieldNeedItsImportAttribute() {
        FormView tree = openTree("IMPT", "");
        // Row 5 is a base-data field. Its display names can be edited only after an import
        // attribute is chosen, otherwise a tip is shown and no popup opens.
        tree.selectRows(TREE, 5);
        tree.click("displayname", 5);
        assertEquals("tip: 请配置导入属性。", tree.getMessages().get(0));
        assertTrue(tree.getChildren().isEmpty());

        tree.setValue("imptattr", "number", 5);
        tree.click("displayname", 5);
        FormView display = tree.getChildren().get(0);
        assertEquals("hies_displayfield", display.getFormShowParameter().getFormId());
        // fieldJson lists the chosen attribute "number" first, then "name".
        JSONArray fields = JSON.parseArray((String) display.getFormShowParameter().getCustomParam("fieldJson"));
        assertEquals("number", fields.getJSONObject(0).getString("number"));
        assertEquals("name", fields.getJSONObject(1).getString("number"));
        assertEquals("bos_entityobject", display.getFormShowParameter().getCustomParam("f7BaseEntityId"));

        // The popup returns nested JSON strings: attribute key, then displayname, then a locale
        // map. The tree shows the zh_CN text, and the template stores the whole returned string in
        // entitydescription.
        String returned = JSON.toJSONString(Map.of("number", JSON.toJSONString(Map.of("displayname", JSON.toJSONString(Map.of("zh_CN", "对象编码"))))));
        display.returnDataToParent(returned);
        display.close();
        assertEquals("对象编码", tree.getModel().getValue("displayname", 5));
        assertEquals(returned, parentModel(tree).getEntryRowEntity("tpltreeentryentity", 5).getString("entitydescription"));
        // Choosing another import attribute clears the stored display names.
        tree.setValue("imptattr", "name", 5);
        assertEquals("", parentModel(tree).getEntryRowEntity("tpltreeentryentity", 5).getString("entitydescription"));
    }

    @Test
    void exportAttributesArePickedInThePopup() {
        FormView tree = openTree("EXPT", "");
        // Opening an export tree caches the reference properties of biz_obj in the template page
        // cache under "refprops_" plus entity and field; an import template caches none.
        assertTrue(tree.getParentView().getPageCache().get("refprops_hies_tplfieldcondicfg.biz_obj") != null);
        assertTrue(TemplateExportAttrUtil.getRefProps("hies_tplfieldcondicfg", "biz_app", openTree("IMPT", "").getParentView()).isEmpty(),
                "an import template caches nothing");
        // Sets the current export choice to "name"; the attribute popup should open with that row
        // ticked.
        tree.setValue("exptattrtemp", "name", 5);
        tree.selectRows(TREE, 5);
        tree.click("displayname", 5);
        FormView display = tree.getChildren().get(0);
        display.returnDataToParent(JSON.toJSONString(Map.of("name", JSON.toJSONString(Map.of("displayname", JSON.toJSONString(Map.of("zh_CN", "组织名")))))));
        display.close();
        tree.click("exptattr", 5);
        // The display popup closed above stays in the children list, so the attribute popup is at
        // index 1.
        FormView popup = tree.getChildren().get(1);
        assertEquals("hies_popcombo", popup.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, popup.getFormShowParameter().getOpenStyle().getShowType());
        // maxselect is 20 here; the popup rejects a selection above it.
        assertEquals(20, popup.getFormShowParameter().getCustomParam("maxselect"));
        IDataModel rows = popup.getModel();
        int number = -1;
        int name = -1;
        for (int i = 0; i < rows.getEntryRowCount("entryentity"); i++) {
            // Looks up the rows by value, since the popup's row order is not fixed by this test.
            number = "number".equals(rows.getValue("value", i)) ? i : number;
            name = "name".equals(rows.getValue("value", i)) ? i : name;
        }
        assertEquals(name, ((kd.bos.form.control.EntryGrid) popup.getControl("entryentity")).getSelectRows()[0], "preselected");
        popup.selectRows("entryentity", number, name);
        popup.click("btnok", -1);
        assertTrue(popup.isClosed());
        // The tree keeps the chosen values in exptattrtemp and their captions in exptattr, in
        // selection order. The template model receives the values.
        assertEquals("number,name", tree.getModel().getValue("exptattrtemp", 5));
        assertEquals("编码,名称", tree.getModel().getValue("exptattr", 5));
        assertEquals("组织名", tree.getModel().getValue("displayname", 5), "the saved display name is kept");
        assertEquals("number,name", parentModel(tree).getValue("exptattr", 5));
        // A null attribute list clears both the values and the captions of the row.
        TemplateExportAttrUtil.setExportProps("hies_tplfieldcondicfg", tree, null, 5);
        assertEquals("", tree.getModel().getValue("exptattrtemp", 5), "a null list clears the row");
        assertEquals("", tree.getModel().getValue("exptattr", 5));
        MainEntityType bill = EntityMetadataCache.getDataEntityType("hiest_bill");
        // A person field offers employee number, name and system id ahead of the combined "编码##名称"
        // entry. An item field offers name and code ahead of the same combined entry.
        assertEquals(List.of("工号", "姓名", "系统ID", "编码##名称"), TemplateExportAttrUtil.getF7ReferAttrs(bill.getProperty("person"), true)
                .stream().map(item -> item.getCaption().toString()).collect(Collectors.toList()), "an HR-person field");
        assertEquals(List.of("名称", "编码", "编码##名称"), TemplateExportAttrUtil.getF7ReferAttrs(bill.getProperty("item"), false)
                .stream().map(item -> item.getCaption().toString()).collect(Collectors.toList()), "an item-class field");
        IFormView template = tree.getParentView();
        // With enablepersonid set, the cached person attributes must still list the system id
        // once, not twice.
        template.getModel().setValue("enablepersonid", true);
        TemplateExportAttrUtil.cacheRefProps(template.getModel(), "hiest_bill", bill.getProperty("person"), template);
        assertEquals(List.of("工号", "姓名", "系统ID", "编码##名称"), TemplateExportAttrUtil.getRefProps("hiest_bill", "person", template)
                .stream().map(item -> item.getCaption().toString()).collect(Collectors.toList()), "the person id once");
    }

    @Test
    void defaultValuesAreStoredByFieldType() {
        FormView tree = openTree("IMPT", "");
        // Row 8 is a group, so clicking its default value opens nothing.
        tree.selectRows(TREE, 8);
        tree.click("defvalname", 8);
        assertTrue(tree.getChildren().isEmpty(), "a group row has no default value");

        tree.selectRows(TREE, 4);
        tree.click("defvalname", 4);
        FormView popup = tree.getChildren().get(0);
        // Row 4 is the "enable" combo field; its popup carries the field number and a width of
        // 600.
        assertEquals("使用状态字段默认值配置", popup.getFormShowParameter().getCaption());
        assertEquals("600", popup.getFormShowParameter().getOpenStyle().getInlineStyleCss().getWidth());
        assertEquals("enable", popup.getFormShowParameter().getCustomParam("fieldnumber"));
        popup.returnDataToParent(Map.of("childentity", "hies_tplfieldcondicfg", "fieldnumber", "enable", "defvalprop", "1"));
        popup.close();
        // The stored value "1" is shown in the tree by its combo caption "可用", while the template
        // keeps "1".
        assertEquals("可用", tree.getModel().getValue("defvalname", 4));
        assertEquals("1", parentModel(tree).getValue("defvalprop", 4));

        tree.selectRows(TREE, 5);
        tree.click("defvalname", 5);
        // The combo popup closed above still counts as child 0, so the base-data popup is child 1.
        FormView basedata = tree.getChildren().get(1);
        // A base-data default comes back as a DynamicObject. The tree shows its name and stores
        // its key TFC_ENT, and the next row is left empty.
        basedata.returnDataToParent(Map.of("childentity", "hies_tplfieldcondicfg", "fieldnumber", "biz_obj", "defvalprop", entityObject));
        basedata.close();
        assertEquals("字段条件配置", tree.getModel().getValue("defvalname", 5));
        assertEquals("TFC_ENT", tree.getModel().getValue("defvalprop", 5));
        assertEquals("", tree.getModel().getValue("defvalprop", 6));

        tree.selectRows(TREE, 4);
        tree.click("defvalname", 4);
        FormView flag = tree.getChildren().get(2);
        // A boolean field of another entity is stored as the string "true".
        flag.returnDataToParent(Map.of("childentity", "hiest_bill", "fieldnumber", "flag", "defvalprop", "true"));
        flag.close();
        assertEquals("true", parentModel(tree).getValue("defvalprop", 4), "a boolean field");
    }
}

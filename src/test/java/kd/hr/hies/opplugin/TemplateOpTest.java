/*
 * Runs the save, enable and delete operations of the hies_diaetplconf entity on templates built in
 * memory, then checks the messages each operation reports and which records end up stored. The
 * template and field helpers build unsaved templates and their tree-entry rows. entityObject saves
 * the bos_entityobject records a template can point at. The two stored overloads either save a
 * template through the shared helper or look one up by number. Each test passes several records to
 * a single operation call, and the expected message lists follow the order in which those records
 * were passed.
 */
package kd.hr.hies.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class TemplateOpTest {
    /**
     * Entity number used both by the helper and by the operations, so the operations act on the
     * same records the helper later reads back.
     */
    private static final String TPL = "hies_diaetplconf";
    /**
     * JUnit makes a new test instance for each test method by default, so each test gets its own
     * helper.
     */
    private final HRBaseServiceHelper tpl = new HRBaseServiceHelper(TPL);

    /**
     * Returns an unsaved template; callers either save it with stored(obj) or hand it to an
     * operation. uniqueVal holds field names separated by commas, for example "number,ID".
     */
    private DynamicObject template(String number, String tmpltype, String importtype, String uniqueVal) {
        DynamicObject obj = tpl.generateEmptyDynamicObject();
        obj.set("number", number);
        obj.set("tmpltype", tmpltype);
        obj.set("importtype", importtype);
        obj.set("mainentityuniqueval", uniqueVal);
        return obj;
    }

    /**
     * Each row is marked isimport. The attribute goes to imptattr only when tmpltype is exactly
     * "IMPT" and to exptattr otherwise. For example, h6op_s3 is "EXPT", so its empty attribute
     * lands in exptattr.
     */
    private static DynamicObject field(DynamicObject template, String childEntity, String fieldNumber, String attr) {
        DynamicObject row = template.getDynamicObjectCollection("tpltreeentryentity").addNew();
        row.set("childentity", childEntity);
        row.set("fieldnumber", fieldNumber);
        row.set("isimport", true);
        row.set("IMPT".equals(template.getString("tmpltype")) ? "imptattr" : "exptattr", attr);
        return row;
    }

    /**
     * Saves the record with an id equal to its number and returns what saveOne gives back. The
     * name is what the expected messages quote, for example 主实体 and 子实体.
     */
    private static DynamicObject entityObject(String number, String name) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject obj = helper.generateEmptyDynamicObject();
        obj.set("id", number);
        obj.set("number", number);
        obj.set("name", name);
        return (DynamicObject) helper.saveOne(obj);
    }

    /**
     * Keeps the order of getAllErrorOrValidateInfo, because the assertions compare whole lists and
     * a different order fails them.
     */
    private static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    private boolean stored(String number) {
        return tpl.isExists(new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * Returns the result of saveOne. The enable and delete tests read getPkValue from the object
     * they passed in, not from the returned one.
     */
    private DynamicObject stored(DynamicObject obj) {
        return (DynamicObject) tpl.saveOne(obj);
    }

    /**
     * Each of the first four templates covers one refusal case and the fifth is valid. All five go
     * through one save call, so a refused record does not stop the others.
     */
    @Test
    void saveRefusesInvalidTemplatesAndStoresTheValidOne() {
        DynamicObject noUnique = template("h6op_s1", "IMPT", "update", null);
        DynamicObject noAttr = template("h6op_s2", "IMPT", "updateandnew", "number");
        // Both rows lack an import attribute, but the expected messages hold only one line for
        // h6op_s2, and it names parent.
        field(noAttr, "bos_org", "parent", null);
        field(noAttr, "bos_org", "longnumber", null);
        DynamicObject exptNoAttr = template("h6op_s3", "EXPT", null, null);
        field(exptNoAttr, "bos_org", "parent", "");
        // The main unique value includes ID, and the relation below uses lowercase id. Both are
        // expected to be refused, giving one message for 主实体 and one for 子实体.
        DynamicObject newById = template("h6op_s4", "IMPT", "new", "number,ID");
        newById.set("entity", entityObject("h6op_main", "主实体"));
        newById.getDynamicObjectCollection("entityrelation").addNew().set("rentity", entityObject("h6op_sub", "子实体"));
        newById.getDynamicObjectCollection("entityrelation").get(0).set("entityuniqueval", "id");
        DynamicObject valid = template("h6op_s5", "IMPT", "updateandnew", "number");
        field(valid, "bos_org", "parent", "number");

        FormOperate save = FormOperate.of("save", TPL);
        assertTrue(save instanceof Save);
        // All five records are passed in one call, so the single result gathers every message and
        // every successful key.
        OperationResult result = save.invokeOperation(noUnique, noAttr, exptNoAttr, newById, valid);

        String timeLine = "时间轴模型实体“%s”新增模板不能配置“内码”字段作为”需更新记录识别字段“。";
        assertEquals(List.of("需更新记录识别字段不能为空。", "请配置实体“组织”字段“parent”的导入属性。",
                "请配置实体“组织”字段“parent”的导出属性。", String.format(timeLine, "主实体"),
                String.format(timeLine, "子实体")), messages(result));
        // Only the valid template is expected among the successful keys. The two lines after this
        // check by number that it alone was stored.
        assertEquals(List.of(valid.getPkValue()), result.getSuccessPkIds());
        assertTrue(stored("h6op_s5"));
        assertTrue(!stored("h6op_s1") && !stored("h6op_s2") && !stored("h6op_s3") && !stored("h6op_s4"));
    }

    @Test
    void enableNeedsTheUploadedFileOfALocalUploadTemplate() {
        // Three disabled export templates are built. The first two are set to upload locally and
        // the third is generated, and each is saved before the enable call.
        DynamicObject[] tpls = new DynamicObject[3];
        String[] modes = {"localupload", "localupload", "sysgen"};
        for (int i = 0; i < 3; i++) {
            tpls[i] = template("h6op_e" + i, "EXPT", null, null);
            tpls[i].set("tplgenmode", modes[i]);
            tpls[i].set("enable", "0");
            stored(tpls[i]);
        }
        // The first file goes to attachmentpanel and the second to attpanelapcustomtpl. Only the
        // first template is expected to fail, so a file under attachmentpanel is not expected to
        // count as the upload.
        AttachmentServiceHelper.addAttachment(TPL, tpls[0].getPkValue(), "attachmentpanel", Map.of("name", "a.xlsx"));
        AttachmentServiceHelper.addAttachment(TPL, tpls[1].getPkValue(), "attpanelapcustomtpl", Map.of("name", "b.xlsx"));

        OperationResult result = OperationServiceHelper.executeOperate("enable", TPL, tpls);

        assertEquals(List.of("模板生成方式为本地上传时，必须上传文件，才可启用。"), messages(result));
        // The cast to OperateInfo is used to read which record the one error belongs to; it is
        // expected to be tpls[0].
        assertEquals(tpls[0].getPkValue(), ((OperateInfo) result.getAllErrorOrValidateInfo().get(0)).getPkValue());
        // The refused template keeps "0", while the uploaded one and the generated one (which
        // needs no file) become "1".
        assertEquals("0", tpl.loadSingle(tpls[0].getPkValue()).getString("enable"));
        assertEquals("1", tpl.loadSingle(tpls[1].getPkValue()).getString("enable"));
        assertEquals("1", tpl.loadSingle(tpls[2].getPkValue()).getString("enable"));
    }

    @Test
    void deleteRefusesEnabledTemplatesAndRemovesDisabledOnes() {
        // enable is never set on this template, yet the test expects the delete to refuse it as
        // enabled. The test therefore relies on a new template being enabled by default.
        DynamicObject enabled = stored(template("h6op_d1", "EXPT", null, null));
        DynamicObject disabled = template("h6op_d2", "EXPT", null, null);
        disabled.set("enable", "0");
        stored(disabled);

        OperationResult result = OperationServiceHelper.executeOperate("delete", TPL,
                new DynamicObject[]{enabled, disabled});

        assertEquals(List.of("不能删除已启用的数据。"), messages(result));
        assertNotNull(tpl.loadSingle(enabled.getPkValue()));
        // loadSingle is expected to give null for the deleted key and a record for the kept one.
        assertNull(tpl.loadSingle(disabled.getPkValue()));
    }
}

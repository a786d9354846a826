/*
 * Tests TemplateServiceHelper.getOrgenFullTemplate, which returns a system-generated "full"
 * template for an entity and operation type, building and storing one when none matches. A stored
 * metadata version hash lets a later call reuse the template until the entity's metadata changes;
 * the template is then rebuilt and the old one removed. Related lookups by key and relation
 * entities are checked on the same store.
 */
package kd.hr.hies.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.junit.jupiter.api.Test;

class TemplateServiceHelperTest {

    /**
     * Recomputes the version: form design FVERSION, "_" and the entity's field count, hashed with
     * SHA-256 over UTF-8 and written as 64 upper-case hex characters; version "changed" with N
     * fields hashes the text "changed_N".
     */
    private static String expectedMetaVersion(String entity) throws Exception {
        String version = DataStore.get().sqlQuery("SELECT FVERSION FROM T_META_FORMDESIGN WHERE FNUMBER = ?", entity)
                .iterator().next().getString(0);
        String text = version + "_" + EntityMetadataCache.getDataEntityType(entity).getAllFields().size();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().withUpperCase().formatHex(digest);
    }

    /**
     * Field rows keyed by field number; Collectors.toMap throws on a duplicate key, so the test
     * relies on each field number appearing once.
     */
    private static Map<String, DynamicObject> rows(DynamicObject tpl) {
        return tpl.getDynamicObjectCollection("tpltreeentryentity").stream()
                .collect(Collectors.toMap(r -> r.getString("fieldnumber"), Function.identity()));
    }

    @Test
    void fullTemplateIsGeneratedStoredAndRegeneratedOnNewMetadata() throws Exception {
        // An empty unique field for IMPT on hiest_svc defaults mainentityuniqueval to "number".
        DynamicObject tpl = TemplateServiceHelper.getOrgenFullTemplate("hiest_svc", "", "IMPT");
        assertEquals("full", tpl.getString("source"));
        assertEquals("sysgen", tpl.getString("tplgenmode"));
        assertEquals("SE", tpl.getString("entitytype"));
        assertEquals("updateandnew", tpl.getString("importtype"));
        assertEquals("number", tpl.getString("mainentityuniqueval"));
        assertEquals("hiest_svc", tpl.getString("entity.id"));
        assertEquals(expectedMetaVersion("hiest_svc"), tpl.getString("metaversion"));
        assertTrue(tpl.getString("metaversion").matches("[0-9A-F]{64}"));

        Map<String, DynamicObject> rows = rows(tpl);
        // The tree has a root row named after the entity with pid 0 that is not a field; the entry
        // "lines" and head fields hang under it, lineemp under lines, and id and seq get no rows.
        DynamicObject root = rows.get("hiest_svc");
        assertEquals(0L, root.getLong("pid"));
        assertFalse(root.getBoolean("isfield"));
        assertEquals(root.getLong("id"), rows.get("lines").getLong("pid"));
        assertEquals(rows.get("lines").getLong("id"), rows.get("lineemp").getLong("pid"));
        assertEquals(root.getLong("id"), rows.get("kind").getLong("pid"));
        assertTrue(rows.get("kind").getBoolean("isfield"));
        // For import, number and org are required, org is matched by its number, and memo is not
        // imported.
        assertTrue(rows.get("number").getBoolean("ismustinput"));
        assertTrue(rows.get("org").getBoolean("ismustinput"));
        assertEquals("number", rows.get("org").getString("imptattr"));
        assertFalse(rows.get("memo").getBoolean("isimport"));
        assertFalse(rows.containsKey("id") || rows.containsKey("seq"));

        // With unchanged metadata the same stored template comes back.
        assertEquals(tpl.getPkValue(), TemplateServiceHelper.getOrgenFullTemplate("hiest_svc", "", "IMPT").getPkValue());
        // Changing FVERSION changes the hash, so the next call stores a new template and deletes
        // the old one, as the null lookup and the single result for both keys show.
        DataStore.get().update("UPDATE T_META_FORMDESIGN SET FVERSION = ? WHERE FNUMBER = ?", "changed", "hiest_svc");
        DynamicObject regenerated = TemplateServiceHelper.getOrgenFullTemplate("hiest_svc", "", "IMPT");
        assertNotEquals(tpl.getPkValue(), regenerated.getPkValue());
        assertEquals(expectedMetaVersion("hiest_svc"), regenerated.getString("metaversion"));
        assertNull(TemplateServiceHelper.getTemplateByPkId((Long) tpl.getPkValue()));
        assertEquals(1, TemplateServiceHelper.getTemplateByPkIds(Set.of((Long) tpl.getPkValue(), (Long) regenerated.getPkValue())).length);
    }

    @Test
    void exportTemplatesQueryEntitiesAndErrors() {
        // For EXPT, tmpltype is EXPT, memo is included and org is not required.
        DynamicObject expt = TemplateServiceHelper.getOrgenFullTemplate("hiest_svc", "name", "EXPT");
        assertEquals("EXPT", expt.getString("tmpltype"));
        assertTrue(rows(expt).get("memo").getBoolean("isimport"));
        assertFalse(rows(expt).get("org").getBoolean("ismustinput"));

        // The query entity hrpi_employeenewf7query yields null instead of a template, and a blank
        // operation type throws "parameter error".
        assertNull(TemplateServiceHelper.getOrgenFullTemplate("hrpi_employeenewf7query", "", "IMPT"));
        assertEquals("parameter error",
                assertThrows(KDBizException.class, () -> TemplateServiceHelper.getOrgenFullTemplate("hiest_svc", "", " ")).getMessage());
        // On hiest_svcdyn a null unique field throws KDBizException with this message rather than
        // defaulting to "number"; a given field such as memo is stored as is.
        assertEquals("需更新记录识别字段不能为空。", assertThrows(KDBizException.class,
                () -> TemplateServiceHelper.getOrgenFullTemplate("hiest_svcdyn", null, "IMPT")).getMessage());
        assertEquals("memo", TemplateServiceHelper.getOrgenFullTemplate("hiest_svcdyn", "memo", "IMPT").getString("mainentityuniqueval"));
    }

    @Test
    void relatedEntitiesOfATemplate() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        DynamicObject tpl = helper.generateEmptyDynamicObject();
        // getRelationEntitys returns the set of rentity values from these relation rows, and an
        // empty set for an unknown key.
        tpl.getDynamicObjectCollection("entityrelation").addNew().set("rentity", "hiest_svcdyn");
        tpl.getDynamicObjectCollection("entityrelation").addNew().set("rentity", "hiest_svc");
        helper.saveOne(tpl);
        assertEquals(Set.of("hiest_svcdyn", "hiest_svc"), TemplateServiceHelper.getRelationEntitys((Long) tpl.getPkValue()));
        assertTrue(TemplateServiceHelper.getRelationEntitys(-3L).isEmpty());
    }
}

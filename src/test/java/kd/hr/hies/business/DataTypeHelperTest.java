/*
 * Tests DataTypeHelper.formatValidate, which checks the text of an imported cell against the type
 * of a field of hiest_svc. It returns the normalised text, or null when the text does not fit. A
 * mask map keyed by field name overrides the date format.
 */
package kd.hr.hies.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

import org.junit.jupiter.api.Test;

class DataTypeHelperTest {
    /**
     * The entity type is loaded by name from the metadata cache, and each check finds its field
     * with findProperty.
     */
    private final MainEntityType type = EntityMetadataCache.getDataEntityType("hiest_svc");
    private final DataTypeHelper helper = new DataTypeHelper();

    private String check(String field, String text) {
        return check(field, text, Map.of());
    }

    private String check(String field, String text, Map<String, String> masks) {
        return helper.formatValidate(field, text, type.findProperty(field), masks);
    }

    @Test
    void importedCellsAreCheckedAndNormalisedPerFieldType() {
        assertEquals("甲", check("kind", "A"));
        // An unmatched choice gives an empty string, not null.
        assertEquals("", check("kind", "H"));
        assertEquals("", check("kind", "Z"));
        assertEquals("是", check("flag", "true"));
        assertEquals("否", check("flag", "错"));
        // Thousands separators are dropped. For qty the fraction is cut off, so 12.7 gives 12, not
        // 13.
        assertEquals("1234", check("qty", "1,234"));
        assertEquals("12", check("qty", "12.7"));
        assertEquals("99", check("big", "99"));
        // The amount keeps its two decimals after the separator is removed.
        assertEquals("1234.50", check("amount", "1,234.50"));
        assertEquals("2024-02-03", check("day", "2024-02-03"));
        assertEquals("2024/02/03", check("day", "2024/02/03", Map.of("day", "yyyy/MM/dd")));
        assertEquals("2024-02-03 10:20:30", check("at", "2024-02-03 10:20:30"));
        assertEquals("08:05:30", check("clock", "08:05:30"));
        assertEquals("free text", check("memo", "free text"));
        // With a null property the text comes back unchanged.
        assertEquals("as is", helper.formatValidate("x", "as is", null, Map.of()));
    }

    @Test
    void badTextGivesNull() {
        assertNull(check("memo", " "));
        assertNull(check("flag", "maybe"));
        assertNull(check("qty", "12a"));
        assertNull(check("amount", "x"));
        // February 30 gives null, so dates are checked as real calendar days.
        assertNull(check("day", "2024-02-30"));
        // An unusable mask gives null instead of an exception.
        assertNull(check("day", "2024-02-03", Map.of("day", "bad-mask-q")));
        // The datetime field "at" rejects a date that has no time part.
        assertNull(check("at", "2024-02-03"));
        assertNull(check("clock", "8 o'clock"));
    }
}

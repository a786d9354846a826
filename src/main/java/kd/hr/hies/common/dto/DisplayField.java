/*
 * One column a template field shows, handed to the display-name form (hies_displayfield) as JSON:
 * the attribute key (number), its caption (name), the display name chosen for it (a serialized
 * LocaleString), the import description and whether it is shown. isshow is a Boolean because a
 * saved setting may leave it out.
 */
package kd.hr.hies.common.dto;

public class DisplayField {

    private String name;
    private String number;
    private String displayName;
    private String fieldimportdesc;
    private Boolean isshow = Boolean.TRUE;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFieldimportdesc() {
        return fieldimportdesc;
    }

    public void setFieldimportdesc(String fieldimportdesc) {
        this.fieldimportdesc = fieldimportdesc;
    }

    public Boolean getIsshow() {
        return isshow;
    }

    public void setIsshow(Boolean isshow) {
        this.isshow = isshow;
    }
}

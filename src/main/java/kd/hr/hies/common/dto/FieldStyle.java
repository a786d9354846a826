/*
 * Excel cell style of a template's header or content cells, kept as JSON with the keys fontSize
 * (such as "11pt"), fontFamily and backgroundColor (such as "#c0c0c0ff").
 */
package kd.hr.hies.common.dto;

public class FieldStyle {
    private String fontSize;
    private String fontFamily;
    private String backgroundColor;

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}

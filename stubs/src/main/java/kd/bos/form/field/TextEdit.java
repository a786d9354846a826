// Stand-in for the host platform: the control of a text-like field; a field of an entry knows its entry.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {
    private String entryKey;

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }
}

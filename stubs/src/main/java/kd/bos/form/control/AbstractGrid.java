// Stand-in for the host platform: a grid control of an entry, with its selection.
package kd.bos.form.control;

public class AbstractGrid extends Control {
    private final EntryGridState entryState = new EntryGridState();

    public EntryGridState getEntryState() {
        return entryState;
    }
}

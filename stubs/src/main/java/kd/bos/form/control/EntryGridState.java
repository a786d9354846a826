// Stand-in for the host platform: what a grid shows the user: its selected rows.
package kd.bos.form.control;

public class EntryGridState {
    private int[] selectedRows = new int[0];

    public int[] getSelectedRows() {
        return selectedRows.clone();
    }

    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows == null ? new int[0] : selectedRows.clone();
    }
}

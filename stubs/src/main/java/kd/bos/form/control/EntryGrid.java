// Stand-in for the host platform: the grid of an entry: selecting rows also moves the entry's current row.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.EntryGridBindDataListener;

public class EntryGrid extends AbstractGrid {
    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();

    public int[] getSelectRows() {
        return getEntryState().getSelectedRows();
    }

    /** Selects the rows and makes focusRow the entry's current row. */
    public void selectRows(int[] rows, int focusRow) {
        getEntryState().setSelectedRows(rows);
        if (getView() != null && getView().getModel() != null) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), focusRow);
        }
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    public List<EntryGridBindDataListener> getDataBindListeners() {
        return dataBindListeners;
    }
}

// Stand-in for the host platform: an entry grid (hyperlink listeners, row selection, must-input fields).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final Map<String, Object> columnProperties = new HashMap<>();
    private int selectedRow = -1;

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperListeners() {
        return hyperListeners;
    }

    public void selectRows(int row) {
        selectedRow = row;
    }

    /** the selected rows (none when -1 was selected) */
    public int[] getSelectRows() {
        return selectedRow < 0 ? new int[0] : new int[] {selectedRow};
    }

    /** a column's property, e.g. its header per language */
    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    public void setMustInput(String field, Boolean must) {
        mustInput.put(field, must);
    }
}

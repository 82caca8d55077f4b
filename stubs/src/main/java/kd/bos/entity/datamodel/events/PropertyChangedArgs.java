// Stand-in for the host platform: a field changed on the model (its name, and old and new value with the row).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(Object source, String name, Object oldValue, Object newValue, int rowIndex) {
        super(source);
        this.name = name;
        this.changeSet = new ChangeData[] {new ChangeData(oldValue, newValue, rowIndex)};
    }

    public IDataEntityProperty getProperty() {
        return () -> name;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    /** one change: old and new value, and the entry row (0 on the head) */
    public static class ChangeData {

        private final Object newValue;
        private final int rowIndex;

        public ChangeData(Object oldValue, Object newValue, int rowIndex) {
            this.newValue = newValue;
            this.rowIndex = rowIndex;
        }

        public Object getNewValue() {
            return newValue;
        }

        public int getRowIndex() {
            return rowIndex;
        }
    }
}

// Stand-in for the host platform: an operation column of a list (metadata form.<formId>.opcolumn.<key>=its operation keys).
package kd.bos.list.column;

public class ListOperationColumnDesc {

    private final String key;

    public ListOperationColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

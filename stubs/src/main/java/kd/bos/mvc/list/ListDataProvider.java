// Stand-in for the host platform: gives a list its rows (by default the store rows of the list's entity passing its
// filters, as copies holding the list's columns); a list plug-in may put its own subclass in place.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Meta;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String formId;
    private String entity;
    private QFilter[] filters = new QFilter[0];
    private final QueryResult queryResult = new QueryResult();

    /** set by the list host before it asks for the rows */
    public void setQuery(String formId, String entity, List<QFilter> filters) {
        this.formId = formId;
        this.entity = entity;
        this.filters = filters.toArray(new QFilter[0]);
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        List<String> columns = Meta.list("form." + formId + ".columns");
        List<DynamicObject> found = DataStore.get().find(entity, filters);
        for (int i = start; i < found.size() && i - start < limit; i++) {
            DynamicObject row = found.get(i).copy();
            for (String c : columns) {
                if (!row.containsProperty(c)) {
                    row.set(c, null);
                }
            }
            rows.add(row);
        }
        queryResult.setCollection(rows);
        queryResult.setDataCount(found.size());
        queryResult.setBillDataCount(found.size());
        return rows;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    /** the rows of the last page and the counts */
    public static class QueryResult {

        private DynamicObjectCollection collection;
        private long dataCount;
        private long billDataCount;

        public void setCollection(DynamicObjectCollection collection) {
            this.collection = collection;
        }

        public void setDataCount(long dataCount) {
            this.dataCount = dataCount;
        }

        public void setBillDataCount(long billDataCount) {
            this.billDataCount = billDataCount;
        }
    }
}

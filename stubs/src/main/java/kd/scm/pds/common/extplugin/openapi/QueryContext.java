// Stand-in for the sibling library: QueryContext, the request parameters of an open-API list query.
package kd.scm.pds.common.extplugin.openapi;

import java.util.Map;

public class QueryContext {

    private final Map<String, Object> paramMap;

    public QueryContext(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    /** whether the request carries parameters to filter by */
    public boolean isFilterByParams() {
        return !paramMap.isEmpty();
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}

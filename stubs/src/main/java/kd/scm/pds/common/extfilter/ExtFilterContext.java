// Stand-in for the sibling library: ExtFilterContext, what a filter extension is given (paramMap: number = the entity filtered).
package kd.scm.pds.common.extfilter;

import java.util.Map;

public class ExtFilterContext {

    private final Map<String, Object> paramMap;

    public ExtFilterContext(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}

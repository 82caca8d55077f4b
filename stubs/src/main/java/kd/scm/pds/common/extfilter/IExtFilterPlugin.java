// Stand-in for the sibling library: IExtFilterPlugin, a filter extension registered for an entity (see ExtFilterUtils).
package kd.scm.pds.common.extfilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IExtFilterPlugin<T extends ExtFilterContext> extends Serializable {

    Map<String, Object> getQFilter(T context);

    /** the result map ExtFilterUtils reads: the filter under "qfilter" (null: no condition) */
    default Map<String, Object> getQFilterMap(QFilter qfilter, StringBuilder desc) {
        Map<String, Object> map = new HashMap<>();
        map.put("qfilter", qfilter);
        return map;
    }
}

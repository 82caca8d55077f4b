// Stand-in for the sibling library: ExtFilterUtils, runs the filter extensions registered for an entity, and the multi-basedata filter.
package kd.scm.pds.common.extfilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.host.Meta;
import kd.bos.orm.query.QFilter;

public class ExtFilterUtils {

    /**
     * runs the filter extensions registered for the entity (metadata ext.IExtFilterPlugin.<entity>=fq.Class,...), each
     * with paramMap {number: entity}, and joins their filters with and; null when none gives one
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static QFilter getExtQFilters(String cfgEntity, String entity, IFormView view, Object customParams) {
        QFilter result = null;
        for (Object plugin : Meta.instances("ext.IExtFilterPlugin." + entity)) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("number", entity);
            Map<String, Object> map = ((IExtFilterPlugin) plugin).getQFilter(new ExtFilterContext(paramMap));
            QFilter one = map == null ? null : (QFilter) map.get("qfilter");
            if (one != null) {
                result = result == null ? one : new QFilter("1", "=", 1).and(result).and(one);
            }
        }
        return result;
    }

    /** rows whose multi-basedata field holds one of the ids */
    public static QFilter getMultiBaseDataFilter(String field, Collection<Long> ids) {
        return new QFilter(field + ".fbasedataid", "in", ids);
    }
}

// Stand-in for the sibling library: the open-API list service; runs the IQueryList registered as ext.IQueryList.<entity> in the metadata.
package kd.scm.pds.common.extplugin.openapi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryListService {

    /** the entity's rows for the request: the plug-in's filter, selected fields and order, then its handleQueryData */
    public static DynamicObject[] queryList(String entity, Map<String, Object> params) {
        String cls = Meta.value("ext.IQueryList." + entity);
        if (cls == null) {
            throw new IllegalArgumentException("no IQueryList registered for " + entity);
        }
        IQueryList plugin = (IQueryList) Meta.newInstance(cls);
        QueryContext context = new QueryContext(params == null ? new HashMap<>() : params);
        QFilter filter = plugin.getFilter(context);
        String fields = String.join(",", plugin.getSelectSet(context));
        DynamicObject[] rows = QueryServiceHelper.query(entity, fields, filter == null ? null : filter.toArray(),
                plugin.getOrderBys(context)).toArray(new DynamicObject[0]);
        return plugin.handleQueryData(context, rows);
    }
}

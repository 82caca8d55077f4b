// Stand-in for the sibling library: IQueryList, an open-API list extension registered for an entity (see QueryListService).
package kd.scm.pds.common.extplugin.openapi;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IQueryList {

    QFilter getFilter(QueryContext queryContext);

    Set<String> getSelectSet(QueryContext queryContext);

    String getOrderBys(QueryContext queryContext);

    default DynamicObject[] handleQueryData(QueryContext queryContext, DynamicObject[] rows) {
        return rows;
    }
}

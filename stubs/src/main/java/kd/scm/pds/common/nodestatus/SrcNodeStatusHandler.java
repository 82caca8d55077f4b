// Stand-in for the sibling library: the node-status template; it runs a handler's filter, fields and rows hooks, turns each row into a task of the node list and sets the node's status.
package kd.scm.pds.common.nodestatus;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcNodeStatusHandler implements Serializable {

    private static final long serialVersionUID = 1L;

    /** status of a node that has no bill yet */
    private static final String NOT_STARTED = "A";

    /**
     * Fills the context for its current node: one task per row, added to the node list; the node's
     * status is that of its last row (rows come in the handler's order), "A" when it has none.
     */
    public void nodeStatusHandle(SrcNodeStatusContext context) {
        getNodeStatusFilter(context);
        getNodeStatusFields(context);
        getNodeStatusRows(context);
        String bizStatus = NOT_STARTED;
        DynamicObjectCollection rows = context.getRows();
        if (rows != null) {
            String entityName = getEntityName(context);
            for (DynamicObject row : rows) {
                SrcNodeStatusData data = new SrcNodeStatusData();
                data.setEntityName(entityName);
                data.setBillId(row.getLong("id"));
                data.setBillNo(row.getString("billno"));
                data.setBillName(row.getString("billname"));
                data.setEndDate(row.getDate("enddate"));
                data.setBizType(row.getString("biztype"));
                data.setNodeName(getNodeName(context, row));
                data.setBizStatus(getBizStatus(context, row));
                data.setBillDate(getBillDate(context, row));
                data.setRemark(getRemark(context, row));
                context.getNodeList().add(data);
                bizStatus = data.getBizStatus();
            }
        }
        context.setBizStatus(bizStatus);
    }

    protected void getNodeStatusFilter(SrcNodeStatusContext context) {
    }

    protected void getNodeStatusFields(SrcNodeStatusContext context) {
    }

    /** queries the node's business object; null filters give null rows */
    protected void getNodeStatusRows(SrcNodeStatusContext context) {
        if (context.getFilters() == null) {
            context.setRows((DynamicObjectCollection) null);
        } else {
            context.setRows(QueryServiceHelper.query(getEntityName(context), context.getSelectFields(),
                    context.getFilters(), context.getOrderBy()));
        }
    }

    protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
        return row.getString("bizstatus");
    }

    protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
        return context.getNodeObj().getString("biznode.name");
    }

    protected Date getBillDate(SrcNodeStatusContext context, DynamicObject row) {
        return row.getDate("billdate");
    }

    protected String getRemark(SrcNodeStatusContext context, DynamicObject row) {
        return row.getString("remark");
    }

    static String getEntityName(SrcNodeStatusContext context) {
        return context.getNodeObj().getString("biznode.bizobject.number");
    }
}

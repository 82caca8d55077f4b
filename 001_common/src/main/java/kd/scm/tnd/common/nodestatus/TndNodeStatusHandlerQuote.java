/*
 * Supplies the quotation node's parameters to the inherited node-status handler: the filter on
 * project and suppliers, the selected columns and sort order, and per-row overrides for status,
 * node name and date. A filter is built only for confirmed contexts; otherwise the filters are set
 * to null. Each override reads the column aliases declared in the select string, so the aliases
 * and the overrides must change together.
 */
package kd.scm.tnd.common.nodestatus;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.enums.VieTurnsEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

/**
 * 流程节点状态取数类--创建报价单
 *
 */
public class TndNodeStatusHandlerQuote extends SrcNodeStatusHandler {

    private static final long serialVersionUID = 1L;

    @Override
    protected void getNodeStatusFilter(SrcNodeStatusContext context) {
        if (context.isConfirm()) {
            // 按供应商类型选择供应商的过滤字段
            QFilter qFilter = new QFilter("project", "=", context.getProjectId());
            // The supplier column depends on the context's supplier type: for bd_supplier the
            // supplier ids are matched directly against supplier, otherwise against the nested
            // supplier.supplier field.
            if ("bd_supplier".equals(context.getSupplierType())) {
                qFilter.and("supplier", "in", context.getSupplierList());
            } else {
                qFilter.and("supplier.supplier", "in", context.getSupplierList());
            }
            context.setFilters(new QFilter[] {qFilter});
        } else {
            // Unconfirmed contexts get a null filter array instead of the project filter.
            context.setFilters(null);
        }
    }

    @Override
    protected void getNodeStatusFields(SrcNodeStatusContext context) {
        // The aliases billname, planopendate, enddate and bizstatus are the keys that the
        // overrides below read from each row; remark and biztype are selected as empty string
        // constants.
        String selectFields =
            "id,billno,project.bidname billname,project.planopendate planopendate,billdate, deadline enddate,billstatus bizstatus,'' remark,'' biztype,iscompete,turns,vieturns";
        context.setSelectFields(selectFields);
        context.setOrderBy("billdate");
    }

    /*
     * 重载父类方法，获取流程节点的状态，如果非竞价报价单的截止时间已到，但报价单未完成，则显示关闭状态
     */
    @Override
    protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
        // Status C or D is returned unchanged even after the deadline. Example: a non-compete row
        // with status A and a deadline that has passed returns CLOSED, and the same row with a
        // future deadline returns B.
        String status = row.getString("bizstatus");
        if (status.equals("C")
            || status.equals("D")) {
            return status;
        }
        // 非竞价报价单，且当前时间已经过了截止时间
        if (!row.getBoolean("iscompete") && row.getDate("enddate") != null
            && (row.getDate("enddate").before(TimeServiceHelper.now()))) {
            return ProcessStatusEnums.CLOSED.getValue();
        } else {
            // For compete rows, or before the deadline, status A is reported as B and any other
            // status is passed through as is.
            if (status.equals("A")) {
                return "B";
            }
            return status;
        }
    }

    @Override
    protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
        if (row.getBoolean("iscompete")) { // 竞价报价单，节点名称显示为：电子竞价(报价轮次_竞价轮次)
            StringBuilder sb = new StringBuilder();
            sb.append(ResManager.loadKDString("电子竞价", "TndNodeStatusHandlerQuote_0", "scm-tnd-common", new Object[0]));
            // The label is followed by the quote-turn name and the compete-turn name, each looked
            // up from the row's turns and vieturns codes, joined by an underscore inside
            // parentheses.
            sb.append('(').append(QuoteTurnsEnums.getTurnsName(row.getString("turns"))).append('_');
            sb.append(VieTurnsEnums.getTurnsName(row.getString("vieturns"))).append(')');
            return sb.toString();
        } else {
            return QuoteTurnsEnums.getTurnsName(row.getString("turns"));
        }
    }

    @Override
    protected Date getBillDate(SrcNodeStatusContext context, DynamicObject row) {
        if (row.getBoolean("iscompete")) {
            // Compete rows show the project's planned opening date and fall back to the bill date
            // when it is null; all other rows use the bill date.
            if (null != row.getDate("planopendate")) {
                return row.getDate("planopendate");
            }
            return row.getDate("billdate");
        } else {
            return row.getDate("billdate");
        }
    }
}

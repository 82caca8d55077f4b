/*
 * Builds the progress rows for the project's fee payment records. Rows are queried only in confirm
 * mode, for the project and the listed suppliers. Each row's label adds the fee item, plus the
 * package name when the project's manage type is "2". getBizStatus turns the payment status into
 * processed, or else into closed or processing depending on whether the project's bid opening has
 * ended. getRemark gives a localized text for the payment state.
 */
package kd.scm.tnd.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsObjectCacheUtils;

/**
 * 
 * @Title:缴费投标客户进度处理实现类
 */
public class TndNodeStatusHandlerPayment extends SrcNodeStatusHandler{

    private static final long serialVersionUID = 1L;
    
    //投标客户进度过滤条件
    @Override
    protected void getNodeStatusFilter(SrcNodeStatusContext context) {
        // Outside confirm mode, filters are set to null and no condition is built.
        if(context.isConfirm()){
            QFilter qFilter = new QFilter("project", QCP.equals, context.getProjectId());
            //投标客户
            if("bd_supplier".equals(context.getSupplierType())){
                qFilter.and("supplier", QCP.in, context.getSupplierList());
            }else{
                //代理机构
                qFilter.and("supplier.supplier", QCP.in, context.getSupplierList());
            }
            context.setFilters(new QFilter[]{qFilter});
        }else{
            context.setFilters(null);
        }
    }

    //投标客户进度查询字段
    @Override
    protected void getNodeStatusFields(SrcNodeStatusContext context) {
        // The fee item name becomes biztype, and packagename and managetype feed getNodeName.
        // enddate is the project's stop-bid date, which getRemark uses for unpaid rows.
        String selectFields = "id,project.billno billno,project.bidname billname,project.billdate billdate, "
                + "project.stopbiddate enddate,paystatus bizstatus,remark,packfeeitem.name biztype,package.packagename packagename,project.managetype managetype";
        context.setSelectFields(selectFields);
        context.setOrderBy("project.billdate");
    }

    @Override
    protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
        String bizType = row.getString("biztype");
        String nodeName = context.getNodeObj().getString("biznode.name");
        // A null or whitespace-only fee item gives just the node name.
        if(bizType == null || bizType.trim().length() == 0){
            return nodeName;
        }else{
            // With node "Fee", package "P1", item "Deposit" and manage type "2", the label is
            // "Fee(P1 Deposit)". For other manage types it is "Fee(Deposit)". An empty string is
            // passed as the fallback for the package name.
            if ("2".equals(row.getString("managetype"))){
                return nodeName + "(" + PdsCommonUtils.object2String(row.get("packagename"),"") + ' ' + bizType + ")";
            }else{
                return nodeName + "(" + bizType + ")";
            }
        }
    }

    @Override
    protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
        
        String status = row.getString("bizstatus");
        // Any of these six payment statuses counts as processed. Any other status depends on the
        // project's open status.
        if(PayStatusEnums.NOCONFIRM.getValue().equals(status) ||
                PayStatusEnums.CONFIRMED.getValue().equals(status) ||
                PayStatusEnums.RETURNED.getValue().equals(status) ||
                PayStatusEnums.TRANSFERED.getValue().equals(status) ||
                PayStatusEnums.EXEMPT.getValue().equals(status) ||
                PayStatusEnums.CARRYOVER.getValue().equals(status)){
            return ProcessStatusEnums.PROCESSED.getValue();
        } else {
            // The check uses the project id, not the row, so every non-final row of one project
            // gets the same result.
            if (PdsObjectCacheUtils.isEndedOpenStatus(context.getProjectId())) {
                //其他状态在开标结束后进度为关闭，否则为处理中
                return ProcessStatusEnums.CLOSED.getValue();
            }
            return ProcessStatusEnums.PROCESSING.getValue();
        }
    }

    @Override
    protected String getRemark(SrcNodeStatusContext context, DynamicObject row) {
        String status = row.getString("bizstatus");
        // Codes "B" through "G" map to fixed texts. Any other code uses the stop-bid date: past
        // gives the closed text, otherwise the awaiting-payment text. getBizStatus uses the open
        // status instead, so the remark and the status can differ for the same row.
        switch (status) {
        case "B":
            return ResManager.loadKDString("已付款|待确认", "TndNodeStatusHandlerPayment_0", "scm-tnd-common");
        case "C":
            return ResManager.loadKDString("已付款|已确认", "TndNodeStatusHandlerPayment_1", "scm-tnd-common");
        case "D":
            return ResManager.loadKDString("已退还", "TndNodeStatusHandlerPayment_2", "scm-tnd-common");
        case "E":
            return ResManager.loadKDString("已转结余", "TndNodeStatusHandlerPayment_3", "scm-tnd-common");
        case "F":
            return ResManager.loadKDString("免交", "TndNodeStatusHandlerPayment_4", "scm-tnd-common");
        case "G":
        	return ResManager.loadKDString("已转履约金", "TndNodeStatusHandlerPayment_5", "scm-tnd-common");
        default:
            if (row.getDate("enddate") != null && row.getDate("enddate").before(TimeServiceHelper.now())) {
                return ResManager.loadKDString("已关闭", "TndNodeStatusHandlerPayment_6", "scm-tnd-common");
            } else {
                return ResManager.loadKDString("待缴费", "TndNodeStatusHandlerPayment_7", "scm-tnd-common");
            }
        }
    }

}

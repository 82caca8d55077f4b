/*
 * Builds the progress rows for notice letters sent to suppliers, such as invitations and award,
 * candidate and thank-you letters. getNodeStatusFilter checks the node's business object and the
 * confirm flag to decide whether to query at all. If it does, it restricts to the project, the
 * listed suppliers, the letter types for that object and entries with status "C".
 * getNodeStatusFields picks the columns for the object and orders newest first. getNodeStatusRows
 * runs the query and keeps one row per letter type, project and supplier. getBizStatus and
 * getNodeName then map each kept row's confirmation status and letter type to a progress status
 * and a label.
 */
package kd.scm.tnd.common.nodestatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

/**
 * 
 * @Title:通知书投标客户进度处理实现类
 */
public class TndNodeStatusHandlerNotice extends SrcNodeStatusHandler{

    private static final long serialVersionUID = 1L;
    /**
     * This log records the built filter, the queried entity, the row count and the selected
     * fields.
     */
    private static Log log = LogFactory.getLog(TndNodeStatusHandlerNotice.class);
    
    //投标客户进度过滤条件(项目、供应商、通知书类型)
    @Override
    protected void getNodeStatusFilter(SrcNodeStatusContext context) {
        // The business object number of the node decides both whether a filter is built and which
        // letter types it admits.
        String entityName = context.getNodeObj().getDynamicObject("biznode").getString("bizobject.number");
        // When isNeedFilter returns false, filters are set to null, and getNodeStatusRows then
        // sets null rows without querying.
        if(isNeedFilter(context, entityName)){
            QFilter qFilter = new QFilter("project", QCP.equals, context.getProjectId());
            // For supplier type "bd_supplier" the supplier field is matched directly. Any other
            // type is matched through supplier.supplier.
            if("bd_supplier".equals(context.getSupplierType())){
                qFilter.and("supplier", QCP.in, context.getSupplierList());
            }else{
                qFilter.and("supplier.supplier", QCP.in, context.getSupplierList());
            }
            // The letter types come from getSupletterstype. For example, tnd_inviteletter admits
            // only "4", and other objects admit "1", "2", "3", "5", "6" and "9".
            qFilter.and("supletterstype", QCP.in, getSupletterstype(entityName));
            //是否已发送
            qFilter.and("entrystatus", QCP.equals, "C");
            context.setFilters(new QFilter[]{qFilter});
            StringBuilder msg = new StringBuilder();
            msg.append("getNodeStatusFilter filter:");
            msg.append(qFilter);
            log.info(msg.toString());
        }else{
            context.setFilters(null);
        }
    }
    
    /**
     * Returns true in confirm mode, and for tnd_inviteletter or tnd_winnotice in any mode. For
     * example, tnd_candidate outside confirm mode returns false, so that node gets no rows.
     */
    private boolean isNeedFilter(SrcNodeStatusContext context,String entityName){
        boolean isFilter = false;
        if(context.isConfirm() ||
                entityName.equals("tnd_inviteletter")){
            isFilter = true;
        }else if(entityName.equals("tnd_winnotice")){
            isFilter = true;
        }
        return isFilter;
    }

    //通知书查询数据
    @Override
    protected void getNodeStatusRows(SrcNodeStatusContext context) {
        if (context.getFilters() == null) {
            context.setRows((DynamicObjectCollection)null);
        } else {
            String entityName = context.getNodeObj().getDynamicObject("biznode").getString("bizobject.number");
            log.info("getNodeStatusRows entityName:" + entityName);
            // Rows come newest first by the send-date order set in getNodeStatusFields, so the loop
            // below keeps the last sent letter of each duplicate.
            DynamicObjectCollection rows = QueryServiceHelper.query(entityName,
                    context.getSelectFields(), context.getFilters(), context.getOrderBy());
            log.info("getNodeStatusRows rowSize:" + rows.size());
           
            // An empty result sets empty rows, so the rows of the node run before on the same context
            // are not shown under this node.
            if (null == rows || rows.size() == 0) {
                context.setRows(new DynamicObjectCollection());
                return;
            }
            // The key joins letter type, project id and supplier id with "|", for example
            // "1|100|200". HashSet.add returns false for a key already seen, so only the first row
            // per key is added to newRows.
            Set<String> keySet = new HashSet<String>();
            DynamicObjectCollection newRows = new DynamicObjectCollection();
            for (DynamicObject row : rows) {
                String key = row.getString("supletterstype") + "|" + row.getString("project.id") + "|"
                        + row.getString("supplier.id");
                if (keySet.add(key)) {
                    newRows.add(row);
                }
            }
      
            context.setRows(newRows);
        }
    }

    @Override
    protected void getNodeStatusFields(SrcNodeStatusContext context) {
        String selectFields = null;
        String entityName = context.getNodeObj().getDynamicObject("biznode")
                .getString("bizobject.number");
        // Invitation letters take the project's stop-bid date as enddate and also select
        // suppliertype and supplier. Other letters take replydate. Both variants select
        // supletterstype, project.id and supplier.id for the deduplication key, and
        // project.bizstatus for getBizStatus.
        if(entityName.equals("tnd_inviteletter")){
            selectFields = "id,project.id,project.billno billno,project.bidname billname,project.bizstatus,senddate billdate, "
                    + "project.stopbiddate enddate,cfmstatus bizstatus,'' remark,supletterstype biztype,"
                    + "suppliertype,supplier,supletterstype,supplier.id";
        }else{
            selectFields = "id,project.id,project.billno billno,project.bidname billname,project.bizstatus,senddate billdate, "
                    + "replydate enddate,cfmstatus bizstatus,'' remark,supletterstype biztype,"
                    + "supletterstype,supplier.id";
        }
        context.setSelectFields(selectFields);
        log.info("TndNodeStatusHandlerNotice getNodeStatusFields selectfiles:" + selectFields);
        // The newest-first order is what makes the deduplication in getNodeStatusRows keep the
        // latest letter per key.
        context.setOrderBy("senddate desc");
    }

    @Override
    protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
        // A closed or terminated project overrides the row's own confirmation status.
        String pstatus = row.getString("project.bizstatus");
        //项目关闭或终止时节点显示为关闭
        if (ProcessStatusEnums.CLOSED.getValue().equals(pstatus)
                || ProcessStatusEnums.TERMINATED.getValue().equals(pstatus)) {
            return ProcessStatusEnums.CLOSED.getValue();
        }
        //投标客户是否已确认
        String status = row.getString("bizstatus");
        
        if(status.equals("B")){
            //已确认，进度为已处理
            return ProcessStatusEnums.PROCESSED.getValue();
        } else if(status.equals("C")){
            //不响应,进度为终止
            return ProcessStatusEnums.TERMINATED.getValue();
        } else if (row.getDate("enddate") != null && row.getDate("enddate").before(TimeServiceHelper.now())) {
            // Once enddate is past, only letter type "4" becomes CLOSED. An unconfirmed letter of
            // any other type, such as "1", still shows as processing after its reply date.
            if (row.getString("biztype").equals("4")) {
                return ProcessStatusEnums.CLOSED.getValue();
            } else {
                return ProcessStatusEnums.PROCESSING.getValue();
            }
        }
        //未到响应截止时间进度为处理中
        return ProcessStatusEnums.PROCESSING.getValue();
    }

    @Override
    protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
        String bizType = row.getString("biztype");
        // Letter type codes "1" through "6" and "9" map to localized confirmation labels. Any
        // other code, such as "7", falls back to the node's configured name.
        switch (bizType) {
        case "1":
            return ResManager.loadKDString("中标通知书确认", "TndNodeStatusHandlerNotice_0", "scm-tnd-common");
        case "2":
            return ResManager.loadKDString("候选通知书确认", "TndNodeStatusHandlerNotice_1", "scm-tnd-common");
        case "3":
            return ResManager.loadKDString("感谢信确认", "TndNodeStatusHandlerNotice_2", "scm-tnd-common");
        case "4":
            return ResManager.loadKDString("邀请函确认", "TndNodeStatusHandlerNotice_3", "scm-tnd-common");
        case "5":
            return ResManager.loadKDString("培养通知书确认", "TndNodeStatusHandlerNotice_4", "scm-tnd-common");
        case "6":
            return ResManager.loadKDString("不推荐通知书确认", "TndNodeStatusHandlerNotice_5", "scm-tnd-common");
        case "9":
            return ResManager.loadKDString("预中标通知书确认", "TndNodeStatusHandlerNotice_6", "scm-tnd-common");
        }
        return context.getNodeObj().getString("biznode.name");
    }

    /**
     * Invitation letters map to type "4" only. Every other object number, including the three
     * listed cases, gets the same six codes, which exclude "4". Each call returns a new mutable
     * list.
     */
    public List<String> getSupletterstype(String bizObject) {
        switch (bizObject) {
        case "tnd_inviteletter":// 邀请函
            return new ArrayList<>(
                    Collections.singletonList("4"));
        case "tnd_winnotice":// 中标通知书
        case "tnd_candidate":// 候选通知书
        case "tnd_thankletter":// 感谢信
            return new ArrayList<>(
                    Arrays.asList("1", "2", "3", "5", "6", "9"));
        default:
            return new ArrayList<>(
                    Arrays.asList("1", "2", "3", "5", "6", "9"));
        }
    }
}

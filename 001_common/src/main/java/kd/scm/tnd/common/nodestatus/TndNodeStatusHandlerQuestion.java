/*
 * Builds the progress rows for the project's clarification questions. In confirm mode, the filter
 * keeps questions whose supplier, or any entry in their supplier scope, is among the listed
 * suppliers; rows are ordered by creation time. The question type extends the node name.
 * getBizStatus reads the publish type, the reply content and the project's stop-bid date to choose
 * processed, closed or processing.
 */
package kd.scm.tnd.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;

/**
 * 
 * @Title:问题澄清投标客户进度处理实现类
 */
public class TndNodeStatusHandlerQuestion extends SrcNodeStatusHandler{

    private static final long serialVersionUID = 1L;
    
    //投标客户进度问题查询条件
    @Override
    protected void getNodeStatusFilter(SrcNodeStatusContext context) {
        if(context.isConfirm()){
            QFilter qFilter = new QFilter("project", QCP.equals, context.getProjectId());
            // The supplier field is chosen by supplier type: supplier for "bd_supplier",
            // supplier.supplier otherwise.
            String supplierField = null;
            //投标客户
            if("bd_supplier".equals(context.getSupplierType())){
                supplierField = "supplier";
            }else{
                //代理机构
                supplierField = "supplier.supplier";
            }
            QFilter supplierFilter = new QFilter(supplierField, QCP.in, context.getSupplierList());
            //多供应商
            supplierFilter.or("supplierscope.fbasedataid", QCP.in, context.getSupplierList());
            qFilter.and(supplierFilter);
            context.setFilters(new QFilter[]{qFilter});
        }else{
            context.setFilters(null);
        }
    }


    @Override
    protected void getNodeStatusFields(SrcNodeStatusContext context) {
        // The question content becomes the remark and questype becomes biztype. publishtype and
        // replycontent are selected for getBizStatus.
        String selectFields = "id,project.billno billno,project.bidname billname,createtime billdate, "
                + "project.stopbiddate enddate,billstatus bizstatus,content remark,publishtype,"
                + "replycontent,questype biztype";
        context.setSelectFields(selectFields);
        context.setOrderBy("createtime");
    }

    @Override
    protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
        String bizType = row.getString("biztype");
        String nodeName = context.getNodeObj().getString("biznode.name");
        // A null or blank type gives the plain node name. "1" adds technical and "2" adds
        // business. Any other value, such as "3", adds other, with the node name filling the %1$s
        // placeholder.
        if (bizType == null || bizType.trim().equals("")) {
            return nodeName;
        }
        if (bizType.equals("1")) {
            return String.format(ResManager.loadKDString("%1$s(技术)", "TndNodeStatusHandlerQuestion_3", "scm-tnd-common"), nodeName);
        } else if (bizType.equals("2")) {
            return String.format(ResManager.loadKDString("%1$s(商务)", "TndNodeStatusHandlerQuestion_4", "scm-tnd-common"), nodeName);
        }else{
            return String.format(ResManager.loadKDString("%1$s(其他)", "TndNodeStatusHandlerQuestion_5", "scm-tnd-common"), nodeName);
        }
    }

    @Override
    protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
        String publishtype = row.getString("publishtype");
        String replycontent = row.getString("replycontent");
        // Only publish types "1" and "4" wait for a reply. A non-empty reply gives processed; no
        // reply past the stop-bid date gives closed; otherwise processing.
        if (publishtype.equals("1") || publishtype.equals("4")) {
            if(replycontent != null && replycontent.length()>0){
                return ProcessStatusEnums.PROCESSED.getValue();
            }
            if (row.getDate("enddate") != null && row.getDate("enddate").before(TimeServiceHelper.now())) {
                return ProcessStatusEnums.CLOSED.getValue();
            }else{
                return ProcessStatusEnums.PROCESSING.getValue();
            }
        }
        // Any other publish type counts as processed at once, whether or not it has a reply.
        return ProcessStatusEnums.PROCESSED.getValue();
    }
}

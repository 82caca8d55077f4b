/*
 * Shows the open-bid encryption and decryption step as one progress row for the current supplier
 * user. The filter keeps the project's unterminated records for the listed suppliers and the
 * current user, where the project open status is one of four values and at least one of the two
 * flags is still unset. getNodeStatusRows runs the query and keeps only the first row of the
 * ordered result. getNodeName and getBizStatus then read that row's isencrypt and isdecrypt flags
 * to choose the label and the status.
 */
package kd.scm.tnd.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 
 * @Title:开标加密解密投标客户进度处理实现类
 */
public class TndNodeStatusHandlerEncrypt extends SrcNodeStatusHandler{

    private static final long serialVersionUID = 1L;
    
    //投标客户进度过滤条件
    @Override
    protected void getNodeStatusFilter(SrcNodeStatusContext context) {
        QFilter qFilters = new QFilter("project", QCP.equals, context.getProjectId());
        // The four open-status values are joined by OR into one group, which is then ANDed onto
        // the project condition. A project in any other open status yields no row.
        QFilter openFilter = new QFilter("project.openstatus", QCP.equals, BidOpenStatusEnums.NOOPEN.getValue());
        openFilter.or("project.openstatus", QCP.equals, BidOpenStatusEnums.TECOPEN.getValue());
        openFilter.or("project.openstatus", QCP.equals, BidOpenStatusEnums.BIZOPEN.getValue());
        openFilter.or("project.openstatus", QCP.equals, BidOpenStatusEnums.OPEN.getValue());
        qFilters.and(openFilter);

        // A record passes only while it is unencrypted or undecrypted, so a record with both flags
        // set is not returned by this filter.
        QFilter statusFilter = new QFilter("isencrypt", QCP.equals, "0")
                .or("isdecrypt", QCP.equals, "0");
        qFilters.and(statusFilter);
        
        qFilters.and("supplier", QCP.in, context.getSupplierList());
        //查询当前用户是否存在入围供应商中,不存在不显示
        QFilter userFilter = ExtFilterUtils
                .getMultiBaseDataFilter("supplieruser", SupplierUtil.getSupplierUserIdsByCurrUserId());
        qFilters.and(userFilter);
        qFilters.and("isterminate", QCP.equals, "0");
        context.setFilters(new QFilter[]{qFilters});
    }

    //投标客户进度查询字段
    @Override
    protected void getNodeStatusFields(SrcNodeStatusContext context) {
        // bizstatus is the constant 'A' here because the real status comes from the two flags in
        // getBizStatus. Bill number, name and date are taken from the project, and enddate is its
        // stop-bid date.
        String selectFields = "id,project.billno billno,project.bidname billname,project.billdate billdate, "
                + "project.stopbiddate enddate,'A' bizstatus,'' remark,'' biztype,opentype,isencrypt,isdecrypt";
        context.setSelectFields(selectFields);
        // Ascending order on opentype, then isencrypt, then isdecrypt decides which record becomes
        // the single row kept in getNodeStatusRows.
        context.setOrderBy("opentype,isencrypt,isdecrypt");
    }

    //投标客户进度查询数据
    @Override
    protected void getNodeStatusRows(SrcNodeStatusContext context) {

        // When no filters were set, rows become null and no query is made.
        if (context.getFilters() == null) {
            context.setRows((DynamicObjectCollection)null);
        } else {
            // The entity to query is the business object number configured on the node's biznode.
            String entityName = context.getNodeObj().getDynamicObject("biznode")
                    .getString("bizobject.number");
            DynamicObjectCollection rows = QueryServiceHelper.query(entityName,
                    context.getSelectFields(), context.getFilters(), context.getOrderBy());
            // Only the first ordered row is kept. An empty result gives an empty collection rather
            // than null.
            DynamicObjectCollection firstRow = new DynamicObjectCollection();
            if (rows.size() > 0){
                firstRow.add(rows.get(0));
            }
            context.setRows(firstRow);

        }

    }

    @Override
    protected String getNodeName(SrcNodeStatusContext context, DynamicObject row) {
        boolean isencrypt = row.getBoolean("isencrypt");
        boolean isdecrypt = row.getBoolean("isdecrypt");
        String nodeName = context.getNodeObj().getString("biznode.name");
        // Not encrypted gives the encryption label. Encrypted but not decrypted gives the
        // decryption label. Both done falls back to the node's configured name.
        if(!isencrypt){
            return ResManager.loadKDString("开标加密", "TndNodeStatusHandlerEncrypt_0", "scm-tnd-common");
        }else if(!isdecrypt){
            return ResManager.loadKDString("开标解密", "TndNodeStatusHandlerEncrypt_1", "scm-tnd-common");
        }else{
            return nodeName;
        }
    }
    
    @Override
    protected String getBizStatus(SrcNodeStatusContext context, DynamicObject row) {
        boolean isencrypt = row.getBoolean("isencrypt");
        boolean isdecrypt = row.getBoolean("isdecrypt");
        // Only a row with both flags true counts as processed; any other combination shows as
        // processing.
        if (isencrypt && isdecrypt){
            return ProcessStatusEnums.PROCESSED.getValue();
        } else {
            return ProcessStatusEnums.PROCESSING.getValue();
        }
    }
}

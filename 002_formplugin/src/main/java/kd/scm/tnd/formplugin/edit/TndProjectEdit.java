/*
 * Edit form of an invitation purchasing project. Opening, new data, clicks and operations each
 * check the tender feature license first. Opening also requires the record to match the
 * tnd_project or tnd_apply extension filter. Before binding, a default source type is filled, a
 * business status is computed for each process node, and a template is picked, in that order.
 * setBizStatus runs a status handler per node in entrymainflow, lets setActivateNode adjust the
 * statuses using isEnd, and caches the node list the handlers build.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.formplugin.edit.PdsBillCompTplEdit;
import kd.scm.tnd.common.util.TndListFilterUtil;

/**
 * 邀请采购项目-编辑界面插件
 */

public class TndProjectEdit extends PdsBillCompTplEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        if (!(boolean) checkResult.get("hasLicense")) {
            e.setCancel(true);
            e.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
        }else {
            // Access check: the two extension filters are OR-ed and narrowed to the requested
            // primary key, and the form opens only if such a row exists in the form's entity.
            QFilter inviteFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_project", this.getView(), null);
            QFilter openFilter = ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_apply", this.getView(), null);
            QFilter qfilter = inviteFilter.or(openFilter);
            // The pk id may arrive as a String or a Long; any other type keeps 0 in the filter.
            Long pkId = 0L;
            BillShowParameter showParam = (BillShowParameter)e.getSource();
            Object pkIdStr = showParam.getPkId();
            if(pkIdStr instanceof String) {
                pkId = Long.parseLong(String.valueOf(pkIdStr));
            }else if(pkIdStr instanceof Long) {
                pkId = (Long)pkIdStr;
            }
            qfilter.and("id", "=",pkId);
            boolean exists = QueryServiceHelper.exists(showParam.getFormId(), qfilter.toArray());
            if(!exists) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("没有访问权限", "TndProjectEdit_0", "scm-tnd-formplugin", new Object[0]));
                return;
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Without a license a new bill only shows the message; creation itself is not cancelled.
        super.afterCreateNewData(e);
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        if (!(boolean) checkResult.get("hasLicense")) {
            this.getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }
    
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        if (!(boolean) checkResult.get("hasLicense")) {
            this.getView().showMessage(String.valueOf(checkResult.get("licenseMsg")));
            evt.setCancel(true);
            return;
        }
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Without a license every operation is cancelled with the license message.
        super.beforeDoOperation(args);
        Map<String, Object> checkResult = FeatureCheckUtil.checkTndFeature();
        if (!(boolean) checkResult.get("hasLicense")) {
            args.setCancel(true);
            args.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The parent's beforeBindData is not called; these three steps run on every bind.
        setSourceType();
        setBizStatus();
        setTemplate();
    }
    
    /**
     * 设置供应商来源类型default
     */
    private void setSourceType() {
        IDataModel model = this.getModel();
        // Runs only while srctype is empty. The tender type comes from the src_project row with
        // the same id and defaults to "1" when blank. The first pds_flowconfig row with issupplier
        // '1' and that tender type becomes srctype; if no project or config row is found, srctype
        // stays empty.
        if (model.getDataEntity().getDynamicObject("srctype") == null) {
            QFilter projectFilter = new QFilter("id", "=", Long.parseLong(getModel().getDataEntity().getPkValue().toString()));
            DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "sourcetype,tendertype",
                    new QFilter[] {projectFilter});
            if (projectObj == null) {
                return;
            } else {
                String tendertype = projectObj.getString("tendertype");
                if (tendertype == null || tendertype.trim().equals("")) {
                    tendertype = "1"; //默认值
                }
                QFilter srctypeFilter = new QFilter("issupplier", "=", '1').and("tendertype", "=", tendertype);
                DynamicObject flowConfigObj = QueryServiceHelper.queryOne("pds_flowconfig", "id", new QFilter[] {srctypeFilter});
                if (flowConfigObj != null) {
                    model.setValue("srctype", flowConfigObj.getLong("id"));
                }
            }
        }
    }
    
    /**
     * 设置模板
     */
    private void setTemplate() {
        IDataModel model = this.getModel();
        // Runs only when no template is set. The first pds_tplconfig_filter scheme for this entity
        // and source type supplies the id, and a non-positive id means none matched. Template
        // entries are then built from the src_purlist record that has the same primary key.
        if (model.getDataEntity().getDynamicObject("template") == null) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("biznodebizobject", this.getView().getEntityId());
            paramMap.put("sourcetype", this.getModel().getDataEntity().getLong("sourcetype.id"));
            long templateId = SchemeFilterUtils.getFirstSchemeId(model.getDataEntity(), "pds_tplconfig_filter", paramMap);
            if (templateId > 0) {
                model.setValue("template", templateId);
                // 创建模板分录数据
                DynamicObject obj = model.getDataEntity(true);
                DynamicObject purListObj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "src_purlist");
                TemplateUtil.createTplEntryData(purListObj, obj, true);
            }
        }
    }

    @Override
    public void afterBindData(EventObject eventobject) {
        super.afterBindData(eventobject);
        // Clear the dirty flag so values written during binding are not reported as unsaved
        // changes.
        this.getModel().setDataChanged(false);
    }
    
    /**
     * 设置业务状态
     */
    private void setBizStatus() {
        DynamicObjectCollection bizNodes =  this.getModel().getEntryEntity("entrymainflow");
        DynamicObject billObj = this.getModel().getDataEntity();
        // Node number "34" is removed from the flow entries only when srctypeid.isneedinvite is
        // false and the bill's isneedinvite is not "2".
        boolean isNeedInvite = billObj.getBoolean("srctypeid.isneedinvite");
        if(!isNeedInvite) {
            isNeedInvite = "2".equals(billObj.getString("isneedinvite"));
            if(!isNeedInvite) {
                for (int i = 0; i< bizNodes.size();i++) {
                    if(Objects.equals(bizNodes.get(i).getString("biznode.number"), "34")) {
                        bizNodes.remove(i);
                    }
                }
            }
        }
        List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        long projectId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue()); 
        SrcNodeStatusContext context = new SrcNodeStatusContext();
        context.setProjectId(projectId);
        context.setSupplierList(supplierList);
        context.setNodeList(new ArrayList<>());
        // A missing, empty or bd_supplier parameter selects bd_supplier; any other value selects
        // src_supplier.
        Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA","suppliertype");
        if(supplierType==null || "".equals(supplierType) || "bd_supplier".equals(supplierType.toString())) {
            context.setSupplierType("bd_supplier");
        }else {
            context.setSupplierType("src_supplier");
        }
        TndListFilterUtil.isConfirm(this.getModel().getDataEntity(), context);
        // index keeps each handler's status on the matching flowbizstatus row; a node with no
        // handler keeps its stored status. After the loop, index equals the node count.
        int index = 0;
        for (DynamicObject bizNode : bizNodes) {
            context.setNodeObj(bizNode);
            context.setNodeSeq(index);
            SrcNodeStatusHandler nodeHandler = SrcNodeStatusHandlerFactory.getStrategyInstance(context);
            if (null != nodeHandler) {
                nodeHandler.nodeStatusHandle(context);
                this.getModel().setValue("flowbizstatus", context.getBizStatus(), index);
            }
            index++;
        }
        setActivateNode(supplierList, projectId, index);
        // The node list filled by the handlers is cached as JSON under key "data".
        Map<String,String> nodeDataMap = new HashMap<String,String>();
        String nodeListStr = SerializationUtils.toJsonString(context.getNodeList());
        nodeDataMap.put("data", nodeListStr);
        BizLog.log("setBizStatus nodeListStr:"+nodeListStr);
        this.getPageCache().put(nodeDataMap);
    }

    /**
     * 设置当前可以编辑的节点
     * @param supplierList
     * @param projectId
     * @param index
     */
    private void setActivateNode(List<Long> supplierList, long projectId,int index) {
        // 温馨提示 流程节点是倒序的  注意节点状态的顺序
        int lastIndex = 0;
        // Scans from the last row down. lastIndex becomes one past the highest processed or closed
        // row (0 if none), and currIndex is the highest processing row found before that, or -1.
        // Example, rows [processed, processed, other, processing]: row 3 sets currIndex 3, row 2
        // does nothing, row 1 gives lastIndex 2.
        int currIndex = -1;
        for(int i = index - 1;i>=0;i--) {
            String status = (String) this.getModel().getValue("flowbizstatus", i);
            if(status.equals(ProcessStatusEnums.PROCESSED.getValue())||status.equals(ProcessStatusEnums.CLOSED.getValue())) {
                lastIndex = i + 1;
                break;
            }else {
                if(currIndex < 0 && status.equals(ProcessStatusEnums.PROCESSING.getValue())) {
                    currIndex = i; 
                }
            }
        }
        // An ended project marks every non-processed row closed. Otherwise row lastIndex becomes
        // processing only if it exists and no processing row sits at or after it. In the example
        // currIndex 3 exceeds lastIndex 2, so nothing changes; if row 3 were also other, currIndex
        // stays -1 and row 2 becomes processing.
        boolean isEnd = isEnd(supplierList, projectId);
        if(isEnd){
            for(int i = 0;i < index;i++) {
                if(!this.getModel().getValue("flowbizstatus", i).equals(ProcessStatusEnums.PROCESSED.getValue())) {
                    this.getModel().setValue("flowbizstatus", ProcessStatusEnums.CLOSED.getValue(), i);
                }
            }
        }else {
            if(lastIndex >= 0 && lastIndex < index && lastIndex > currIndex) { 
                this.getModel().setValue("flowbizstatus", ProcessStatusEnums.PROCESSING.getValue(), lastIndex);
            }
        }
    }

    /**
     * 是否结束
     * @param supplierList
     * @param projectId
     * @return
     */
    private boolean isEnd(List<Long> supplierList, long projectId) {
        // Ended means any invitation letter of these suppliers was rejected, or the stop-bid date
        // has passed and none of them has an audited tender bill or quote bill. Without a stop-bid
        // date, only the rejection check applies.
        boolean isEnd = false;
        Date stopBidDate = this.getModel().getDataEntity().getDate("stopbiddate");
        Date currDate = new Date();
        QFilter commonFilter = new QFilter("project", "=", projectId);
        commonFilter.and("supplier.supplier", "in", supplierList);
        // Copied so the rejection condition does not carry into the later tender and quote
        // queries.
        QFilter inviteFilter = commonFilter.copy();
        inviteFilter.and("cfmstatus", "=", ConfirmStatusEnum.REJECT.getVal());
        boolean isReject = QueryServiceHelper.exists("tnd_inviteletter", new QFilter[] {inviteFilter});
        if(isReject) {
            isEnd = true;
        }
        if(!isReject && null != stopBidDate && currDate.after(stopBidDate)) {
            commonFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
            boolean isTender = QueryServiceHelper.exists("tnd_tenderbill", new QFilter[] {commonFilter});
            if(!isTender) {
                isTender = QueryServiceHelper.exists("tnd_quotebill", new QFilter[] {commonFilter});
                if(!isTender) {
                    isEnd = true;
                }
            }
        }
        return isEnd;
    }
}

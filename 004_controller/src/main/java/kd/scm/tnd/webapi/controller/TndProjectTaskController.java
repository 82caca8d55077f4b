/*
 * Serves a web API that, given a tender project bill id and optional supplier ids, returns the
 * status of each process node for a supplier's task view. It loads the tnd_project bill and fills
 * in a missing sourcing type from a supplier flow configuration and a missing template from the
 * first matching template scheme. It then passes each node entry of the sourcing type to a handler
 * chosen by a factory. All handlers share one SrcNodeStatusContext, which carries the project,
 * suppliers, supplier type and confirmation flag and collects the node status data. The collected
 * data is copied into API models in reverse order.
 */
package kd.scm.tnd.webapi.controller;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.BizLog;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.nodestatus.SrcNodeStatusContext;
import kd.scm.pds.common.nodestatus.SrcNodeStatusData;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandler;
import kd.scm.pds.common.nodestatus.SrcNodeStatusHandlerFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.tnd.webapi.model.TndNodeStatusDataModel;

import org.apache.commons.beanutils.BeanUtils;

@ApiController(value = "tnd", desc = "我的任务")
@ApiMapping("tnd_project_task")
public class TndProjectTaskController implements Serializable {

    private static final long serialVersionUID = 2886983413304359313L;

    /**
     * 获取任务
     */
    @ApiGetMapping("getTask")
    public CustomApiResult<List<TndNodeStatusDataModel>> getTask(@ApiParam(value = "单据id", required = true) Long billId,
                                                                 @ApiParam("供应商id") List<Long> supIdList) {

        // A missing bill ends the request with a 400 failure before any defaulting is attempted.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, "tnd_project");
        if (Objects.isNull(billObj)) {
            return CustomApiResult.fail("400", ResManager
                    .loadKDString("取不到单据信息,请确认参数是否正确", "TndProjectTaskController_0", "scm-tnd-webapi"));
        }
        // 补全缺失的寻源类型和模板
        setSourceType(billObj);
        setTemplate(billObj);

        List<TndNodeStatusDataModel> dataList = getTask(billObj, supIdList);
        return CustomApiResult.success(dataList);
    }

    private void setSourceType(DynamicObject obj) {
        if (obj.getDynamicObject("srctype") == null) {

            // The primary key is read as a string and parsed, so the filter always compares
            // against a long.
            QFilter projectFilter = new QFilter("id", "=", Long.parseLong(obj.getPkValue().toString()));
            DynamicObject projectObj = QueryServiceHelper.queryOne("src_project","sourcetype,tendertype" , new QFilter[] {projectFilter});
            if (projectObj == null){
                return;
            }else{
                String tendertype = projectObj.getString("tendertype");
                // A null or blank tender type falls back to "1", so such projects use the flow
                // configuration stored for that tender type.
                if (tendertype == null || tendertype.trim().equals("")){
                    tendertype = "1";
                }
                // Only flow configurations flagged for suppliers and matching the tender type are
                // considered; queryOne yields a single row even if several match.
                QFilter srctypeFilter = new QFilter("issupplier", "=", '1').and("tendertype","=",tendertype);
                DynamicObject flowConfigObj = QueryServiceHelper.queryOne("pds_flowconfig","id" , new QFilter[] {srctypeFilter});
                if (flowConfigObj != null){
                    // queryOne returns only the id column, so the full flow configuration is
                    // loaded to give srctype its node entries.
                    flowConfigObj = BusinessDataServiceHelper.loadSingle(flowConfigObj.get("id"),"pds_flowconfig");
                    obj.set("srctype",flowConfigObj);
                }

            }


        }
    }


    private void setTemplate(DynamicObject obj) {
        if (obj.getDynamicObject("template") == null) {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("biznodebizobject", "tnd_project");
            // The business object key and the source type id are the parameters for the scheme
            // filter; a result of zero or less means no scheme matched, and the template stays
            // empty.
            paramMap.put("sourcetype", obj.getLong("sourcetype.id"));
            long templateId = SchemeFilterUtils.getFirstSchemeId(obj, "pds_tplconfig_filter", paramMap);
            if (templateId > 0L) {
                DynamicObject templateObj = BusinessDataServiceHelper.loadSingle(templateId, "pds_tplconfig");
                obj.set("template", templateObj);
                // The purchase list is loaded with the project's own primary key and used to build
                // the template entry data on the project object.
                DynamicObject purListObj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "src_purlist");
                TemplateUtil.createTplEntryData(purListObj, obj, true);
            }
        }
    }

    // 待办处理
    private List<TndNodeStatusDataModel> getTask(DynamicObject billObj, List<Long> supIdList) {

        DynamicObjectCollection bizNodes = billObj.getDynamicObject("srctype").getDynamicObjectCollection("entrynode");
        QFilter idFilter = new QFilter("id", "=", billObj.getPkValue());
        // The project's need-invite flag is read through its source type and aliased so getBoolean
        // can use a plain field name.
        DynamicObject obj = QueryServiceHelper.queryOne("src_project", "id,srctype.isneedinvite isneedinvite", idFilter.toArray());
        boolean isNeedInvite = obj.getBoolean("isneedinvite");
        if (!isNeedInvite) {
            // 如果不是需要邀请则节点类型为：投标邀请的节点不显示
            for (int i = 0; i < bizNodes.size(); i++) {
                if (Objects.equals(bizNodes.get(i).getString("biznode.number"), "34")) { // 如果是投标邀请节点
                    bizNodes.remove(i);
                }
            }
        }
        // When no supplier ids are passed, or the list is empty, the suppliers linked to the
        // current user's business partner are used instead.
        if (supIdList == null || supIdList.size() == 0) {
            supIdList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        }
        long projectId = PdsCommonUtils.object2Long(billObj.getPkValue());
        SrcNodeStatusContext context = new SrcNodeStatusContext();
        context.setProjectId(projectId);
        context.setSupplierList(supIdList);
        context.setNodeList(new ArrayList<SrcNodeStatusData>());

        // A null, empty or "bd_supplier" parameter selects bd_supplier; any other value selects
        // src_supplier.
        Object supplierType = ParamUtil.getParamObj("0DUM2+6E41IA", "suppliertype");
        if (supplierType == null || "".equals(supplierType) || "bd_supplier".equals(supplierType.toString())) {
            context.setSupplierType("bd_supplier");
        } else
            context.setSupplierType("src_supplier");
        // True when at least one of the listed suppliers has a confirmed row for this project.
        context.setConfirm(isConfirm(projectId, supIdList));// 是否确认

        // The index follows the position in the filtered node list, and nodes that get no handler
        // still use up a sequence number.
        int index = 0;
        for (DynamicObject bizNode : bizNodes) {
            context.setNodeObj(bizNode);
            context.setNodeSeq(index);
            SrcNodeStatusHandler nodeHandler = SrcNodeStatusHandlerFactory.getStrategyInstance(context);
            if (nodeHandler != null) {
                nodeHandler.nodeStatusHandle(context);
            }
            ++index;
        }

        // The list is read backwards, so for nodes collected as A, B, C the result is C, B, A.
        List<TndNodeStatusDataModel> dataList = new ArrayList<>(context.getNodeList().size());
        for (int i = context.getNodeList().size() - 1; i >= 0; i--) {
            dataList.add(nodeStatusDataConvertModel(context.getNodeList().get(i)));
        }
        return dataList;
    }

    // 确认
    private boolean isConfirm(Object projectId, List<Long> supplierList) {
        QFilter filter = new QFilter("billid", "=", projectId).and("isconfirm", "=", Boolean.TRUE);
        String supType = SupplierUtil.getSupType(null);
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);
        filter.and(filterSupPro, "in", supplierList);
        return QueryServiceHelper.exists("src_bidopensupplier", filter.toArray());
    }

    /**
     * Copies same-named properties with BeanUtils; if reflection fails, the error is logged and
     * the model is returned with whatever was copied.
     */
    private TndNodeStatusDataModel nodeStatusDataConvertModel(SrcNodeStatusData nodeData) {
        TndNodeStatusDataModel statusData = new TndNodeStatusDataModel();
        try {
            BeanUtils.copyProperties(statusData, nodeData);
        } catch (IllegalAccessException e) {
            BizLog.log("tranfer exception:" + e.getMessage());
        } catch (InvocationTargetException e) {
            BizLog.log("tranfer exception:" + e.getMessage());
        }
        return statusData;
    }
}

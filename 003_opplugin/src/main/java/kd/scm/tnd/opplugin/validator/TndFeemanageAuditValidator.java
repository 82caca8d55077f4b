/*
 * Blocks the operation when three conditions hold: the project's sourcing flow has isautopublish
 * on, the project has a payment node, and its payment management record is not audited. The flow
 * id comes from the project's srctype. The parameter is read for that flow and the project, and
 * the payment record is loaded by the project id.
 */
package kd.scm.tnd.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * 针对缴费管理：
 * 寻源流程参数“isautopublish”为是且项目有缴费节点时，需要判断缴费管理是否审核。
 */
public class TndFeemanageAuditValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    public void validate(SrcValidatorData context) {

        // The primary key of the project's srctype is used as the sourcing flow id, so both
        // project and srctype must be set.
        long sourceFlowId = SrmCommonUtil.getPkValue(context.getBillObj().getDynamicObject("project").getDynamicObject("srctype"));
        // The lookup default is false, so a flow without this parameter skips the whole check.
        boolean isAutoPublish = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
                "pds_flowconfig", sourceFlowId, "isautopublish", false, SrmCommonUtil.getPkValue(
                context.getBillObj().getDynamicObject("project"))));

        if(isAutoPublish) {

            long projectId = context.getBillObj().getLong("project.id");
            // src_paymanage is loaded using the project's id as its primary key.
            DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage");

            //如果项目有缴费节点，才验证是否审核
            if(PdsFlowConfigUtils.existsSpecificNode(billObj, PdsBizNodeEnums.PAYMANAGE.getValue())) {

                // Only a failure is recorded here. On every other path success is left as the
                // caller set it.
                if(!billObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
                    context.setSucced(false);
                    context.setMessage(ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理。", "TndFeemanageAuditValidator_1", "scm-tnd-opplugin",  new Object[0]));
                    return;
                }

            }

        }

    }

}

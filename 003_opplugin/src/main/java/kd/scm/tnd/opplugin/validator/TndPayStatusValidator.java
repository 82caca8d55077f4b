/*
 * Decides whether a supplier may act on a bid bill, given fee payment. tnd_apply bills and unsaved
 * bills pass at once. Otherwise the bill is reloaded, and the check fails when the project's
 * payment management has a payment node but is not audited. Unless the fee way is absent or
 * "C020701", it then queries tnd_payment for the supplier's unpaid or unconfirmed rows on the
 * project. Any such row fails the check, and with fee way "C020703" the affected package ids are
 * handed to the context.
 */
package kd.scm.tnd.opplugin.validator;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

public class TndPayStatusValidator implements ISrcValidator{

    private static final long serialVersionUID = 1L;

    public void validate(SrcValidatorData context) {

        // Success is the default, so only the failure branches below change the result.
        context.setSucced(true);

        if(context.getBillObj().getDataEntityType().getName().equals("tnd_apply")) {
            return;
        }

        // 未保存的单据不验证
        if(PdsCommonUtils.object2Long(context.getBillObj().getPkValue()) == 0){
            return;
        }

        // Project and supplier are read from the stored bill, not from the in-memory one.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(
                context.getBillObj().getPkValue(), context.getBillObj().getDataEntityType().getName());
        DynamicObject projectObj = obj.getDynamicObject("project");
        long projectId = SrmCommonUtil.getPkValue(projectObj);
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage");

        //如果项目有缴费节点，才验证是否审核
        if(PdsFlowConfigUtils.existsSpecificNode(billObj, PdsBizNodeEnums.PAYMANAGE.getValue())) {
            if(!billObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
                context.setSucced(false);
                context.setMessage(ResManager.loadKDString("当前项目需要缴费，但缴费管理未审核，请先联系采购方审核缴费管理。", "TndPayStatusValidator_8", "scm-tnd-opplugin",  new Object[0]));
                return;
            }
        }

        String feeway = projectObj.getString("feeway.number");
        // A missing fee way number or "C020701" passes without querying any payments.
        if(null == feeway || "C020701".equals(feeway)) {
            context.setSucced(true);
            return;
        }
        long supplierId = SrmCommonUtil.getPkValue(
                obj.getDynamicObject("supplier"));

        QFilter qfilters = new QFilter("project", "=", projectId);
        qfilters.and("supplier", "=", supplierId);
        // Rows must match the project and the supplier, and have a pay status of either not paid
        // or not confirmed.
        qfilters.and(new QFilter("paystatus", "=", PayStatusEnums.NOPAY.getValue()).or("paystatus", "=", PayStatusEnums.NOCONFIRM.getValue()));

        //如果是标书，验证标书费
        if("biddoc".equals(context.getOperation())) {
            // For the biddoc operation, only rows for this single fee item id can block.
            qfilters.and("packfeeitem", "=", Long.parseLong("775219867547625472"));
        }

        //获取未交费分包
        DynamicObjectCollection rows = QueryServiceHelper.query("tnd_payment", "package.id", qfilters.toArray());
        // One matching row is enough to fail the check.
        if(null != rows && rows.size() > 0) {

            context.setSucced(false);

            if("biddoc".equals(context.getOperation())) {
                context.setMessage(ResManager.loadKDString("当前项目需要缴纳标书费后才能查看和下载标书。", "TndPayStatusValidator_6", "scm-tnd-opplugin",  new Object[0]));
            }else {
                context.setMessage(ResManager.loadKDString("当前项目未完成缴费，请先缴费后再操作。",
                        "TndPayStatusValidator_7", "scm-tnd-opplugin",  new Object[0]));
            }

            //分包管理，获取限制操作的分包信息
            if("C020703".equals(feeway)) {
                // Duplicate package ids collapse in the set. Example: rows for packages A, A and B
                // give {A, B}.
                Set<Long> packageIds = rows.stream().map(e-> e.getLong("package.id")).collect(Collectors.toSet());
                context.setPackageIds(packageIds);
            }
        }

    }

}

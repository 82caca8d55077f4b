/*
 * Handles two toolbar operations on sourcing bills. "changequery" opens the change-query page as a
 * modal dialog. "bidchange" opens a new tnd_bidchange bill in a main tab, unless a change bill
 * still awaiting audit already exists for the project. isTenderBill decides where the project id
 * comes from: tender and quote bills carry project and supplier references, while any other bill
 * is taken to be the project itself. getBidChangeObjId runs the duplicate check before
 * openBillPage is reached.
 */
package kd.scm.tnd.common.change;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndOpenChangePage extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        final DynamicObject obj = this.getModel().getDataEntity();
        final String key = ((AbstractOperate) evt.getSource()).getOperateKey();
        Object pkValue = null;
        Map<String, Object> paraMap;
        switch (key) {
            case "changequery":
                // On tender or quote bills the change query also receives the supplier, the bill's
                // own id and its entity name, so the page can narrow to that bid; on any other
                // bill only the project id is sent.
                paraMap = new HashMap<>(1);
                if (this.isTenderBill()) {
                    paraMap.put("projectid", obj.getDynamicObject("project").getPkValue());
                    paraMap.put("supplierid", obj.getDynamicObject("supplier").getPkValue());
                    paraMap.put("tenderid", obj.getPkValue());
                    paraMap.put("entityname", obj.getDataEntityType().getName());
                } else {
                    paraMap.put("projectid", obj.getPkValue());
                }
                OpenFormUtils.openDynamicPage(this.getView(), "src_changequery", ShowType.Modal, paraMap, null);
                break;
            case "bidchange":
                // Start from the bill's own id, which is the project id when the bill is the
                // project; tender and quote bills replace it with their project reference.
                pkValue = obj.getPkValue();
                if (this.isTenderBill()) {
                    pkValue = obj.getDynamicObject("project").getPkValue();
                }
                final Object bidChangeId = this.getBidChangeObjId(pkValue);
                // A null result means no unaudited change bill exists for this project among the
                // user's suppliers, so a new one may be created with the project and, for bids,
                // the supplier and bill context.
                if (bidChangeId == null) {
                    paraMap = new HashMap<>(16);
                    paraMap.put("project", pkValue);
                    if (this.isTenderBill()) {
                        paraMap.put("tenderid", obj.getPkValue());
                        paraMap.put("supplierid", obj.getDynamicObject("supplier").getPkValue());
                        paraMap.put("entityname", obj.getDataEntityType().getName());
                    }
                    openBillPage(this.getView(), "tnd_bidchange", null, BillOperationStatus.EDIT,
                            ShowType.MainNewTabPage, paraMap, null);
                } else {
                    // Cancelling stops the operation from going further, and the message tells the
                    // user the project already has an unprocessed change bill.
                    evt.setCancel(true);
                    this.getView().showMessage(
                            ResManager.loadKDString("该寻源项目已有未处理的变更单,请先处理", "TndOpenChangePage_0", "scm-tnd-common"));
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开单据页面
     */
    private void openBillPage(final IFormView currView, final String pageKey, final Object billId,
                              final BillOperationStatus openStatus, final ShowType showType,
                              final Map<String, Object> paramMap, final CloseCallBack closeCallBack) {

        final BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(pageKey);
        bsp.setPkId(billId);
        bsp.setBillStatus(openStatus);
        bsp.getOpenStyle().setShowType(showType);
        // A null parameter map or callback skips the setter, leaving that setting at the
        // BillShowParameter default.
        if (paramMap != null) {
            bsp.setCustomParams(paramMap);
        }
        if (closeCallBack != null) {
            bsp.setCloseCallBack(closeCallBack);
        }
        currView.showForm(bsp);
    }

    /**
     * 根据项目查询当前用户供应商未审核的变更单
     */
    private Object getBidChangeObjId(final Object projectId) {
        final String selectFields = "id";
        // projectId must be non-null and its text must parse as a long; otherwise toString or
        // parseLong throws.
        final QFilter projectFilter = new QFilter("project", "=", Long.parseLong(projectId.toString()));
        // Only bills not yet audited count, and only those whose supplier belongs to the current
        // user's business partners; queryOne yields null when nothing matches, and only the id
        // field is selected.
        projectFilter.and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());
        final List<Long> supIdsList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        projectFilter.and("supplier", "in", supIdsList);
        final DynamicObject bidChange = QueryServiceHelper.queryOne("tnd_bidchange", selectFields,
                new QFilter[]{projectFilter});
        if (null == bidChange) {
            return null;
        }
        return bidChange.get("id");
    }

    /**
     * 当前单据是否为 tnd_tenderbill 或 tnd_quotebill
     */
    private boolean isTenderBill() {
        return "tnd_tenderbill".equals(this.getView().getEntityId())
                || "tnd_quotebill".equals(this.getView().getEntityId());
    }
}

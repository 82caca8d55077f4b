/*
 * Button logic shared by the invitation-letter form (tnd_inviteletter) and the enrollment form
 * (tnd_apply) for supplier-side bidding actions. After binding, it resolves the relevant suppliers
 * and project, then shows or hides the tender, quote, bidding-hall and payment buttons by source
 * type, fee way, stop-bid date, payment state and whether open draft bills exist. The ids of the
 * matching tender and quote bills are cached in the page cache at bind time, and the open handlers
 * later read them back, so binding must happen before those operations. Successful toolbar
 * operations then open the tender bill, the quote bill, the online bidding page or payment
 * records. For the bidding page, it reuses the page id that the online plugin pooled under the
 * same key.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.util.TndInviteLetterUtil;

public class TndApplyAndInviteLetterEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        // Stays empty for any other entity id; the later queries then filter on an empty supplier
        // set.
        Set<Long> supplierIds = new HashSet<>(8);
        String entityId = this.getView().getEntityId();
        if (Objects.equals(entityId, "tnd_inviteletter")) {
            DynamicObject inviteObj = this.getModel().getDataEntity();
            // 服务商确认后才有电子标书/电子投标/缴费/电子竞标按钮
            if (!Objects.equals(inviteObj.getString("cfmstatus"), ConfirmStatusEnum.CONFIRM.getVal())) {
                // Returns before any button is made visible, so an unconfirmed letter keeps the
                // buttons as the form defines them.
                return;
            }

            long supplierId = SrmCommonUtil.getPkValue(inviteObj.getDynamicObject("supplier"));
            supplierIds.add(supplierId);
        } else if (Objects.equals(entityId, "tnd_apply")) {
            DynamicObject applyObj = this.getModel().getDataEntity();
            // 报名状态为已报名才有电子标书/电子投标/缴费/电子竞标按钮
            if (!Objects.equals(applyObj.getString("enrollstatus"), EnrollStatusEnums.ENROLLED.getValue())) {
                return;
            }
            // An enrollment covers every supplier linked to the current user's business partner,
            // not a single field value.
            supplierIds.addAll(PdsCommonUtils.getSupplierByUserOfBizPartner());
        }
        // All four buttons are shown first and then selectively hidden. setVisibleTenderAndQuote
        // runs last, so its query result decides the final visibility of bar_tender and bar_quote.
        this.getView().setVisible(true, "bar_tender", "bar_quote", "bar_viehall","bar_payment");

        // 设置是否可见
        setUnVisible(supplierIds);

        // 设置电子投标以电子标书是否可见
        setVisibleTenderAndQuote(SrmCommonUtil.getPkValue(getProject()), supplierIds);
    }

    /**
     * The invitation letter points to its project through a field, while any other entity, such as
     * an enrollment, is treated as the project itself.
     */
    private DynamicObject getProject() {
        String entityId = this.getView().getEntityId();
        if (Objects.equals(entityId, "tnd_inviteletter")) {
            return this.getModel().getDataEntity().getDynamicObject("project");

        }
        return this.getModel().getDataEntity();
    }

    /**
     * 设置是否可见
     */
    private void setUnVisible(Set<Long> supplierIds) {
        DynamicObject projectObj = getProject();
        if (null == projectObj) {
            return;
        }
        //电子竞标
        String sourceType = projectObj.getString("sourcetype.number");
        // Bidding and electronic-auction projects hide the tender and quote buttons; every other
        // source type hides the bidding-hall button instead.
        if (null != sourceType &&
                (SourceTypeEnums.VIE.getValue().equals(sourceType) || SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourceType))) {
            // 竞价类项目隐藏投标与标书按钮
            this.getView().setVisible(false, "bar_tender", "bar_quote");
        } else {
            // 非竞价类项目隐藏竞价大厅按钮
            this.getView().setVisible(false, "bar_viehall");
        }

        //缴费
        String feeway = projectObj.getString("feeway.number");
        // 判断缴费方式是否为不需要缴费
        if (null == feeway || feeway.trim().length() == 0 || "C020701".equals(feeway)) {
            this.getView().setVisible(false, "bar_payment");

        } else {
            // 加个停标时间判断
            Date stopDate = projectObj.getDate("stopbiddate");
            // Once the current time is past the stop-bid date, payment is hidden and the method
            // returns early, skipping the payment query.
            if (null != stopDate && TimeServiceHelper.now().compareTo(stopDate) > 0) {
                this.getView().setVisible(false, "bar_payment");
                return;
            }
            /*
             * 缴费后，付款状态为已到账，则隐藏缴费按钮
             */
            if(isFinishPayment(supplierIds,SrmCommonUtil.getPkValue(projectObj))){
               this.getView().setVisible(false, "bar_payment");
            }
        }

    }

    /**
     * 是否已经缴费，到账状态为已到账
     * @param supplierIds
     * @param projectId
     * @return
     */
    private boolean isFinishPayment(Set<Long> supplierIds,long projectId){
        // Returns true when no payment row for this project and these suppliers is still unpaid or
        // unconfirmed. That includes the case where no payment rows exist at all, so the button is
        // then hidden too.
        QFilter qfilters = new QFilter("project", "=", projectId);
        qfilters.and("supplier", "in", supplierIds);
        qfilters.and(new QFilter("paystatus","=", PayStatusEnums.NOPAY.getValue()).
            or("paystatus","=",PayStatusEnums.NOCONFIRM.getValue()));
        return !QueryServiceHelper.exists("tnd_payment", qfilters.toArray());
    }

    /**
     * 设置电子投标以电子标书是否可见
     */
    private void setVisibleTenderAndQuote(long projectId, Set<Long> supplierIds) {
        // Matches saved (draft) bills of these suppliers whose deadline is today or later, or
        // unset; the same filter is reused for both the tender and the quote query.
        QFilter qfilters = new QFilter("project.id", "=", projectId)
                .and("supplier.id", "in", supplierIds)
                .and("billstatus", "=", BillStatusEnum.SAVE.getVal())
                .and(new QFilter("deadline", ">=", TimeServiceHelper.now()).
                        or("deadline", "is null", TimeServiceHelper.now()));
        DynamicObject tenderObj = QueryServiceHelper.queryOne("tnd_tenderbill", "id", qfilters.toArray());
        if (null != tenderObj) {
            // The cached id is read by openTenderBill; null is written when nothing matches, so an
            // earlier id never lingers.
            this.getPageCache().put("tenderid", tenderObj.getString("id"));
            this.getView().setVisible(true, "bar_tender");
        } else {
            this.getPageCache().put("tenderid", null);
            this.getView().setVisible(false, "bar_tender");
        }

        DynamicObject quoteObj = QueryServiceHelper.queryOne("tnd_quotebill", "id", qfilters.toArray());
        if (null != quoteObj) {
            this.getPageCache().put("quoteid", quoteObj.getString("id"));
            this.getView().setVisible(true, "bar_quote");
        } else {
            this.getPageCache().put("quoteid", null);
            this.getView().setVisible(false, "bar_quote");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        OperationResult result = evt.getOperationResult();
        // A failed operation stops here; a missing result is treated as success.
        if (null != result && !result.isSuccess()) {
            return;
        }
        String opKey = evt.getOperateKey();
        switch (opKey) {
            case "tender":
                this.openTenderBill();
                break;

            case "quote":
                this.openQuoteBill();
                break;

            case "viehall":
                this.openVieBill(getProject());
                break;
            case "payment":
                this.openPaymentBill(getProject());
                break;
            default:
                break;
        }
    }

    /**
     * 电子竞标
     */
    private void openVieBill(DynamicObject obj) {
        long projectId = SrmCommonUtil.getPkValue(obj);
        QFilter quoteFilter = new QFilter("project", "=", projectId);
        String entityId = this.getView().getEntityId();
        if (Objects.equals(entityId, "tnd_apply")) {
            List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
            // 处理多组织问题
            String supplierType = SupplierUtil.getSupType(null);
            String supFilterPro = SupplierUtil.getSupProBySupType(supplierType);
            quoteFilter.and(supFilterPro, "in", supplierList);
        } else if (Objects.equals(entityId, "tnd_inviteletter")) {
            // 邀标公告-供应商
            quoteFilter.and("supplier", "=", PdsCommonUtils.object2Long(this.getModel().getDataEntity().getDynamicObject("supplier").getPkValue()));
        }
        // Only a submitted quote bill flagged as a competitive bid qualifies, and queryOne takes a
        // single match.
        quoteFilter.and("iscompete", "=", "1");
        quoteFilter.and("billstatus", "=", BillStatusEnum.SUBMIT.getVal());

        DynamicObject quoteObj = QueryServiceHelper.queryOne("tnd_quotebill", "id", quoteFilter.toArray());
        if (quoteObj != null) {
            Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(quoteObj.getLong("id"));
            if (paraMap != null) {
                String vieturns = paraMap.get("vieturns").toString();
                // Looks up the page id pooled by the online page under this view and
                // "projectId_vieturns", for example "100_2"; an empty string is passed when
                // nothing is pooled.
                String targetPageId = PdsCommonUtils.object2String(
                        PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(this.getView(), "tnd_quotebill", 
                                String.valueOf(projectId) + '_' + vieturns)), "");

                OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_online", ShowType.MainNewTabPage, paraMap, null, targetPageId);
                return;
            }
        }
        // Reached when no qualifying quote bill exists or its parameter map is null.
        this.getView().showTipNotification(ResManager.loadKDString("请选择有效的电子竞价项目。", "TndApplyAndInviteLetterEdit_4", "scm-tnd-formplugin", new Object[]{}));

    }

    /**
     * 是否为公开招标
     */
    private boolean isOpenTenderType(DynamicObject projectF7Obj) {
        // 招标类型 "2" 为公开招标
        String tenderType = projectF7Obj.getString("tendertype");
        return "2".equals(tenderType);
    }

    /**
     * 缴费
     */
    private void openPaymentBill(DynamicObject obj) {
        long projectId = SrmCommonUtil.getPkValue(obj);
        // 采购方确认了邀请函或这是公开招标
        if (TndInviteLetterUtil.isInviteLetterConfirm(projectId) || isOpenTenderType(obj)) {
            List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
            // 处理多组织问题
            String supplierType = SupplierUtil.getSupType(null);
            String supFilterPro = SupplierUtil.getSupProBySupType(supplierType);
            QFilter qFilter = new QFilter("project", "=", projectId);
            qFilter.and(supFilterPro, "in", supplierList);
            DynamicObjectCollection payObjs = QueryServiceHelper.query("tnd_payment", "id", qFilter.toArray());
            // Zero payment rows shows a tip, exactly one opens that bill for editing, and two or
            // more (e.g. three) open a list filtered to those ids.
            if (payObjs == null || payObjs.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("该项目无需缴费。", "TndApplyAndInviteLetterEdit_1", "scm-tnd-formplugin", new Object[]{}));
                return;
            }
            if (payObjs.size() == 1) {
                OpenFormUtils.openBillPage(this.getView(), "tnd_payment", payObjs.get(0).getLong("id"), BillOperationStatus.EDIT,
                        ShowType.MainNewTabPage, null, null);
            } else {
                Set<Long> paySet = payObjs.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
                QFilter qfilters = new QFilter("id", "in", paySet);
                OpenFormUtils.openListPage(this.getView(), "tnd_payment", ShowType.MainNewTabPage, null, qfilters, null);
            }
        }
    }

    /**
     * 电子投标
     */
    private void openTenderBill() {
        Object billId = this.getPageCache().get("tenderid");
        // The page cache holds the id as a string; a missing value or "0" means no open draft
        // tender bill was found when the form was bound.
        if (null == billId || Long.parseLong(billId.toString()) == 0) {
            this.getView().showMessage(ResManager.loadKDString("未找到投标单", "TndApplyAndInviteLetterEdit_2", "scm-tnd-formplugin", new Object[]{}));
            return;
        }
        this.getView().showForm(BillFormUtil.assembleShowBillFormParam("tnd_tenderbill", ShowType.MainNewTabPage,
                OperationStatus.EDIT, Long.parseLong(billId.toString()), null, null));
    }

    /**
     * 电子标书
     */
    private void openQuoteBill() {
        Object billId = this.getPageCache().get("quoteid");
        // Same check as for the tender bill, using the quote id cached at bind time.
        if (null == billId || Long.parseLong(billId.toString()) == 0) {
            this.getView().showMessage(ResManager.loadKDString("未找到报价单", "TndApplyAndInviteLetterEdit_3", "scm-tnd-formplugin", new Object[]{}));
            return;
        }
        this.getView().showForm(BillFormUtil.assembleShowBillFormParam("tnd_quotebill", ShowType.MainNewTabPage,
                OperationStatus.EDIT, Long.parseLong(billId.toString()), null, null));
    }
}

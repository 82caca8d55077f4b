/*
 * Drives a supplier's enrollment view of a project bill, always acting for the suppliers that
 * PdsCommonUtils.getSupplierByUserOfBizPartner returns for the current user. After data binds, it
 * works out their enrollment status and latest apply time and uses them to show or hide the enroll
 * bar, enroll-query, unenroll and apply-time controls. A successful enroll or enrollquery opens
 * the tnd_bidenroll modal with the project's dates. A successful unenroll deletes those suppliers'
 * enrollment rows and the matching bid documents, then refreshes. The querynotice operation opens
 * the project's quotation notices, and reenrollquery writes a query log before its operation runs.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.pds.common.bizop.PdsBizOperateLogUtils;
import kd.scm.pds.common.enums.EnrollStatusEnums;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.tnd.common.util.TndApplyUtils;

/**
 * 供应商报名
 */
public class TndApplyEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Status is computed first and apply time second; both write into the model, which is why
        // the dirty flag is cleared afterwards.
        setEnrollStatus();
        // 设置申请时间
        setApplyTime();
        // Without this reset, the computed enrollstatus and applytime values would leave the
        // freshly loaded bill marked as modified.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only reenrollquery has work here, and nothing in this hook cancels the operation.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (key) {
            case "reenrollquery":
                reEnrollQuery(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            case "enroll":
            // Both keys open the same dialog; the key itself is passed on as opkey so the dialog
            // receives which operation launched it.
            case "enrollquery":
                //打开报名窗口
                if (args.getOperationResult().isSuccess()) {
                    openBidEnroll(opKey);
                }
                break;
            case "unenroll":
                if (args.getOperationResult().isSuccess()) {
                    // 取消报名
                    unEnroll();
                    // Refreshing reloads the bill, so the enrollment status and control visibility
                    // are worked out again after the deletion.
                    getView().invokeOperation("refresh");
                }
                break;
            case "querynotice":
                // Unlike the other branches, this runs whatever the operation result is.
                openQuoNoticeList();
                break;
            default:
                break;
        }
    }

    // 取消报名
    private void unEnroll() {
        // The project id is the bill's own primary key, and the same value scopes the enrollment
        // delete below.
        long projectId = PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue());
        List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
        // 删除报名供应商
        QFilter qfilter = new QFilter("billid", "=", PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue()));
        // Deletion is limited to this bill and the current user's suppliers, so other suppliers'
        // enrollments stay.
        qfilter.and("supplier", "in", supplierIds);
        // 删除当前用户所属供应商的报名记录
        DeleteServiceHelper.delete("src_enrollsupplier", qfilter.toArray());
        QFilter docFilter = new QFilter("project", "=", projectId);
        docFilter.and("supplier", "in", supplierIds);
        // The form decides which generated documents go: tnd_apply removes billtype "3" rows, any
        // other entity removes billtype "4" rows.
        if ("tnd_apply".equals(getView().getEntityId())) {
            // 供应商制单生成的投标文件
            docFilter.and("billtype", "=", "3");
        } else {
            // 标段制单生成的投标文件
            docFilter.and("billtype", "=", "4");
        }

        // 删除供应商的报名所生成的投标文件
        DeleteServiceHelper.delete("src_biddoctplf7", docFilter.toArray());
    }

    /**
     * 记录重新报名查询日志
     */
    protected void reEnrollQuery(BeforeDoOperationEventArgs evt) {

        long billId = PdsCommonUtils.object2Long(getModel().getValue("id"));
        List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
        // The supplier list is turned into a set before logging, which drops any repeated supplier
        // ids.
        PdsBizOperateLogUtils.logQurry(getView(), billId, 0L, null, "reenroll",
            new HashSet<>(supplierIds), null);

    }

    private void openBidEnroll(String opKey) {
        // The map carries the project key, the three dates and the operation key into the dialog.
        Map<String, Object> paraMap = new HashMap<>(16);
        paraMap.put("project", getModel().getDataEntity().getPkValue());
        paraMap.put("stopbiddate", getModel().getDataEntity().getDate("stopbiddate"));
        paraMap.put("replydate", getModel().getDataEntity().getDate("replydate"));
        paraMap.put("billdate", getModel().getDataEntity().getDate("billdate"));
        paraMap.put("opkey", opKey);
        OpenFormUtils.openDynamicPage(getView(), "tnd_bidenroll", ShowType.Modal, paraMap,
                new CloseCallBack(this, "tnd_bidenroll"));
    }

    private void openQuoNoticeList() {
        QFilter projectFilter = new QFilter("srcbillid", "=", PdsCommonUtils.object2Long(getModel().getDataEntity().getPkValue()));
        // Only the ids are fetched; notices are linked to this project through srcbillid.
        DynamicObjectCollection rows = QueryServiceHelper.query("sou_notice", "id", projectFilter.toArray());
        // With no linked notice, the user gets a tip and no list is opened.
        if (rows.size() == 0) {
            getView().showTipNotification(ResManager.loadKDString("本项目暂无公告。", "TndApplyEdit_1", "scm-tnd-formplugin", new Object[0]));
            return;
        }

        // Collecting into a set removes repeated ids before they become the list page's filter.
        Set<Long> noticeIds = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        QFilter noticeFilter = new QFilter("id", "in", noticeIds);
        OpenFormUtils.openListPage(getView(), "quo_notice", ShowType.MainNewTabPage, null, noticeFilter, null);
    }

    public void setEnrollStatus() {
        List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
        List<Long> projectIds = new ArrayList<>();
        // The project list holds just this bill's id, cast to Long from the primary key.
        projectIds.add((Long) getModel().getDataEntity().getPkValue());
        Set<Long> enrollIds = TndApplyUtils.getEnrollIds(supplierIds, projectIds);
        Set<Long> inviteIds = TndApplyUtils.getInviteIds(supplierIds, projectIds);
        // The status is derived from whether the suppliers enrolled or were invited, together with
        // the bill's reply and stop-bid dates.
        String enrollStatus = TndApplyUtils.getEnrollStatus(getModel().getDataEntity(),
            enrollIds,inviteIds,
            getModel().getDataEntity().getDate("replydate"),
            getModel().getDataEntity().getDate("stopbiddate"));
        getModel().setValue("enrollstatus", enrollStatus);
        // The enroll bar is visible only when the status equals the UNENROLL value.
        if (EnrollStatusEnums.UNENROLL.getValue().equals(enrollStatus)) {
            getView().setVisible(Boolean.TRUE, new String[]{"bar_enroll"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"bar_enroll"});
        }

        Set<String> enrollQuerySet = PdsCommonUtils
                .buildSet(new String[]{EnrollStatusEnums.ENROLLED.getValue(), EnrollStatusEnums.INVITED.getValue(), EnrollStatusEnums.UNINVITED.getValue()});
        //已报名、已邀请、未邀请时显示报名查询
        if (enrollQuerySet.contains(enrollStatus)) {
            getView().setVisible(Boolean.TRUE, new String[]{"enrollquery"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"enrollquery"});
        }

        Set<String> unEnrollSet = PdsCommonUtils.buildSet(new String[]{EnrollStatusEnums.ENROLLED.getValue()});
        //已报名
        if (unEnrollSet.contains(enrollStatus)) {
            getView().setVisible(Boolean.TRUE, new String[]{"unenroll"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"unenroll"});
        }
    }

    private void setApplyTime() {
        QFilter qfilter = new QFilter("billid", "=", getModel().getDataEntity().getPkValue());
        List<Long> supplierIds = PdsCommonUtils.getSupplierByUserOfBizPartner();
        qfilter.and("supplier.id", "in", supplierIds);
        // A user tied to several suppliers can have several rows. The latest non-null applytime
        // wins: with rows at 9:00 and 10:30, 10:30 is shown. If every row is empty or null, the
        // field is hidden.
        DynamicObjectCollection cols = QueryServiceHelper.query("src_enrollsupplier", "applytime", qfilter.toArray());
        Date applyTime = cols.stream().map(col -> col.getDate("applytime"))
            .filter(Objects::nonNull)
            .max(Date::compareTo)
            .orElse(null);
        if (Objects.nonNull(applyTime)) {
            getModel().setValue("applytime", applyTime);
            getView().setVisible(Boolean.TRUE, new String[]{"applytime"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"applytime"});
        }
    }
}

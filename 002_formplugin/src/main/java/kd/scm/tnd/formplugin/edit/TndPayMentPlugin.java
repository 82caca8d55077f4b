/*
 * Payment-entry form of a purchasing project. An unpaid bill is prefilled when bound, and any
 * other status locks its fields. A successful submit or unsubmit refreshes the parent view.
 * Closing an entry still in the saved state takes two passes: beforeClosed cancels the first close
 * and asks Yes/No with callback id "exit", then confirmCallBack sets isExiting and invokes close
 * again, which passes straight through.
 */
package kd.scm.tnd.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 采购项目 -- 缴费管理
 */

public class TndPayMentPlugin extends AbstractBillPlugIn {

    /**
     * Set only after a Yes answer, so the close re-issued by confirmCallBack is not prompted
     * again.
     */
    private volatile boolean isExiting = false;

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = getModel();
        Object paystatus = model.getValue("paystatus");
        // Unpaid bill: a zero payamount defaults to amount (amount 500, payamount 0 gives 500),
        // and paydate becomes the current time; the dirty flag is then cleared so these defaults
        // are not taken as user edits.
        if (PayStatusEnums.NOPAY.getValue().equals(paystatus.toString())) {
            if (BigDecimal.ZERO.compareTo((BigDecimal) model.getValue("payamount")) == 0) {
                model.setValue("payamount", model.getValue("amount"));
            }
            model.setValue("paydate", TimeServiceHelper.now());
            getModel().setDataChanged(false);
        } else {
            // Other statuses disable the payment fields and drop their required flags, so
            // required-field validation does not ask for fields the user cannot edit.
            getView().setEnable(false, new String[]{"payamount", "paydate", "remark"});

            DecimalEdit payamount = (DecimalEdit) getView().getControl("payamount");
            DateTimeEdit paydate = (DateTimeEdit) getView().getControl("paydate");
            payamount.setMustInput(false);
            paydate.setMustInput(false);
        }
    }

    /**
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String key = evt.getOperateKey();
        // Acts only when the operation returned a result and it succeeded; clearing the dirty flag
        // keeps the operation's own changes from counting as unsaved edits.
        if (("submit".equals(key) || "unsubmit".equals(key)) && null != evt.getOperationResult()) {
            if (evt.getOperationResult().isSuccess()) {
                PdsCommonUtils.refreshParentView(this.getView());
                getModel().setDataChanged(false);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // Skip when the exit was already confirmed or another handler has cancelled the close.
        if (isExiting || evt.isCancel()) {
            return;
        }
        String status = getModel().getDataEntity().getString("entrystatus");
        if (BillStatusEnum.SAVE.getVal().equals(status)) {
            // A page-cache value of "1" under this key lets the close proceed without the prompt.
            String callBackId = this.getPageCache().get("pdsCompDataChangeCallBackKey");
            if ("1".equals(callBackId)) {
                return;
            }
            evt.setCancel(true);
            this.getView()
                    .showConfirm(
                            ResManager.loadKDString(
                                    "您当前处理的缴费单未完成缴费，请进行提交(完成缴费)或保存(暂存数据)，是否继续退出？",
                                    "TndPayMentPlugin_0", "scm-tnd-formplugin", new Object[0]),
                            MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("exit"));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // A No answer or any other callback id leaves the form open, because the close was already
        // cancelled.
        if (StringUtils.equals("exit", callBackId) && evt.getResult().equals(MessageBoxResult.Yes)) {
            isExiting = true;
            this.getView().invokeOperation("close");
        }
    }

}

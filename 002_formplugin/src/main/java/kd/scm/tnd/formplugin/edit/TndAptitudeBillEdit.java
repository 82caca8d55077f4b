/*
 * Handles a supplier's qualification-review reply bill. When it is opened from the src app, the
 * answerque control is hidden, and the answer operation opens the tnd_question list before it
 * runs. A successful audit or unaudit refreshes both the parent view and this form. An audit that
 * leaves cfmstatus audited replaces the default message with a notification naming the supplier
 * and project. Closing while cfmstatus is still the SAVE value is cancelled and a Yes/No confirm
 * is shown; a Yes sets isExiting and reissues close, so the second beforeClosed pass lets it
 * through.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.question.PdsQuestionFacade;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 供应商_资审结果
 */
public class TndAptitudeBillEdit extends AbstractBillPlugIn {

  /** 是否点击退出按钮的flag */
  private volatile boolean isExiting = false;

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    // The app id of the show parameter tells where the form was opened from; only the src app
    // hides this control.
    if ("src".equals(this.getView().getFormShowParameter().getAppId())) {
      this.getView().setVisible(Boolean.FALSE, new String[] {"answerque"});
    }
  }

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
    super.beforeDoOperation(evt);
    // An operation already cancelled by an earlier handler is left alone.
    if (evt.isCancel()) {
      return;
    }
    AbstractOperate formOperate = (AbstractOperate) evt.getSource();
    String operateKey = formOperate.getOperateKey();

    switch (operateKey) {
      case "answer":
        PdsQuestionFacade.openQuestionList(this.getView(), this.getModel(), "tnd_question", false);
        break;
      default:
        break;
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs evt) {
    super.afterDoOperation(evt);
    String key = evt.getOperateKey();
    // 资质审查回复成功提示信息
    if ("audit".equals(key)
        && BillStatusEnum.AUDIT.getVal().equals(getModel().getValue("cfmstatus"))) {
      // The platform's own success message is switched off so that only the custom notification
      // below is shown.
      OperationResult operationResult = evt.getOperationResult();
      if (operationResult.isSuccess()) {
        operationResult.setShowMessage(false);
      }
      // The text is the supplier name, the project bid name and the localized success sentence,
      // each on its own line.
      StringBuilder sb = new StringBuilder();
      sb.append(getModel().getDataEntity().getString("supplier.name"));
      sb.append('\n');
      sb.append(getModel().getDataEntity().getString("project.bidname"));
      sb.append('\n');

      sb.append(ResManager.loadKDString("资质审查回复成功。", "TndAptitudeBillEdit_0", "scm-tnd-formplugin"));
      this.getView().showSuccessNotification(sb.toString());
    }
    if (("audit".equals(key) || "unaudit".equals(key))
        && evt.getOperationResult() != null
        && evt.getOperationResult().isSuccess()) {
      // The parent view is refreshed so that it reflects the new status, then this form reloads
      // itself.
      PdsCommonUtils.refreshParentView(this.getView());
      this.getView().invokeOperation("refresh");
    }
  }

  @Override
  public void beforeClosed(BeforeClosedEvent evt) {
    super.beforeClosed(evt);
    // 资审回复仍为保存状态时退出需确认
    if (!isExiting
        && !evt.isCancel()
        && BillStatusEnum.SAVE.getVal().equals(getModel().getDataEntity().getString("cfmstatus"))) {
      // 点退出时提示
      String callBackId = getPageCache().get("pdsCompDataChangeCallBackKey");
      // When the page cache holds "1" under this key, the close goes ahead without a prompt.
      if (!"1".equals(callBackId)) {
        // This close is stopped; the real close happens later in confirmCallBack.
        evt.setCancel(true);
        this.getView()
            .showConfirm(
                ResManager.loadKDString(
                    "您当前处理的项目未完成资质审查回复，请进行回复或保存数据，是否继续退出？",
                    "TndAptitudeBillEdit_1",
                    "scm-tnd-formplugin"),
                MessageBoxOptions.YesNo,
                ConfirmTypes.Default,
                new ConfirmCallBackListener("exit"));
      }
    }
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent evt) {
    super.confirmCallBack(evt);
    if (StringUtils.equals("exit", evt.getCallBackId())) {
      if (evt.getResult().equals(MessageBoxResult.Yes)) {
        // The flag has to be set before close is invoked, or the re-entered beforeClosed would
        // cancel again and show the confirm once more.
        isExiting = true;
        this.getView().invokeOperation("close");
      }
    }
  }
}

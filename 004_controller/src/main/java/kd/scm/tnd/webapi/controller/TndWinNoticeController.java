/*
 * Lets a supplier confirm a notice letter through the open API. The confirm endpoint loads the
 * letter, checks it, runs the platform "confirm" operation, and then stores the confirmed status
 * and date on the letter. The checks in validData and the operation failure messages share one
 * StringBuilder. Any text in it ends the call with a "400" failure before the letter is written
 * back.
 */
package kd.scm.tnd.webapi.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.SupplierUtil;

@ApiController(value = "tnd", desc = "通知书")
@ApiMapping("tnd_winnotice")
public class TndWinNoticeController implements Serializable {

    /**
     * Fixed serial version for this Serializable controller.
     */
    private static final long serialVersionUID = 2886983413304359313L;

    @ApiPostMapping("confirm")
    public CustomApiResult<String> confirm(@ApiParam(value = "函件id", required = true) Long id,
                                           @ApiParam(value = "供应商Id", required = true) Long supId) {
        //函件数据
        final DynamicObject winNotice = BusinessDataServiceHelper.loadSingle(id, "tnd_winnotice");
        // An id with no matching letter fails immediately, before any supplier or status checks.
        if (null == winNotice) {
            return CustomApiResult.fail("400", ResManager.loadKDString("没有找到对应的函件内容信息，请确认参数是否正确", "TndWinNoticeController_0", "scm-tnd-webapi", new Object[0]));
        }
        StringBuilder msgSb = new StringBuilder();
        this.validData(winNotice, supId, msgSb);
        if (msgSb.length() > 0) {
            return CustomApiResult.fail("400", msgSb.toString());
        }
        // 执行确认操作
        List<Long> idList = new ArrayList<>();
        idList.add(id);
        // The status write-back below runs only after the confirm operation succeeds. A failed
        // operation returns "400" and leaves the letter's status unchanged.
        this.invokeOp(idList, "tnd_winnotice", "confirm", msgSb);
        if (msgSb.length() > 0) {
            return CustomApiResult.fail("400", msgSb.toString());
        }
        // 反写函件响应状态
        winNotice.set("cfmstatus", ConfirmStatusEnum.CONFIRM.getVal());
        winNotice.set("cfmdate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{winNotice});
        return CustomApiResult.success("");
    }

    /**
     * Three checks run in order, and each stops at its first failure: the letter must belong to
     * supId, it must not already be confirmed, and its project must not be terminated.
     */
    private void validData(DynamicObject obj, Long supId, StringBuilder msgSb) {
        // 校验函件是否发给该供应商
        String filterSupPro = SupplierUtil.getSupProBySupType(SupplierUtil.getSupType(null));
        // A null supId is rejected here as not owning the letter. The supplier field compared
        // depends on the current supplier type.
        if (supId == null || supId.longValue() != obj.getLong(filterSupPro + ".id")) {
            msgSb.append(ResManager.loadKDString("该函件不属于此供应商，不允许操作", "TndWinNoticeController_4", "scm-tnd-webapi", new Object[0]));
            return;
        }
        String cfmStatus = obj.getString("cfmstatus");
        // A letter that is already confirmed is rejected, so a repeated call does not overwrite
        // the first confirmation date.
        if (ConfirmStatusEnum.CONFIRM.getVal().equals(cfmStatus)) {
            msgSb.append(ResManager.loadKDString("已回复，无需再次回复", "TndWinNoticeController_1", "scm-tnd-webapi", new Object[0]));
            return;
        }

        // 校验项目是否已终止/废标
        DynamicObject project = obj.getDynamicObject("project");
        String bizStatus = project.getString("bizstatus");
        if (ProcessStatusEnums.TERMINATED.getValue().equals(bizStatus)) {
            msgSb.append(ResManager.loadKDString("该业务已终止/废标，不允许操作此功能", "TndWinNoticeController_2", "scm-tnd-webapi", new Object[0]));
            return;
        }
    }

    /**
     * 执行操作
     *
     * @param entityKey
     * @param operate
     * @param validateMsg
     */
    private void invokeOp(List<Long> idList, String entityKey, String operate, StringBuilder validateMsg) {
        // Works like the tender bill controller's helper: the operation runs with isStrict set to
        // "false", and a null or failed result appends the error details or a generic localized
        // failure text.
        OperateOption option = OperateOption.create();
        //是否强校验
        option.setVariableValue("isStrict", String.valueOf(false));

        OperationResult result = OperationServiceHelper.executeOperate(operate, entityKey,
                idList.toArray(), option);

        if (result == null || !result.isSuccess()) {
            String message = result == null ? null : ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo());
            if (StringUtils.isEmpty(message)) {
                message = ResManager.loadKDString("通知书执行操作失败", "TndWinNoticeController_3", "scm-tnd-webapi", new Object[0]);
            }
            validateMsg.append(message);
        }
    }

}

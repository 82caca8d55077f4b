/*
 * Exposes save, quote and unquote web endpoints for a supplier's quote bill (tnd_quotebill). Every
 * request first checks that the bill exists, has a src_purlist_stand component and belongs to one
 * of the current user's suppliers. Save and quote then require a confirmed invitation, write the
 * submitted entry prices into the component, recalculate it by quantity and save it, and run the
 * bill operation; quote also checks the component configuration and runs "audit". Unquote only
 * runs "unaudit". All steps append errors to one shared StringBuilder, and any text in it after a
 * step ends the request with a 400 failure.
 */
package kd.scm.tnd.webapi.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.cal.Cal4DynamicObj;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.tnd.common.util.TndCompConfigUtil;
import kd.scm.tnd.webapi.model.TndPurListEntryModel;
import kd.scm.tnd.webapi.model.TndQuoteModel;

@ApiController(value = "tnd", desc = "报价单")
@ApiMapping("tnd_quotebill")
public class TndQuoteBillController implements Serializable {

    private static final long serialVersionUID = 515772134612936900L;

    /**
     * 保存
     */
    @ApiPostMapping("save")
    public CustomApiResult<String> save(@ApiParam("报价单模型") TndQuoteModel quoteModel) {
        // Runs the bill's save operation; the component configuration check applies only to
        // quoting.
        return doOperation(quoteModel, "save");
    }

    /**
     * 报价
     */
    @ApiPostMapping("quote")
    public CustomApiResult<String> quote(@ApiParam("报价单模型") TndQuoteModel quoteModel) {
        // Quoting is carried out as the bill's audit operation, which adds the component
        // configuration check.
        return doOperation(quoteModel, "audit");
    }

    /**
     * 撤销报价
     */
    @ApiPostMapping("unquote")
    public CustomApiResult<String> unquote(@ApiParam("报价单模型") TndQuoteModel quoteModel) {

        StringBuilder msgBuilder = new StringBuilder();
        validateData(quoteModel, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        // 调单据反审核
        Long quoteId = quoteModel.getId();
        List<Long> idList = new ArrayList<>();
        idList.add(quoteId);
        // Unquote skips the invitation check and the component update and only reverses the audit.
        invokeOp(idList, "tnd_quotebill", "unaudit", msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        return CustomApiResult.success(ResManager
                .loadKDString("执行成功", "TndQuoteBillController_0", "scm-tnd-webapi"));
    }

    private CustomApiResult<String> doOperation(TndQuoteModel quoteModel, String operation) {

        StringBuilder msgBuilder = new StringBuilder();
        validateData(quoteModel, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        // 更新投标组件
        Long quoteId = quoteModel.getId();
        List<Long> idList = new ArrayList<>();
        idList.add(quoteId);
        // validateData has already confirmed this bill exists, so it can be reloaded here without
        // a null check.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(quoteId, "tnd_quotebill");
        validateConfirm(obj, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }
        DynamicObject compObj = TemplateUtil.getCompData(obj, "src_purlist_stand");
        // An unknown entry id is reported while the other entries are still set in memory; any
        // report stops the request before the save below, so nothing is stored.
        updateComponent(obj, compObj, quoteModel.getEntry(), msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }
        // Entry amounts are recalculated by quantity after the submitted values are written, so
        // the saved component holds the computed figures.
        Cal4DynamicObj.calByQty(compObj, "entryentity");
        // The component is stored before the configuration check and the bill operation, so a
        // later failure does not undo this save.
        SaveServiceHelper.save(new DynamicObject[]{ compObj });

        // 报价时校验组件配置
        switch (operation) {
            case "audit":
                validateCompConfig(obj, compObj, msgBuilder);
                if (msgBuilder.length() > 0) {
                    return CustomApiResult.fail("400", msgBuilder.toString());
                }
                break;
            case "save":
                // 保存时不校验组件配置
                break;
            default:
                break;
        }

        // 调单据操作
        TndQuoteUtil.calcTotalAmount("tnd_quotebill", quoteId);
        invokeOp(idList, "tnd_quotebill", operation, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        return CustomApiResult.success(ResManager
                .loadKDString("执行成功", "TndQuoteBillController_0", "scm-tnd-webapi"));
    }

    /**
     * 校验数据是否存在
     */
    private void validateData(TndQuoteModel quoteModel, StringBuilder msgBuilder) {

        Long quoteId = quoteModel.getId();
        // A null or zero id is rejected at once, skipping the database lookups.
        if (quoteId == null || quoteId.intValue() == 0) {
            msgBuilder.append(ResManager.loadKDString("传入id不存在", "TndQuoteBillController_1", "scm-tnd-webapi"));
            return;
        }
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(quoteId, "tnd_quotebill");
        if (Objects.isNull(obj)) {
            msgBuilder.append(ResManager.loadKDString("报价单不存在", "TndQuoteBillController_2", "scm-tnd-webapi"));
            return;
        }
        DynamicObject compObj = TemplateUtil.getCompData(obj, "src_purlist_stand");
        if (Objects.isNull(compObj)) {
            msgBuilder.append(ResManager.loadKDString("报价单组件不存在", "TndQuoteBillController_3", "scm-tnd-webapi"));
            return;
        }
        // 校验是否当前用户供应商的报价单
        String filterSupPro = SupplierUtil.getSupProBySupType(SupplierUtil.getSupType(null));
        if (!PdsCommonUtils.getSupplierByUserOfBizPartner().contains(obj.getLong(filterSupPro + ".id"))) {
            msgBuilder.append(ResManager.loadKDString("无权操作其他供应商的报价单", "TndQuoteBillController_7", "scm-tnd-webapi"));
        }
    }

    /**
     * 更新投标组件数据
     */
    private void updateComponent(DynamicObject obj, DynamicObject compObj, List<TndPurListEntryModel> entryList, StringBuilder msgBuilder) {

        // Origin and parent entity key are set even when no entries are sent, so a save with a
        // null entry list still writes them.
        compObj.set("origin", "2");
        compObj.set("pentitykey", "tnd_quotebill"); // 父单据实体
        if (null == entryList) {
            return;
        }
        DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entryentity");
        // The map is keyed by entry id as a string, which is why the lookup below converts the
        // model's id with String.valueOf; a null id becomes "null" and is reported as missing.
        Map<String, DynamicObject> entryIdColMap = DynamicObjectUtil.colsToMap(cols, "id");

        for (TndPurListEntryModel entryModel : entryList) {
            Long entryId = entryModel.getId();
            DynamicObject col = entryIdColMap.get(String.valueOf(entryId));
            if (Objects.isNull(col)) {
                msgBuilder.append(String.format(
                        ResManager.loadKDString("分录数据%s不存在", "TndQuoteBillController_4", "scm-tnd-webapi"), entryId))
                        .append(";");
                continue;
            }

            col.set("price", entryModel.getPrice());
            col.set("taxprice", entryModel.getTaxprice());
            col.set("amount", entryModel.getAmount());
            col.set("taxamount", entryModel.getTaxamount());
            // Currency and tax item are written both to the reference field and to its _id field
            // with the same id.
            col.set("currency", entryModel.getCurrencyId());
            col.set("currency_id", entryModel.getCurrencyId());
            col.set("taxitem", entryModel.getTaxItemId());
            col.set("taxitem_id", entryModel.getTaxItemId());
            col.set("taxrate", entryModel.getTaxRate());
            col.set("note", entryModel.getNote());
            col.set("entryparentid", String.valueOf(obj.getPkValue()));
        }
    }

    // 确认
    private void validateConfirm(DynamicObject billObj, StringBuilder validateMsg) {
        // Requires a confirmed src_bidopensupplier row for the bill's project and its own
        // supplier; otherwise the message blocks both save and quote.
        Long projectId = billObj.getLong("project.id");
        QFilter filter = new QFilter("billid", "=", projectId).and("isconfirm", "=", Boolean.TRUE);
        Long supId = billObj.getLong("supplier.id");
        String supType = SupplierUtil.getSupType(null);
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);
        filter.and(filterSupPro, "=", supId);
        if (!QueryServiceHelper.exists("src_bidopensupplier", filter.toArray()))
            validateMsg.append(ResManager
                    .loadKDString("邀请函未确认，不能报价。", "TndQuoteBillController_6", "scm-tnd-webapi"));
    }

    /**
     * 引用投组件的组件配置校验
     */
    private void validateCompConfig(DynamicObject billObj, DynamicObject compObj, StringBuilder validateMsg) {
        TndCompConfigUtil.validateCompConfig(billObj, compObj, validateMsg);
    }

    private void invokeOp(List<Long> idList, String entityKey, String operate, StringBuilder validateMsg) {
        // The operation runs with isStrict set to false and ishasright set to true, both passed as
        // option variables.
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));
        OperationResult result = OperationServiceHelper.executeOperate(operate, entityKey, idList.toArray(), option);
        // A null or unsuccessful result yields the combined error details, or a generic failure
        // message when those details are empty.
        if (result == null || !result.isSuccess()) {
            String message = result == null ? null
                    : ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo());
            if (StringUtils.isEmpty(message)) {
                message = ResManager.loadKDString("报价单执行操作失败", "TndQuoteBillController_5", "scm-tnd-webapi");
            }
            validateMsg.append(message);
        }
    }

}

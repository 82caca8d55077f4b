/*
 * Exposes the supplier-side tender bill over the open API: save and quote (submit) both run one
 * shared pipeline, and unquote reverses a submission. Each step writes its error text into one
 * StringBuilder, and the endpoint returns a "400" failure as soon as that builder is non-empty. In
 * the shared pipeline, the bill is checked first, then the caller's permission, then the
 * invitation confirmation. Next the bid-document and standard-list components are filled from the
 * request model and saved. For quote only, the extra component checks run and the bid document is
 * submitted. Finally the bill total is recalculated, the bill operation is run, and the list rows
 * are stamped with their status.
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
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.CheckPermission4OrgUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.tnd.common.util.TndCompConfigUtil;
import kd.scm.tnd.webapi.model.TndBidDocEntryModel;
import kd.scm.tnd.webapi.model.TndPurListEntryModel;
import kd.scm.tnd.webapi.model.TndTenderModel;

@ApiController(value = "tnd", desc = "投标单")
@ApiMapping("tnd_tenderbill")
public class TndTenderBillController implements Serializable {

    /**
     * Fixed serial version for this Serializable controller.
     */
    private static final long serialVersionUID = 515772134612936900L;

    /**
     * 投标单-保存
     *
     * @param tenderModel
     * @return
     */
    @ApiPostMapping("save")
    public CustomApiResult<String> save(@ApiParam("投标单模型") TndTenderModel tenderModel) {
        // "save" drives the full pipeline but skips the submit-only checks and the row status
        // update.
        return this.doOperation(tenderModel, "save");
    }

    /**
     * 投标单-提交
     *
     * @param tenderModel
     * @return
     */
    @ApiPostMapping("quote")
    public CustomApiResult<String> quote(@ApiParam("投标单模型") TndTenderModel tenderModel) {
        // The quote endpoint maps to the "audit" operation, so it also runs the component checks,
        // the bid-document submission and the row status update to the quoted status.
        return this.doOperation(tenderModel, "audit");
    }

    /**
     * 投标单-反提交
     *
     * @param tenderModel
     * @return
     */
    @ApiPostMapping("unquote")
    public CustomApiResult<String> unquote(@ApiParam("投标单模型") TndTenderModel tenderModel) {
        // The reverse path skips the invitation check and does not touch either component's
        // entries; it only un-audits the bill and then resets the row statuses.
        StringBuilder msgBuilder = new StringBuilder();
        // 数据校验
        this.validateData(tenderModel, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        // 权限校验
        this.checkPermission(tenderModel, "unaudit", msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        Long quoteId = tenderModel.getId();

        // The operation helper takes a list of ids, so the single bill id is wrapped in one.
        List<Long> idList = new ArrayList<>();
        idList.add(quoteId);

        // 执行反审核操作
        this.invokeOp(idList, this.getEntityKey(), "unaudit", msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }
        // 重置标准清单明细状态
        DynamicObject compObj = TemplateUtil.getComponentData(String.valueOf(quoteId), "src_purlist_stand");
        // Any operation other than "audit" resets the rows to the to-quote status, so every
        // standard-list row becomes quotable again.
        this.updateEntryStatus(compObj, "unaudit");

        return CustomApiResult.success(ResManager.loadKDString("执行成功",
                "TndTenderBillController_0", "scm-tnd-webapi", new Object[0]));
    }

    /**
     * 投标单操作
     *
     * @param tenderModel
     * @param operation
     * @return
     */
    private CustomApiResult<String> doOperation(TndTenderModel tenderModel, String operation) {
        // One builder collects the messages for every stage, and each check below stops the
        // request once it holds any text.
        StringBuilder msgBuilder = new StringBuilder();
        // 数据校验
        this.validateData(tenderModel, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        // 权限校验
        this.checkPermission(tenderModel, operation, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        Long quoteId = tenderModel.getId();
        List<Long> idList = new ArrayList<>();
        idList.add(quoteId);

        // 投标单数据
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(quoteId, this.getEntityKey());

        // 邀请函确认校验
        this.validateConfirm(obj, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        // 标书组件数据
        DynamicObject bidDocCompObj = TemplateUtil.getCompData(obj, "src_biddoc_tnd");
        // The bid-document component is optional. When the bill has none, the bid-document update
        // and the submit-time bid checks are skipped.
        if (null != bidDocCompObj) {
            // 设置分录数据
            this.updateDocComponent(obj, bidDocCompObj, tenderModel.getBidDocAttEntry(), msgBuilder);
            if (msgBuilder.length() > 0) {
                return CustomApiResult.fail("400", msgBuilder.toString());
            }

            // 保存组件
            SaveServiceHelper.save(new DynamicObject[]{bidDocCompObj});
        }

        // 标准清单组件数据
        DynamicObject compObj = TemplateUtil.getCompData(obj, "src_purlist_stand");
        // 设置分录数据
        this.updateComponent(obj, compObj, tenderModel.getPurListEntry(), msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        // Derived entry values are recalculated by quantity on the updated rows before the
        // component is stored.
        Cal4DynamicObj.calByQty(compObj, "entryentity");
        // 保存组件
        SaveServiceHelper.save(new DynamicObject[]{compObj});


        switch (operation) {
            case "save":
                break;
            // The checks from here on run only on submit, after both components have been saved,
            // so they see the values just written.
            case "audit":
                // 提交操作再校验
                if (null != bidDocCompObj) {
                    // 组件配置校验
                    this.validateCompConfig(obj, bidDocCompObj, msgBuilder);
                    if (msgBuilder.length() > 0) {
                        return CustomApiResult.fail("400", msgBuilder.toString());
                    }

                    // 标书组件校验
                    this.bidDocValid(obj, bidDocCompObj, msgBuilder);
                    if (msgBuilder.length() > 0) {
                        return CustomApiResult.fail("400", msgBuilder.toString());
                    }

                    // 提交标书组件
                    List<Long> bidDocIDList = new ArrayList<>();
                    bidDocIDList.add(bidDocCompObj.getLong("id"));
                    // The bid-document component has its own "submit" operation, run before the
                    // bill itself is audited. If it fails, the bill operation below is never
                    // attempted.
                    this.invokeOp(bidDocIDList, "src_biddoc_tnd", "submit", msgBuilder);
                    if (msgBuilder.length() > 0) {
                        return CustomApiResult.fail("400", msgBuilder.toString());
                    }
                }
                // The standard-list component's configuration is checked on every submit, whether
                // or not a bid-document component exists.
                this.validateCompConfig(obj, compObj, msgBuilder);
                if (msgBuilder.length() > 0) {
                    return CustomApiResult.fail("400", msgBuilder.toString());
                }
                break;
            default:
                break;
        }

        // 计算总金额
        TndQuoteUtil.calcTotalAmount(this.getEntityKey(), quoteId);

        // 执行提交/保存操作
        this.invokeOp(idList, this.getEntityKey(), operation, msgBuilder);
        if (msgBuilder.length() > 0) {
            return CustomApiResult.fail("400", msgBuilder.toString());
        }

        // 提交后更新明细行状态
        if ("audit".equals(operation)) {
            this.updateEntryStatus(compObj, operation);
        }

        return CustomApiResult.success(ResManager.loadKDString("执行成功",
                "TndTenderBillController_0", "scm-tnd-webapi", new Object[0]));
    }

    /**
     * 校验权限
     *
     * @param tenderModel
     * @param operation
     * @param msgBuilder
     */
    private void checkPermission(TndTenderModel tenderModel, String operation, StringBuilder msgBuilder) {
        // Each of "save", "audit" and "unaudit" selects its permission item and its localized
        // operation name. Any other operation leaves both as empty strings.
        String permItemId = "";
        String operationName = "";
        switch (operation) {
            case "save":
                permItemId = "4715a0df000000ac";
                // 修改
                operationName = ResManager.loadKDString("修改",
                        "TndTenderBillController_8", "scm-tnd-webapi", new Object[0]);
                break;
            case "audit":
                permItemId = "47162f66000000ac";
                // 审核
                operationName = ResManager.loadKDString("审核",
                        "TndTenderBillController_9", "scm-tnd-webapi", new Object[0]);
                break;
            case "unaudit":
                permItemId = "47165e8e000000ac";
                // 反审核
                operationName = ResManager.loadKDString("反审核",
                        "TndTenderBillController_10", "scm-tnd-webapi", new Object[0]);
                break;
            default:
                break;
        }

        // The check is made against the organisation of this bill id. A false result appends a
        // message naming the operation rather than failing at once.
        boolean hasPermission = CheckPermission4OrgUtils.checkPermission4Org(this.getEntityKey(),
                String.valueOf(tenderModel.getId()), permItemId, "0DUMFA=HL9S1");
        if (!hasPermission) {
            msgBuilder.append(String.format(ResManager.loadKDString("无“投标单”的“%s”权限，请联系管理员。",
                    "TndTenderBillController_12", "scm-tnd-webapi", new Object[0]), operationName));
        }
    }


    /**
     * 校验数据
     *
     * @param tenderModel
     * @param msgBuilder
     */
    private void validateData(TndTenderModel tenderModel, StringBuilder msgBuilder) {
        // The checks run in a fixed order and stop at the first failure. An id that is null or 0,
        // a missing bill, or a missing standard-list component each ends validation before the
        // supplier ownership check.
        Long quoteId = tenderModel.getId();
        if (quoteId == null || quoteId.longValue() == 0) {
            msgBuilder.append(ResManager.loadKDString("传入id不存在", "TndTenderBillController_1", "scm-tnd-webapi", new Object[0]));
            return;
        }

        DynamicObject obj = BusinessDataServiceHelper.loadSingle(quoteId, this.getEntityKey());
        if (Objects.isNull(obj)) {
            msgBuilder.append(ResManager.loadKDString("投标单不存在", "TndTenderBillController_2", "scm-tnd-webapi", new Object[0]));
            return;
        }

        DynamicObject compObj = TemplateUtil.getCompData(obj, "src_purlist_stand");
        if (Objects.isNull(compObj)) {
            msgBuilder.append(ResManager.loadKDString("投标单组件不存在", "TndTenderBillController_3", "scm-tnd-webapi", new Object[0]));
            return;
        }

        // 校验是否当前用户供应商的投标单
        String filterSupPro = SupplierUtil.getSupProBySupType(SupplierUtil.getSupType(null));
        // The bill's supplier id must be one of the suppliers linked to the current user's
        // business partner. Otherwise the caller may not touch this bill.
        if (!PdsCommonUtils.getSupplierByUserOfBizPartner().contains(obj.getLong(filterSupPro + ".id"))) {
            msgBuilder.append(ResManager.loadKDString("无权操作其他供应商的投标单", "TndTenderBillController_13", "scm-tnd-webapi", new Object[0]));
        }
    }

    /**
     * 更新标书组件数据
     *
     * @param obj
     * @param compObj
     * @param entryList
     * @param msgBuilder
     */
    private void updateDocComponent(DynamicObject obj, DynamicObject compObj, List<TndBidDocEntryModel> entryList, StringBuilder msgBuilder) {
        // A null list leaves the bid-document entries untouched. An empty list also changes
        // nothing.
        if (null == entryList) {
            return;
        }
        DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entryentity");
        // Entries are keyed by their id as a string, so each request id is converted with
        // String.valueOf before lookup.
        Map<String, DynamicObject> entryIdColMap = DynamicObjectUtil.colsToMap(cols, "id");
        for (TndBidDocEntryModel entryModel : entryList) {
            Long entryId = entryModel.getId();

            DynamicObject col = entryIdColMap.get(String.valueOf(entryId));
            // Unknown entry ids do not stop the loop. Each one appends "…;" so that every missing
            // id is reported in a single message.
            if (Objects.isNull(col)) {
                // 分录数据%s不存在
                msgBuilder.append(String.format(ResManager.loadKDString("分录数据%s不存在",
                        "TndTenderBillController_4", "scm-tnd-webapi", new Object[0]), entryId)).append(";");
                continue;
            }

            col.set("packnote", entryModel.getNote());

            Long[] bidDocAttchIdArr = entryModel.getBidDocAttchId();
            DynamicObjectCollection bidAttchCols = col.getDynamicObjectCollection("bidattach");
            // 先清空
            bidAttchCols.clear();
            // A null or empty id array leaves the row with no attachments and an empty package
            // file name. bidDocValid later treats that as a missing bid document.
            if (bidDocAttchIdArr != null && bidDocAttchIdArr.length > 0) {
                // 设置包标书文件名
                col.set("packfilename", entryModel.getFilename());
                for (Long bidDocId : bidDocAttchIdArr) {
                    DynamicObject newEntry = bidAttchCols.addNew();
                    newEntry.set("fbasedataid", bidDocId);
                }
            } else {
                col.set("packfilename", "");
            }
        }
    }

    /**
     * 更新标准清单组件数据
     *
     * @param obj
     * @param compObj
     * @param entryList
     * @param msgBuilder
     */
    private void updateComponent(DynamicObject obj, DynamicObject compObj, List<TndPurListEntryModel> entryList, StringBuilder msgBuilder) {
        // A null list keeps the stored prices as they are, and the component is still recalculated
        // and saved by the caller.
        if (null == entryList) {
            return;
        }
        DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entryentity");
        // Entries are looked up by the string form of their id, exactly as in updateDocComponent.
        Map<String, DynamicObject> entryIdColMap = DynamicObjectUtil.colsToMap(cols, "id");
        for (TndPurListEntryModel entryModel : entryList) {
            Long entryId = entryModel.getId();
            DynamicObject col = entryIdColMap.get(String.valueOf(entryId));
            if (Objects.isNull(col)) {
                // 分录数据%s不存在
                msgBuilder.append(String.format(ResManager.loadKDString("分录数据%s不存在",
                        "TndTenderBillController_4", "scm-tnd-webapi", new Object[0]), entryId)).append(";");
                continue;
            }
            // The request values are copied as given: amounts are not derived from price here, and
            // the caller's calByQty step runs afterwards.
            col.set("price", entryModel.getPrice());
            col.set("taxprice", entryModel.getTaxprice());
            col.set("amount", entryModel.getAmount());
            col.set("taxamount", entryModel.getTaxamount());
            // Currency and tax item are each written under both their own key and their "_id" key,
            // using the same request id.
            col.set("currency", entryModel.getCurrencyId());
            col.set("currency_id", entryModel.getCurrencyId());
            col.set("taxitem", entryModel.getTaxItemId());
            col.set("taxitem_id", entryModel.getTaxItemId());
            col.set("taxrate", entryModel.getTaxRate());
            col.set("note", entryModel.getNote());
            // 变更明细父id
            col.set("entryparentid", String.valueOf(obj.getPkValue()));
        }
    }

    /**
     * 更新标准清单明细行状态：审核为B，其余为A
     *
     * @param compObj
     * @param operation
     */
    private void updateEntryStatus(DynamicObject compObj, String operation) {
        // The default is the to-quote status, and only "audit" switches it, so "unaudit" or any
        // other value produces the to-quote status.
        String entryStatus = ProjectStatusEnums.TOQUOTE.getValue();
        switch (operation) {
            case "audit":
                entryStatus = ProjectStatusEnums.QUOTED.getValue();
                break;
        }
        DynamicObjectCollection cols = compObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject col : cols) {
            col.set("entrystatus", entryStatus);
        }
        // Every row of the component receives the same status, and the component is saved straight
        // away.
        SaveServiceHelper.save(new DynamicObject[]{compObj});
    }

    /**
     * 邀请函确认校验
     *
     * @param billObj
     * @param validateMsg
     */
    private void validateConfirm(DynamicObject billObj, StringBuilder validateMsg) {
        Long projectId = billObj.getLong("project.id");
        // A matching bid-opening supplier record must exist for the bill's project with isconfirm
        // set to true.
        QFilter filter = new QFilter("billid", "=", projectId).and("isconfirm", "=", Boolean.TRUE);

        Long supId = billObj.getLong("supplier.id");
        String supType = SupplierUtil.getSupType(null);
        // The supplier field is chosen by supplier type, as in validateData, and is compared with
        // the bill's supplier.id.
        String filterSupPro = SupplierUtil.getSupProBySupType(supType);
        filter.and(filterSupPro, "=", supId);

        if (!QueryServiceHelper.exists("src_bidopensupplier", new QFilter[]{filter})) {
            validateMsg.append(ResManager.loadKDString("邀请函未确认，不能投标。",
                    "TndTenderBillController_5", "scm-tnd-webapi", new Object[0]));
        }
    }

    /**
     * 组件配置校验
     *
     * @param billObj
     * @param compObj
     * @param validateMsg
     */
    private void validateCompConfig(DynamicObject billObj, DynamicObject compObj, StringBuilder validateMsg) {
        TndCompConfigUtil.validateCompConfig(billObj, compObj, validateMsg);
    }

    /**
     * 执行操作
     *
     * @param entityKey
     * @param operate
     * @param validateMsg
     */
    private void invokeOp(List<Long> idList, String entityKey, String operate, StringBuilder validateMsg) {
        // The operation runs with isStrict set to "false".
        OperateOption option = OperateOption.create();
        //是否强校验
        option.setVariableValue("isStrict", String.valueOf(false));

        OperationResult result = OperationServiceHelper.executeOperate(operate, entityKey,
                idList.toArray(), option);

        // A null result counts as a failure. When the result carries no error detail, a generic
        // localized failure text is appended, so the caller's length check still stops the
        // request.
        if (result == null || !result.isSuccess()) {
            String message = result == null ? null : ExceptionUtil.getErrorInfoDetails(result.getAllErrorOrValidateInfo());
            if (StringUtils.isEmpty(message)) {
                message = ResManager.loadKDString("投标单执行操作失败",
                        "TndTenderBillController_6", "scm-tnd-webapi", new Object[0]);
            }
            validateMsg.append(message);
        }
    }

    /**
     * Lists the 1-based positions of rows that need a bid document but have an empty package file
     * name. Nothing is checked when the bill itself does not require bid documents. Invalid rows
     * are skipped but still counted, so the positions match the displayed row order. For example,
     * with row 2 missing a file, row 3 invalid and missing one, and row 4 missing one, the message
     * lists "2,4".
     */
    private void bidDocValid(DynamicObject billObj, DynamicObject compObj, StringBuilder validateMsg) {
        Boolean isneedbiddoc = billObj.getBoolean("isneedbiddoc");

        if (!isneedbiddoc)
            return;

        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        if (rows == null || rows.size() == 0)
            return;

        int index = 1;
        StringBuilder sb = new StringBuilder();
        for (DynamicObject row : rows) {
            if (row.getBoolean("isneedbiddoc") && row.getString("packfilename").length() == 0) {
                String entryStatus = row.getString("entrystatus");
                if (Objects.equals(entryStatus, ProjectStatusEnums.INVALID.getValue())) {
                    // The counter is advanced before continue, because the increment at the end of
                    // the loop is skipped on this path.
                    index++;
                    continue;
                }
                if (sb.length() == 0)
                    sb.append(index);
                else
                    sb.append(',').append(index);
            }
            index++;
        }
        if (sb.length() > 0) {
            validateMsg.append(String.format(ResManager.loadKDString("第%1$s行需要上传标书，请上传后操作。",
                    "TndTenderBillController_7", "scm-tnd-webapi", new Object[0]), sb));
        }

    }

    /**
     * The tender bill entity key, used for loading, permission checks, operations and the total
     * calculation.
     */
    private String getEntityKey() {
        return "tnd_tenderbill";
    }
}

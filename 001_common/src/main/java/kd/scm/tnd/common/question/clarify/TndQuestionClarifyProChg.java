/*
 * Reacts to a project or package change on a clarification question. It reloads the entry grid
 * with the current user's supplier quotation lines and copies each line's base values into the
 * matching _new fields. createPurlistEntryData builds the filter and loads the rows, then
 * initEntryNewValue walks every loaded row through setEntryNewValue. Which line statuses qualify
 * depends on a flow-configuration parameter and on the project's bid-opening status.
 */
package kd.scm.tnd.common.question.clarify;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.question.IPdsQuestionHandler;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 *
 * 答疑澄清 -改变项目行数据。
 *
 */
public class TndQuestionClarifyProChg implements IPdsQuestionHandler {

    private static final long serialVersionUID = 1L;

    /**
     * 澄清类答疑时，处理属性改变
     *
     * @param context 答疑上下文
     */
    @Override
    public void process(PdsQuestionContext context) {
        // Only questions flagged isclarify trigger the reload; other questions ignore property
        // changes.
        if (context.getView().getModel().getDataEntity().getBoolean("isclarify")) {
            propertyChanged(context);
        }
    }

    protected void propertyChanged(PdsQuestionContext context) {
        // 属性改变事件处理
        String key = context.getProChgArgs().getProperty().getName();
        // Project and package changes both fall through to the same reload; a change to any other
        // field does nothing.
        switch (key) {
            case "project":
            case "package": {
                this.createPurlistEntryData(context);
            }
                break;
            default:
                break;
        }
    }

    /**
     * 创建供应商报价分录数据
     *
     * @param context
     */
    public void createPurlistEntryData(PdsQuestionContext context) {
        // 按项目、包和当前用户的供应商过滤报价行
        long projectId = context.getView().getModel().getDataEntity().getLong("project.id");
        QFilter qfilter = new QFilter("project", "=", projectId);// 项目
        long packageId = context.getView().getModel().getDataEntity().getLong("package.id");
        // A package id of 0 or less, for example when no package is chosen, keeps the filter at
        // project level, so lines from every package qualify.
        if (packageId > 0) {
            qfilter.and("package", "=", packageId);// 包
        }
        // Lines are limited to the suppliers linked to the logged-in user's business partner.
        List<Long> supplierList = PdsCommonUtils.getSupplierByUserOfBizPartner();
        qfilter.and("supplier", "in", supplierList);// 供应商
        // QUOTED lines always qualify. The set has to be mutable because OPENED may be added
        // below.
        Set<String> entryStatus = PdsCommonUtils.buildSet(ProjectStatusEnums.QUOTED.getValue());
        long sourceFlowId = context.getView().getModel().getDataEntity().getLong("project.srctype.id");
        // The isPriceClarifyAfterBidOpen parameter is read for the project's sourcing flow with a
        // default of "0", and a null result also becomes "0". Any other value enables the branch
        // below.
        String priceClarifyType = PdsCommonUtils.object2String(
            ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isPriceClarifyAfterBidOpen",
                "0", projectId),
            "0");
        if (!"0".equals(priceClarifyType)) {
            // 允许开标后价格澄清且已开标时，已开标的报价行也可澄清
            String openStatus = context.getView().getModel().getDataEntity().getString("project.openstatus");
            // OPENED is added only when the opening status is none of NOOPEN, TECOPEN or
            // NEGOTIATE.
            if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)
                && !BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus)
                && !BidOpenStatusEnums.NEGOTIATE.getValue().equals(openStatus)) {
                entryStatus.add(ProjectStatusEnums.OPENED.getValue());
            }
        }
        qfilter.and("entrystatus", "in", entryStatus);// 分录状态
        // When no line matches, a tip is shown and the grid keeps its previous rows;
        // initEntryNewValue is not reached on this path.
        if (!QueryServiceHelper.exists("src_purlistf7", qfilter.toArray())) {
            context.getView().showTipNotification(ResManager.loadKDString("无符合条件的报价单。请检查流程参数：答疑澄清--开标后允许进行价格澄清",
                "TndQuestionClarifyProChg_0", "scm-tnd-common", new Object[0]));
            return;
        }
        String orderBy = PdsOrderByUtils.getOrderByString("orderby001");
        Set<String> excFields = PdsCommonUtils.buildSet("isnew");
        // Loads the matching src_purlistf7 rows into entryentity, sorted by the order string
        // obtained for orderby001.
        TemplateUtil.loadCompEntryData(context.getView(), "src_purlistf7", qfilter, excFields, "entryentity", orderBy,
            false);
        // Must run after loading so that the _new fields copy the freshly loaded values.
        this.initEntryNewValue(context);
    }

    /**
     * 初始化单据分录新值
     *
     * @param context
     */
    public void initEntryNewValue(PdsQuestionContext context) {
        DynamicObject newObj;
        // The property list is taken from row 0, so this method expects at least one entry row and
        // assumes every row has the same fields.
        int count = context.getView().getModel().getEntryRowCount("entryentity");
        newObj = context.getView().getModel().getEntryRowEntity("entryentity", 0);
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(newObj);
        // beginInit and endInit bracket all the setValue calls, and the view is refreshed once
        // after the loop.
        context.getView().getModel().beginInit();
        for (int index = 0; index < count; index++) {
            this.setEntryNewValue(context, properties, index);
        }
        context.getView().getModel().endInit();
        context.getView().updateView("entryentity");
    }

    /**
     * 设置新值：以去掉最后一个下划线后缀的字段值填充 _new 字段
     * 
     * @param context
     * @param properties
     * @param index
     */
    public void setEntryNewValue(PdsQuestionContext context, List<String> properties, int index) {
        for (String fieldName : properties) {
            // Any property whose name contains _new receives the value of the field named by the
            // text before its last underscore. For example, tax_price_new copies tax_price in the
            // same row. If the only underscore is at position 0, the full name is used.
            if (fieldName.contains("_new")) {
                context.getView().getModel().setValue(fieldName,
                    context.getView().getModel()
                        .getValue(fieldName.substring(0, fieldName.lastIndexOf('_') > 0 ? fieldName.lastIndexOf('_')
                            : fieldName.length()), index),
                    index);

            }
        }
    }
}

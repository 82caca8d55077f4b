/*
 * On audit or unaudit of a supplier's aptitude reply bill, records or clears the supplier login IP
 * on the bill, then sets the isaptitudereply flag on matching rows of three sourcing entities:
 * supplier enrollment, supplier invitation and bid-open supplier. All three updates share one
 * filter built from the bill's project and supplier, plus its package when the project's manage
 * type is "2". Any operation key other than "audit" is handled as a reversal.
 */
package kd.scm.tnd.opplugin.aptitude;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndAptutideReplyHandler implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    /**
     * Names the bill fields that the methods below use: project and supplier for the filter, and
     * supplierip for the stored IP.
     */
    public Set<String> getOnPreparePropertys() {
        final Set<String> propertys = new HashSet<String>(8);
        propertys.add("project");
        propertys.add("supplier");
        propertys.add("supplierip");
        return propertys;
    }

    @Override
    public void process(ExtPluginContext context) {

        updateBillStatus(context);

        updateReplyStatus(context);

    }

    /**更新单据状态
     * @param context
     */
    public void updateBillStatus(ExtPluginContext context){

        // Only the exact key "audit" counts as audit, so "unaudit" or any other key clears the IP
        // to null.
        boolean isAudit = "audit".equals(context.getOperationKey());
        if(isAudit) {
            context.getBillObj().set("supplierip", PdsCommonUtils.getLoginIp());
        }else {
            context.getBillObj().set("supplierip", null);
        }
    }

    /**更新是否资质信息已经回复状态
     * @param context
     */
    public void updateReplyStatus(ExtPluginContext context){

        // The flag is computed once and passed to all three updates, so they always receive the
        // same value.
        boolean isAudit = "audit".equals(context.getOperationKey());

        // 供应商报名
        updateReplyStatus(context, "src_enrollsupplier", isAudit);

        // 邀请供应商
        updateReplyStatus(context, "src_supplierinvite", isAudit);

        // 投标供应商开标
        updateReplyStatus(context, "src_bidopensupplier", isAudit);

    }

    /**更新是否资质信息已经回复状态
     * @param context
     */
    public void updateReplyStatus(ExtPluginContext context, String entityName, boolean isAudit){

        //过滤条件
        QFilter qfilter = this.getQFilter(context);
        //初始化实体
        DynamicObject[] rows=BusinessDataServiceHelper.load(entityName,"isaptitudereply", qfilter.toArray());

        // When no row matches, nothing is changed and nothing is saved.
        if(null != rows && rows.length > 0){

            for(DynamicObject row : rows){

                if(isAudit) {
                    // The flag is stored as the string "1" on audit and "0" otherwise.
                    row.set("isaptitudereply", "1");
                }else {
                    row.set("isaptitudereply", "0");
                }

            }

            // All modified rows are saved in a single call after the loop.
            PdsCommonUtils.saveDynamicObjects(rows);

        }

    }

    /**获取过滤条件
     * @param context
     */
    public QFilter getQFilter(ExtPluginContext context) {

        // Precondition: the bill must reference a project, because its manage type is read
        // straight away.
        DynamicObject projectObj = context.getBillObj().getDynamicObject("project");
        String manageType = projectObj.getString("managetype");

        // Example: with manage type "1", the filter is billid = project pk and supplier = S. With
        // manage type "2", it also requires package = K.
        QFilter qfilter = new QFilter("billid", "=", SrmCommonUtil.getPkValue(projectObj));
        qfilter.and("supplier", "=", context.getBillObj().getLong("supplier.id"));

        //如果是分包管理
        if("2".equals(manageType)) {
            qfilter.and("package", "=", context.getBillObj().getLong("package.id"));
        }

        return qfilter;
    }

}

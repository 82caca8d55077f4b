/*
 * Plugs into the quote/tender bill's component template. Every operation first passes a
 * tender-feature license check. Save and submit renumber the bill when its number clashes, and
 * audit is preceded by an automatic submit. Purchase-list components whose entry rows are empty
 * are hidden, and operations on the bid-document source component are skipped.
 */
package kd.scm.tnd.common.comptpl;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.scm.common.util.FeatureCheckUtil;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

public class TndTenderBillCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);
        BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
        // 招投标功能授权校验
        Map<String, Object> checkResult =FeatureCheckUtil.checkTndFeature();
        boolean hasLicense = (Boolean) checkResult.get("hasLicense");
        // Without a license the operation is cancelled with the message the check returned, before
        // any operation-specific logic runs.
        if (!hasLicense) {
            evt.setCancel(true);
            evt.setCancelMessage(String.valueOf(checkResult.get("licenseMsg")));
            return;
        }
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        switch (opKey) {
            case "save":
            case "submit":
                long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
                String billNo = this.getModel().getDataEntity().getString("billno");
                // A clash is another tnd_quotebill with the same number but a different id; the
                // bill then takes a fresh number from the code rule before the parent's save logic
                // runs.
                QFilter qFilters = new QFilter("billno", "=", billNo).and("id", "!=", billId);
                if (QueryServiceHelper.exists("tnd_quotebill", qFilters.toArray())) {
                    billNo = CodeRuleServiceHelper.getNumber("tnd_quotebill", this.getModel().getDataEntity(), null);
                    this.getModel().setValue("billno", billNo);
                }
                super.beforeDoOperation(context);
                break;
            case "audit":
                // Audit runs submit first. If submit fails the audit is cancelled; otherwise the
                // submit message is suppressed, and the parent logic is not called for audit.
                OperationResult result = this.getView().invokeOperation("submit");
                if (!result.isSuccess()) {
                    evt.setCancel(true);
                    return;
                }
                result.setShowMessage(false);
                break;
            default:
                super.beforeDoOperation(context);
                break;
        }
    }

    @Override
    public List<String> getAttachCompKeyList() {
        List<String> attachCompKeyList = super.getAttachCompKeyList();
        // Returns the parent's list emptied, so this bill reports no attach components;
        // isPurListComp therefore reads the parent method directly.
        attachCompKeyList.clear();
        return attachCompKeyList;
    }

    @Override
    public boolean isShowComponent(String compKey) {
        if (this.isEmpty(compKey)) {
            return false;
        }
        return super.isShowComponent(compKey);
    }

    /**
     * 组件是否为空
     *
     * @param compKey 组件标识
     */
    public boolean isEmpty(String compKey) {
        boolean isEmpty = false;
        // Only purchase-list components can be empty. For example, src_purlist_item whose
        // itementity has zero rows gives true and is hidden, while a component with no data object
        // at all stays false.
        if (!this.isPurListComp(compKey)) {
            return isEmpty;
        }
        DynamicObject obj = this.getModel().getDataEntity();
        String entry_entity = "entryentity";
        if ("src_purlist_item".equals(compKey)) {
            entry_entity = "itementity";
        }
        DynamicObject compDataObj = TemplateUtil.getCompData(obj, compKey);
        if (null != compDataObj) {
            DynamicObjectCollection cols = compDataObj.getDynamicObjectCollection(entry_entity);
            if (cols.size() == 0) {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    private List<String> purListCompList = null;

    /**
     * 判断是否采购清单子组件
     */
    private boolean isPurListComp(String compKey) {
        if (null == purListCompList) {
            purListCompList = super.getAttachCompKeyList();
        }
        // The key list is cached on first call; each check copies it into a set for the lookup.
        return new HashSet<>(purListCompList).contains(compKey);
    }

    @Override
    public boolean isDoCompOperation(final String operateKey, final String entityKey,
                                     final boolean isAttach) {
        // Operations for the src_biddoc_src component are skipped here whatever the operation key
        // or attach flag.
        if ("src_biddoc_src".equals(entityKey)) {
            return false;
        }
        return super.isDoCompOperation(operateKey, entityKey, isAttach);
    }
}

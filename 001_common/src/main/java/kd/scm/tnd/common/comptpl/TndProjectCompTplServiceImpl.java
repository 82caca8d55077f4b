/*
 * Decides which components of a sourcing project page are shown, and feeds the task component its
 * parameters. isShowComponent hides a component when isEmpty reports no data. isEmpty only checks
 * purchase-list template components and the bid document query, leaving all others to the parent's
 * rule. existsCompData runs the existence query for each component, and isPurListComp caches the
 * template's component keys for the life of the instance.
 */
package kd.scm.tnd.common.comptpl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 寻源项目
 */
public class TndProjectCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public Map<String, Object> getCompParams(final String compKey) {
        if (StringUtils.equals("tnd_project_task", compKey)) {
            // The task component gets the base parameters plus the page-cached data value and the
            // current bill number.
            final Map<String, Object> dataMap = super.getCompParams(compKey);
            dataMap.put("data", this.getPageCache().get("data"));
            dataMap.put("billno", this.getModel().getValue("billno"));
            return dataMap;
        }
        return super.getCompParams(compKey);
    }

    @Override
    public boolean isShowComponent(final String compKey) {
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
    public boolean isEmpty(final String compKey) {
        boolean isEmpty = false;
        // Keys outside the purchase-list template that are not the bid document query are never
        // treated as empty, so they fall through to the parent's visibility rule.
        if (!this.isPurListComp(compKey)) {
            if (!"tnd_biddoc_query".equals(compKey)) {
                return isEmpty;
            }
        }
        isEmpty = !this.existsCompData(compKey);
        return isEmpty;
    }

    /**
     * 判断单据子界面是否存在该组件数据
     * @param compKey 组件标识
     */
    private boolean existsCompData(String compKey) {
        DynamicObject projectObj = this.getModel().getDataEntity();
        long projectId = SrmCommonUtil.getPkValue(projectObj);

        QFilter qfilter = null;
        boolean exists = false;
        // Each branch filters by the current project; the item and list branches also restrict
        // rows to suppliers tied to the current user's business partner.
        switch (compKey) {
            case "src_purlist_item":
                // 采购清单明细
                qfilter = new QFilter("itementity.itemproject", "=", projectId);
                qfilter.and("itementity.itemsupplier", "in", SupplierUtil.getAllSupIdByBizPartnerAndSupType());
                exists = QueryServiceHelper.exists(compKey, qfilter.toArray());
                break;
            case "tnd_biddoc_query":
                // 招标文件
                qfilter = new QFilter("project", "=", projectId);
                qfilter.and("packfiletype", "=", BidDocTypeEnums.SYN_DOC.getValue());
                exists = QueryServiceHelper.exists("src_biddoctplf7", qfilter.toArray());
                break;
            default:
                // 采购清单
                long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctypeid"));
                boolean isShowPurlistBeforePublish = ExtParameterUtils.convertToBoolen (ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId,
                        "isShowPurlistBeforePublish", false, SrmCommonUtil.getPkValue(projectObj)));
                if (isShowPurlistBeforePublish) {
                    // 配置了发布前展示采购清单时视为存在数据
                    return true;
                }
                qfilter = new QFilter("project", "=", projectId);
                qfilter.and("supplier", "in", PdsCommonUtils.getSupplierByUserOfBizPartner());
                exists = QueryServiceHelper.exists("src_purlistf7", qfilter.toArray());
                break;
        }
        return exists;
    }

    /**
     * Filled on first use and kept afterwards, so this instance does not see later template
     * changes.
     */
    private List<String> purListCompList = null;
    /**
     * 判断是否采购清单子组件
     */
    private boolean isPurListComp(final String compKey) {
        if (null == purListCompList) {
            final DynamicObject obj = this.getModel().getDataEntity();
            // The purchase-list record is loaded with the same primary key as the current project
            // bill, and its template entries supply the keys.
            DynamicObject purListObj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "src_purlist");
            // 采购清单模板中的组件标识
            purListCompList = TemplateUtil.getCompKeyListByTplEntry(purListObj);
        }
        return purListCompList.contains(compKey);
    }
}

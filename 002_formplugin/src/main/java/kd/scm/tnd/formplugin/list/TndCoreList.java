/*
 * Applies the filtering shared by the tender business lists, based on the app id and three custom
 * parameters. Outside the src app, and when none of the agent or pre-qualification flags is set,
 * rows are limited to the current user's suppliers and supplier users. Otherwise rows must carry
 * the matching flag and belong to a project the current user created or an agent project.
 */
package kd.scm.tnd.formplugin.list;

import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TndQuoteUtil;

/**
 * 
 * @Description 招标投标平台投标业务列表通用插件
 */
public class TndCoreList extends AbstractListPlugin{
    
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();   
        
        boolean isPurAgent = PdsCommonUtils.object2Boolean(PdsCommonUtils
                        .getCustomParamValue(this.getView(), "ispuragent"));        
        boolean isFeeAgent = PdsCommonUtils.object2Boolean(PdsCommonUtils
                        .getCustomParamValue(this.getView(), "isfeeagent"));
        boolean isPurAptitude = PdsCommonUtils.object2Boolean(PdsCommonUtils
                        .getCustomParamValue(this.getView(), "ispuraptitude"));
       
        
        // Any one of the src app or the three flags switches the list from supplier-side filtering
        // to agent-side filtering.
        if(!"src".equals(this.getView().getFormShowParameter().getAppId()) && !isPurAgent && !isFeeAgent && !isPurAptitude) {
            // 非src应用且非代理、预审场景：按当前供应商及供应商用户过滤
            String supType = SupplierUtil.getSupType(null);
            // The supplier type decides which property holds the supplier, and ".id" is appended
            // to compare it with the supplier ids.
            String filterSupPro = SupplierUtil.getSupProBySupType(supType);
            
            qFilters.add(new QFilter(filterSupPro + "." + "id", "in", PdsCommonUtils.getSupplierByUserOfBizPartner()));
            
            Set<Long> supplierUserIds = SupplierUtil.getSupplierUserIdsByCurrUserId();
            QFilter userFilter = ExtFilterUtils.getMultiBaseDataFilter("supplieruser", supplierUserIds);
            qFilters.add(userFilter);
        }else {
            // src应用或代理、预审场景

            QFilter agentFilter = null;
            // When several flags are set, isfeeagent wins over ispuraptitude, and ispuragent is
            // the fallback when neither is set, including for the src app.
            if(isFeeAgent) {
                agentFilter = new QFilter("isfeeagent", "=", "1");
            }else if (isPurAptitude) {
                agentFilter = new QFilter("ispuraptitude", "=", "1");
            }else {
                agentFilter = new QFilter("ispuragent", "=", "1");
            }
            BillList list = (BillList) this.getView().getControl("billlistap");
            String entityName = list.getEntityType().getName();
            // On the tnd_quotebill list, rows with iscompete set are also excluded.
            if("tnd_quotebill".equals(entityName)) {
                agentFilter.and("iscompete", "=", "0");
            }
            
            // 项目创建人为当前用户或属于代理项目的单据
            QFilter qfilter = new QFilter("project" + "." + "creator", "=", RequestContext.get().getCurrUserId());
            qfilter.or("project" + "." + "id", "in", TndQuoteUtil.getAgentProjectIds());
            qFilters.add(agentFilter.and(qfilter));
        }
    }
}

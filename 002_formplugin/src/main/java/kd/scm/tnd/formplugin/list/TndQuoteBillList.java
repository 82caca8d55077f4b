/*
 * Lists quote bills and acts differently depending on the app id of the form show parameters.
 * Under "src" the vie hall control is hidden and no project filter is added. Otherwise rows are
 * limited to the projects that TndListFilterUtil.getProjectByIsConfirm returns. After a successful
 * "viehall" operation, parameters are built from the one selected row and the online page is
 * opened in a new main tab, reusing a pooled page id per project and turn.
 */
package kd.scm.tnd.formplugin.list;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.common.plugin.AbstractTndListPlugin;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.tnd.common.util.TndListFilterUtil;

public class TndQuoteBillList extends AbstractTndListPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // src-寻源项目
        if ("src".equals(this.getView().getFormShowParameter().getAppId())){
            // Hides the control keyed tblviehall in this app.
            this.getView().setVisible(false, "tblviehall");
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        if (!"src".equals(this.getView().getFormShowParameter().getAppId())) {
            List<Long> projectIds = TndListFilterUtil.getProjectByIsConfirm();
            QFilter projectFilter = new QFilter("project", "in", projectIds);
            // Added to the filters that are already there, so it narrows the base query rather
            // than replacing it.
            e.getQFilters().add(projectFilter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (Objects.equals(operateKey, "viehall")) {
            if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                // A failed operation opens nothing and shows no tip here.
                return;
            }

            Map<String, Object> paraMap = PdsVieHelper.getQuoteBillMap(ListSelectUtils.selectOne(getView()));

            if (paraMap!= null){
                String projectId = paraMap.get("projectid").toString();
                String vieturns = paraMap.get("vieturns").toString();
                // The pool key joins the project id and turns, so project 1001 in turn 2 gives
                // "1001_2". With no pooled entry, the target page id is "".
                String targetPageId = PdsCommonUtils.object2String(PdsObjectPools.getInstance(PdsCommonUtils.getPageIdKey(getView(), "tnd_quotebill", projectId + '_' + vieturns)), "");
                OpenFormUtils.openDynamicPage(this.getView(), "tnd_vie_online", ShowType.MainNewTabPage, paraMap, null, targetPageId);
            }else{
                this.getView().showTipNotification(ResManager.loadKDString("请选择有效的电子竞价项目。", "TndQuoteBillList_1", "scm-tnd-formplugin",
                        new Object[0]));
            }
        }
    }
}

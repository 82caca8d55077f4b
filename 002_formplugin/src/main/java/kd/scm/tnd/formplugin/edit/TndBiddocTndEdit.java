/*
 * Shows or hides the filereq control according to the issplitdoc flag of the project on the parent
 * tnd_tenderbill bill, and leaves it untouched for any other parent.
 */
package kd.scm.tnd.formplugin.edit;

import com.alibaba.druid.util.StringUtils;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 供应商_标书下载单
 */
public class TndBiddocTndEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        hideByIssplitdoc();
    }

    /**
     * 如果项目未启用分标段制作标书，则隐藏分标段文件要求
     */
    private void hideByIssplitdoc() {
        // 判断父界面是否是单据界面，父界面有可能是列表
        boolean isBillPlugin = PdsCommonUtils.isValidBillType(getView().getParentView());
        // A list parent has no bill model to read the project from, so nothing is changed.
        if (!isBillPlugin) {
            return;
        }
        // 获取父页面标识
        String parentkey = getView().getParentView().getEntityId();
        // Only a tnd_tenderbill parent carries the project whose flag is checked.
        if (!StringUtils.equals("tnd_tenderbill", parentkey)) {
            return;
        }
        // 获取项目
        DynamicObject projectObj = getView().getParentView().getModel().getDataEntity().getDynamicObject("project");
        // With no project chosen on the parent, filereq keeps its current visibility.
        if (projectObj == null) {
            return;
        }
        Boolean issplitdoc = projectObj.getBoolean("issplitdoc");

        //不启用分标段制作标书
        if (!issplitdoc) {
            getView().setVisible(Boolean.FALSE, new String[]{"filereq"});
        }else{
            getView().setVisible(Boolean.TRUE, new String[]{"filereq"});
        }

    }

}

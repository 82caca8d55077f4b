/*
 * Extends the shared supplier and agent filtering of TndCoreList for the pre-qualification bill
 * list. It only shows bills with isaptitudereply set, and when the form is not opened in purchaser
 * pre-qualification mode it also applies the pds_extfilter extension filters registered for
 * tnd_aptitude.
 */
package kd.scm.tnd.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * @Description 预审单据列表插件
 */
public class TndAptitudeBillList extends TndCoreList{
    
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The ispuraptitude custom parameter on the form decides whether the extension filters are
        // skipped.
        boolean isPurAptitude = PdsCommonUtils.object2Boolean(PdsCommonUtils.getCustomParamValue(this.getView(), "ispuraptitude"));
        List<QFilter> qFilters = e.getQFilters();   
        QFilter statusFilter = new QFilter("isaptitudereply", "=", true);
        qFilters.add(statusFilter);
        if(!isPurAptitude) {
            QFilter qFilter = ExtFilterUtils.getExtQFilters(
                    "pds_extfilter",
                    "tnd_aptitude",
                    this.getView() , null);
            qFilters.add(qFilter);
        }
    }
}

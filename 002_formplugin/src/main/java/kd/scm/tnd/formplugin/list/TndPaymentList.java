/*
 * Adds an extension filter to the payment list unless the view's custom parameter ispuragent reads
 * as true, in which case only the parent filters apply.
 */
package kd.scm.tnd.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class TndPaymentList extends TndCoreList {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // 如果是采购经办人，显示所有单据
        boolean isPurAgent = PdsCommonUtils.object2Boolean(PdsCommonUtils.getCustomParamValue(this.getView(), "ispuragent"));
        if(!isPurAgent){
            List<QFilter> qFilters = e.getQFilters();
            // The filter is built from the keys pds_extfilter and tnd_payment for this view.
            QFilter qFilter=ExtFilterUtils.getExtQFilters("pds_extfilter", "tnd_payment", this.getView(), null);
            qFilters.add(qFilter);
        }
    }
}

// Stand-in for the sibling library: the default component-template service of a bill form (which components show, their
// open parameters, the purchase-list (attach) components of the bill's template entry, whether an operation reaches a component).
package kd.scm.pds.common.comptpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class PdsCompTplServiceImpl {

    private IFormView view;

    public void initParam(PdsCompTplContext context) {
        this.view = context.getView();
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** the parameters a component page opens with: the bill's id and entity */
    public Map<String, Object> getCompParams(String compKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("billid", getModel().getDataEntity().getPkValue());
        params.put("entityid", view.getEntityId());
        return params;
    }

    public boolean isShowComponent(String compKey) {
        return true;
    }

    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);
    }

    /** a new list on each call: the component keys of the bill's template entry (tplentry) marked isattach */
    public List<String> getAttachCompKeyList() {
        List<String> keys = new ArrayList<>();
        for (DynamicObject row : getModel().getDataEntity().getDynamicObjectCollection("tplentry")) {
            if (row.getBoolean("isattach")) {
                keys.add(row.getString("compkey"));
            }
        }
        return keys;
    }

    public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
        return true;
    }
}

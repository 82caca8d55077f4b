// Stand-in for the sibling library: what a component-template service is handed (the bill's view, the operation being started).
package kd.scm.pds.common.comptpl;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class PdsCompTplContext {

    private final IFormView view;
    private final BeforeDoOperationEventArgs beforeDoOperationEventArgs;

    public PdsCompTplContext(IFormView view, BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        this.view = view;
        this.beforeDoOperationEventArgs = beforeDoOperationEventArgs;
    }

    public IFormView getView() {
        return view;
    }

    public BeforeDoOperationEventArgs getBeforeDoOperationEventArgs() {
        return beforeDoOperationEventArgs;
    }
}

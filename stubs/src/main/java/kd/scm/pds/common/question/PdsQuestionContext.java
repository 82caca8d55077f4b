// Stand-in for the sibling library: what PdsQuestionFacade and its question handlers work on (view, changed property, result, message).
package kd.scm.pds.common.question;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;

public class PdsQuestionContext {

    private IFormView view;
    private PropertyChangedArgs proChgArgs;
    private boolean succed = true;
    private final StringBuilder message = new StringBuilder();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public PropertyChangedArgs getProChgArgs() {
        return proChgArgs;
    }

    public void setProChgArgs(PropertyChangedArgs proChgArgs) {
        this.proChgArgs = proChgArgs;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public StringBuilder getMessage() {
        return message;
    }

    /** marks the context failed with the message */
    public void fail(String text) {
        succed = false;
        message.append(text);
    }
}

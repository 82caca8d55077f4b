// Stand-in for the host platform: a base-data picker (F7) about to open, with the list it opens.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String propertyName;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, String propertyName, FormShowParameter formShowParameter) {
        super(source);
        this.propertyName = propertyName;
        this.formShowParameter = formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return () -> propertyName;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}

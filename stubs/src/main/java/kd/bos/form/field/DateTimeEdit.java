// Stand-in for the host platform: a date-time field (must-input flag).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class DateTimeEdit extends Control {

    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}

// Stand-in for the host platform: a decimal field (must-input flag).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class DecimalEdit extends Control {

    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}

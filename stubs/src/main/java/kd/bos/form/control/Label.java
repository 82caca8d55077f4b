// Stand-in for the host platform: a label (its text, printed and kept; click listeners).
package kd.bos.form.control;

import kd.bos.host.View;

public class Label extends Control {

    private String text;

    public void setText(String text) {
        this.text = text;
        if (getView() instanceof View) {
            ((View) getView()).show("label " + getKey() + ": " + text);
        }
    }

    public String getText() {
        return text;
    }
}

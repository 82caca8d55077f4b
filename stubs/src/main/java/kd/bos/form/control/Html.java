// Stand-in for the host platform: an html control; what it is given to show is printed and kept.
package kd.bos.form.control;

import kd.bos.host.View;

public class Html extends Control {

    private String content;

    public void setConent(String content) {
        this.content = content;
        ((View) getView()).show("html " + getKey() + ": " + content);
    }

    public String getContent() {
        return content;
    }
}

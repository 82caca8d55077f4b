// Stand-in for the host platform: one step of a wizard (title, description, status).
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class StepsOption {

    private LocaleString title;
    private LocaleString description;
    private String status;

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        String d = description == null ? "" : description.toString();
        return title + " (" + status + ")" + (d.isEmpty() ? "" : " " + d);
    }
}

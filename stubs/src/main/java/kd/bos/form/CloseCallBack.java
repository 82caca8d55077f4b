// Stand-in for the host platform: which plug-in of the parent hears that a child form closed, and under which action id.
package kd.bos.form;

public class CloseCallBack {

    private final Object plugin;
    private final String className;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin == null ? null : plugin.getClass().getName();
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.plugin = null;
        this.className = className;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    /** true when the callback is meant for this plug-in (same instance, or same class name) */
    public boolean isFor(Object one) {
        return plugin != null ? plugin == one : className == null || className.equals(one.getClass().getName());
    }
}

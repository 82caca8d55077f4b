// Stand-in for the sibling library: AbstractTndListPlugin, the base of the tender list plug-ins (a list plug-in that knows its class name).
package kd.scm.common.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTndListPlugin extends AbstractListPlugin {

    /** the plug-in's class name, as a close callback names its receiver */
    public String getPluginName() {
        return getClass().getName();
    }
}

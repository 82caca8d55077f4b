// Stand-in for the sibling library: an extension handler run with a context.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;

public interface IExtPluginHandler extends Serializable {

    void process(ExtPluginContext context);
}

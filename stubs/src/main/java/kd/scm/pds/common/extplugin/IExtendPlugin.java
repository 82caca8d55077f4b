// Stand-in for the sibling library: marker of an extension plug-in class looked up through ExtPluginFactory.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;

public interface IExtendPlugin extends Serializable {
}

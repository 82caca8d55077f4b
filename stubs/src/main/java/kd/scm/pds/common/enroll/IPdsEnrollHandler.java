// Stand-in for the sibling library: a handler run on an enrollment/upload context.
package kd.scm.pds.common.enroll;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsEnrollHandler extends IExtendPlugin {

    void process(PdsEnrollContext context);
}

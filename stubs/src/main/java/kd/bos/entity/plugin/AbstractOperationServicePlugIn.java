// Stand-in for the host platform: the base of operation plug-ins the dispatcher runs.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeforeOperationArgs;

public abstract class AbstractOperationServicePlugIn {

    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
    }
}

// Stand-in for the sibling library: an extension handler run on each bill an early warning finds.
package kd.scm.pds.common.warn;

import java.io.Serializable;

public interface IPdsEarlyWarnHandler extends Serializable {

    void process(PdsEarlyWarnContext context);
}

// Stand-in for the sibling library: a check run on a bill's operation.
package kd.scm.pds.common.validator;

import java.io.Serializable;

public interface ISrcValidator extends Serializable {

    void validate(SrcValidatorData context);
}

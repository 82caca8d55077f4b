// Stand-in for the sibling library: a question extension handler, run by PdsQuestionFacade with a question context.
package kd.scm.pds.common.question;

import java.io.Serializable;

public interface IPdsQuestionHandler extends Serializable {

    void process(PdsQuestionContext context);
}

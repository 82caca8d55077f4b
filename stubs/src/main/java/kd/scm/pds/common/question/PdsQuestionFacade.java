// Stand-in for the sibling library: PdsQuestionFacade.
package kd.scm.pds.common.question;

public class PdsQuestionFacade {
}

// Stand-in for the sibling library: PdsLinkManFacade.
package kd.scm.pds.common.suplinkman;

public class PdsLinkManFacade {
}

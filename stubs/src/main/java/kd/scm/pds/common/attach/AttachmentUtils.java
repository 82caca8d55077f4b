// Stand-in for the sibling library: AttachmentUtils.
package kd.scm.pds.common.attach;

public class AttachmentUtils {
}

// Stand-in for the sibling library: PdsBizOperateLogUtils.
package kd.scm.pds.common.bizop;

public class PdsBizOperateLogUtils {
}

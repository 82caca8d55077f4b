// Stand-in for the host platform: MutexHelper.
package kd.bos.form.operate;

public class MutexHelper {
}

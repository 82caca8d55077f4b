// Stand-in for the host platform: PermissionServiceHelper.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
}

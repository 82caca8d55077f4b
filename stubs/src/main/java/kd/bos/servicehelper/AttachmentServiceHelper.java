// Stand-in for the host platform: AttachmentServiceHelper.
package kd.bos.servicehelper;

public class AttachmentServiceHelper {
}

// Stand-in for the host platform: MutexHelper, mutex groups of operations read from the metadata.
package kd.bos.form.operate;

import kd.bos.host.Meta;

public class MutexHelper {

    /** the mutex group the entity's operation belongs to (metadata mutex.<entity>.<operation>), or null */
    public static String getMutexGroupId(String entity, String operationKey) {
        return Meta.value("mutex." + entity + "." + operationKey);
    }
}

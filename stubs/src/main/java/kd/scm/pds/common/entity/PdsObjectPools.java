// Stand-in for the sibling library: a process-wide pool of objects by key (e.g. the page id of an open hall).
package kd.scm.pds.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdsObjectPools {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    public static Object getInstance(String key) {
        return key == null ? null : POOL.get(key);
    }

    public static void putInstance(String key, Object value) {
        if (key != null && value != null) {
            POOL.put(key, value);
        }
    }
}

// Stand-in for the sibling library: sends a bill's message by raising its business event (entity, message key).
package kd.scm.pds.common.util;

import java.util.Collections;

import kd.bos.host.BizEvents;

public class SendMessageUtils {

    public static void sendMessage(String entity, long id, String messageKey) {
        BizEvents.raise(entity, messageKey, Collections.singletonList(String.valueOf(id)), "");
    }
}

// Stand-in for the host platform: a business-event plug-in that names the receivers (and the bill links) of an event's message.
package kd.bos.bec.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    /** bill id -> user ids that receive the message */
    Map<String, List<Long>> calculateUserIds(KDBizEvent evt);

    /** bill id -> link carried by the message; none unless the plug-in builds one */
    default Map<String, String> buildBillUrl(KDBizEvent evt) {
        return Collections.emptyMap();
    }
}

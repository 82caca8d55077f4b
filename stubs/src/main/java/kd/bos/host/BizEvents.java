// Host stand-in: the business-event centre. Raises an event on bills, asks the plug-ins subscribed to it in the metadata
// (event.<entity>.<operationOrMessageKey>) for the receivers and bill links, prints each message sent and keeps it.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;

public final class BizEvents {

    /** one message sent: the event, the plug-in that named the receivers, the bill, receivers and link */
    public static final class Message {
        public final String entity;
        public final String key;
        public final String plugin;
        public final String billId;
        public final List<Long> receivers;
        public final String url;

        Message(String entity, String key, String plugin, String billId, List<Long> receivers, String url) {
            this.entity = entity;
            this.key = key;
            this.plugin = plugin;
            this.billId = billId;
            this.receivers = receivers;
            this.url = url;
        }
    }

    private static final List<Message> SENT = new ArrayList<>();

    private BizEvents() {
    }

    /** raises the event; returns the messages it sent (none when nothing is subscribed) */
    public static List<Message> raise(String entity, String key, List<String> billIds, String variables) {
        List<Message> out = new ArrayList<>();
        EntityEvent evt = new EntityEvent(entity, key, billIds, variables);
        for (Object one : Meta.instances("event." + entity + "." + key)) {
            IEventServicePlugin plugin = (IEventServicePlugin) one;
            String name = one.getClass().getSimpleName();
            Map<String, List<Long>> users;
            Map<String, String> urls;
            try {
                users = plugin.calculateUserIds(evt);
                urls = plugin.buildBillUrl(evt);
            } catch (RuntimeException e) {
                Shown.print("event " + entity + "." + key + " " + billIds + ": " + name + " failed: " + e);
                continue;
            }
            if (users == null || users.isEmpty()) {
                Shown.print("event " + entity + "." + key + " " + billIds + ": " + name + " found no receivers");
                continue;
            }
            for (Map.Entry<String, List<Long>> e : users.entrySet()) {
                String url = urls == null ? null : urls.get(e.getKey());
                Message m = new Message(entity, key, name, e.getKey(), e.getValue(), url);
                Shown.print("message " + entity + "." + key + " (" + name + ") bill " + e.getKey() + " to users "
                        + e.getValue() + (url == null ? "" : " link " + url));
                out.add(m);
            }
        }
        synchronized (SENT) {
            SENT.addAll(out);
        }
        return out;
    }

    public static List<Message> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clear() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}

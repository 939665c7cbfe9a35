// Stand-in for the platform's message center: sendMessage keeps the message (getSentMessages)
// and gives it a new id; retractMessage marks the id retracted (getRetractedIds).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.MemoryStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    private static final List<MessageInfo> SENT = new ArrayList<>();
    private static final Set<Long> RETRACTED = new LinkedHashSet<>();

    public static synchronized Long sendMessage(MessageInfo messageInfo) {
        Long id = MemoryStore.newId();
        messageInfo.setId(id);
        SENT.add(messageInfo);
        return id;
    }

    public static synchronized void retractMessage(Long messageId) {
        RETRACTED.add(messageId);
    }

    /** The messages sent so far, oldest first. */
    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    /** The ids of retracted messages, in retraction order. */
    public static synchronized Set<Long> getRetractedIds() {
        return new LinkedHashSet<>(RETRACTED);
    }

    public static synchronized void clear() {
        SENT.clear();
        RETRACTED.clear();
    }
}

// Stand-in for the platform's message center: no SMS or e-mail device; a message goes to the
// outbox, which the runner prints ("outbox: CHANNEL {receivers}: TITLE | CONTENT").
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Host;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> OUTBOX = new ArrayList<>();

    private MessageCenterServiceHelper() {
    }

    public static void sendMessage(MessageInfo message) {
        OUTBOX.add(message);
        Host.out("outbox: " + message.getNotifyType() + " " + message.getParams() + ": " + message.getMessageTitle()
                + " | " + message.getContent());
    }
}

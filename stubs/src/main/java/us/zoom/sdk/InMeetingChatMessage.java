// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk), which is not served: the members the
// meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting) calls, over an engine
// without media (see ZoomSDK).
package us.zoom.sdk;

/** One chat message of the meeting. */
public class InMeetingChatMessage {
    private final long senderUserId;
    private final String senderDisplayName;
    private final long receiverUserId;
    private final String receiverDisplayName;
    private final String content;

    InMeetingChatMessage(long senderUserId, String senderDisplayName, long receiverUserId, String receiverDisplayName, String content) {
        this.senderUserId = senderUserId;
        this.senderDisplayName = senderDisplayName;
        this.receiverUserId = receiverUserId;
        this.receiverDisplayName = receiverDisplayName;
        this.content = content;
    }

    public long getSenderUserId() {
        return senderUserId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public long getReceiverUserId() {
        return receiverUserId;
    }

    public String getReceiverDisplayName() {
        return receiverDisplayName;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return senderDisplayName + " -> " + receiverDisplayName + ": " + content;
    }
}

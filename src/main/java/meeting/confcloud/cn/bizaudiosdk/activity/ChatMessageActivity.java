/*
 * Simple in-meeting chat screen that registers itself with the AudioServers singleton as a meeting
 * listener. It shows the text of each received chat message and sends the typed text either to the
 * last sender or to everyone. senderUserId is filled only by onChatMessageReceived, so replying to
 * one user targets the most recent incoming message.
 */
package meeting.confcloud.cn.bizaudiosdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import meeting.confcloud.cn.bizaudiosdk.AudioServers;
import meeting.confcloud.cn.bizaudiosdk.R;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfInMeetingServiceListener;

import us.zoom.sdk.InMeetingChatController;
import us.zoom.sdk.InMeetingChatMessage;

//实现会议事件侦听器，注册后会回调
public class ChatMessageActivity extends Activity implements BizConfInMeetingServiceListener {
    public EditText etSendMsg;
    public EditText etReceiveMsg;
    public Button btnSendOne, btnSendMore;

    public String msgContent;
    /**
     * Id of the most recent message sender, 0 until a message arrives; the send-one button uses it
     * as the recipient.
     */
    public long senderUserId;
    public InMeetingChatMessage mInMeetingChatMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatmessage);

        etReceiveMsg = (EditText) findViewById(R.id.etReceiveMsg);
        etSendMsg = (EditText) findViewById(R.id.etSendMsg);
        btnSendOne = (Button) findViewById(R.id.btnSendOne);
        btnSendMore = (Button) findViewById(R.id.btnSendMore);

        // Registration happens before the buttons are wired, so messages arriving from now on
        // update etReceiveMsg.
        AudioServers.getInstance(this).addBizConfInMeetingServiceListener(this);
        btnSendOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioServers.getInstance(ChatMessageActivity.this).sendChatToUser(senderUserId, etSendMsg.getText().toString());
            }
        });
        btnSendMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends to the all-participants group regardless of any stored sender.
                AudioServers.getInstance(ChatMessageActivity.this).sendChatToGroup(InMeetingChatController.MobileRTCChatGroup.MobileRTCChatGroup_All, etSendMsg.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, passing null in place of this activity.
        AudioServers.getInstance(this).addBizConfInMeetingServiceListener(null);
        super.onDestroy();
    }

    @Override
    public void onMeetingLeaveComplete(long l) {

    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
        // A null message leaves the shown text and stored sender unchanged, though the stored
        // message reference below is still set to null.
        if (inMeetingChatMessage != null) {
            msgContent = inMeetingChatMessage.getContent();
            etReceiveMsg.setText(msgContent);
            senderUserId = inMeetingChatMessage.getSenderUserId();
            inMeetingChatMessage.getReceiverDisplayName();
            inMeetingChatMessage.getSenderDisplayName();
            inMeetingChatMessage.getReceiverUserId();
        }

        mInMeetingChatMessage = inMeetingChatMessage;
    }

}

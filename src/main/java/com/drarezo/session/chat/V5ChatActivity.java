package com.drarezo.session.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.drarezo.UserStatusHelper;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.connect.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.chat.listeners.ChatUnreadListener;
import app.core.chat.session.sid.SidManager2;
import app.core.im.client.chat.ChatManagerProvider;
import app.core.im.data.manager.CacheManager;
import app.data.manager.MessageDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat screen of one session: its messages, and a text input that sends through the IM
 * client. Opening the chat reads its messages; while it is in front, new messages of the
 * session arrive read. Started with {@link #intent(Context)}.
 */
public class V5ChatActivity extends McBaseActivity {
    private static final String EXTRA_SID = "sid";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_UID = "uid";
    private static final String EXTRA_APPKEY = "appkey";
    private static final String EXTRA_ROLLBACK = "rollback";
    private static final String EXTRA_MSG = "msg";
    private static final String EXTRA_DISABLE_FIND_IN_CHAT = "disableFindInChat";
    private static final int PAGE_SIZE = 200;

    private String sid;
    private String uid;
    private String appkey;
    private V5ChatAdapter adapter;
    private RecyclerView chatList;
    private String scrollToMid;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Shows the unread count of the user's other chats on the back button (nothing for 0).
     */
    public static void onUnreadCountChange(V5ChatActivity activity, int unreadCount) {
        activity.runOnUiThread(() -> {
            TextView back = activity.getNavigationButton();
            if (back != null) {
                back.setText(unreadCount > 0 ? String.valueOf(unreadCount) : "");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sid = intent.getStringExtra(EXTRA_SID);
        uid = intent.getStringExtra(EXTRA_UID);
        appkey = intent.getStringExtra(EXTRA_APPKEY);
        setContentView(R.layout.p_session_activity_chat);
        setToolbarTitle(TextUtils.isEmpty(intent.getStringExtra(EXTRA_NAME)) ? sid : intent.getStringExtra(EXTRA_NAME));

        adapter = new V5ChatAdapter(SidManager2.getInstance().getType(sid) == SidType.GROUPCHAT);
        chatList = findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(adapter);

        EditText input = findViewById(R.id.chat_input);
        Button send = findViewById(R.id.chat_send);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                send.setEnabled(s.toString().trim().length() > 0);
            }
        });
        send.setOnClickListener(v -> {
            sendText(input.getText().toString().trim());
            input.setText("");
        });

        MIMClient.listener(new MessageListener() {
            @Override
            public void received(List<IMMessage> msg) {
                for (IMMessage m : msg) {
                    if (TextUtils.equals(sid, m.getSId())) {
                        loadMessages(null, isResumedState());
                        return;
                    }
                }
            }
        }).lifecycle(getLifecycle()).register();
        MIMClient.listener(new ChatUnreadListener(this)).lifecycle(getLifecycle()).register();

        IMMessage target = (IMMessage) intent.getSerializableExtra(EXTRA_MSG);
        scrollToMid = target == null ? null : target.getMid();
    }

    @Override
    public void onResume() {
        super.onResume();
        V5SessionBean.getInstance().setOpenSessionSid(sid);
        loadMessages(scrollToMid, true);
        scrollToMid = null;
    }

    @Override
    protected void onPause() {
        V5SessionBean.getInstance().setOpenSessionSid(null);
        super.onPause();
    }

    /**
     * Reads the session's latest messages (marking them read when the chat is in front) and shows
     * them, at the message with the given mid when there is one, else at the latest.
     */
    private void loadMessages(String scrollToMid, boolean markRead) {
        Observable.fromCallable(() -> {
            List<IMMessage> messages = MessageDao.getInstance().queryBySid(sid, PAGE_SIZE);
            IMSession session = markRead ? CacheManager.getInstance().query(sid) : null;
            if (session != null && session.getUnread() > 0) {
                CacheManager.getInstance().save(session.newBuilder().unread(0).build());
                EventBus.getDefault().post(new SessionUpdateReadEvent());
            }
            return messages;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(messages -> {
                    adapter.setData(messages);
                    int position = scrollToMid == null ? -1 : adapter.indexOf(scrollToMid);
                    chatList.scrollToPosition(position >= 0 ? position : Math.max(0, adapter.getItemCount() - 1));
                }, MLog::e);
    }

    private void sendText(String text) {
        if (text.isEmpty()) {
            return;
        }
        IMMessage message = new IMMessage();
        message.setSId(sid);
        message.setToId(uid);
        message.setApp_key(appkey);
        message.setFName(MucSdk.curUserInfo() == null ? null : MucSdk.curUserInfo().getName());
        message.setType(MessageType.MESSAGE_CHAT.getValue());
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_COMMON.getValue());
        message.setBody(text);
        Observable.fromCallable(() -> ChatManagerProvider.instance().send(message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(sent -> {
                    if (!sent) {
                        ToastUtils.showShort(this, R.string.p_session_chat_send_failed);
                    }
                    loadMessages(null, true);
                }, e -> {
                    MLog.e(e);
                    ToastUtils.showShort(this, R.string.p_session_chat_send_failed);
                    loadMessages(null, true);
                });
    }

    /** Shows the peer's online state after the title (UserStatusHelper calls it on a change). */
    public void notifyUserOnline() {
        UserStatusHelper.setTextOnlineIcon(findViewById(getToolbarTitleId()), uid);
    }

    /**
     * Builds the Intent that opens a chat: its sid, title, the peer (a user's uid, or the team id
     * of a group) and its app key; optionally a message to show.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, V5ChatActivity.class);
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(EXTRA_SID, sid);
            return this;
        }

        public IntentBuilder name(String name) {
            intent.putExtra(EXTRA_NAME, name);
            return this;
        }

        public IntentBuilder uid(String uid) {
            intent.putExtra(EXTRA_UID, uid);
            return this;
        }

        public IntentBuilder appkey(String appkey) {
            intent.putExtra(EXTRA_APPKEY, appkey);
            return this;
        }

        public IntentBuilder rollback(int rollback) {
            intent.putExtra(EXTRA_ROLLBACK, rollback);
            return this;
        }

        /** The message the chat opens at. */
        public IntentBuilder msg(IMMessage msg) {
            intent.putExtra(EXTRA_MSG, msg);
            return this;
        }

        public IntentBuilder disableFindInChat(boolean disable) {
            intent.putExtra(EXTRA_DISABLE_FIND_IN_CHAT, disable);
            return this;
        }

        public IntentBuilder flags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}

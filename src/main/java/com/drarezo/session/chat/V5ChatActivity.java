package com.drarezo.session.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.SidType;
import com.drarezo.session.activity.MapActivity;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.setting.V5ChatSettingActivity;
import com.branoro.activity.McBaseActivity;
import com.drarezo.UserStatusHelper;
import com.branoro.connect.R;

import java.util.Collections;
import java.util.List;

import app.chat.listeners.ChatUnreadListener;
import app.core.chat.session.sid.SidManager2;

/**
 * The chat screen of one session: hosts its chat (V5ChatFragment). Its title shows the chat's
 * name with the peer's online state (one-to-one chats) and, below it, the peer's typing hint; its
 * options open the chat's settings, or the group's. Started with {@link #intent(Context)}.
 */
public class V5ChatActivity extends McBaseActivity implements UserStatusHelper.UserOnlineContext {
    private static final String EXTRA_SID = "sid";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_UID = "uid";
    private static final String EXTRA_APPKEY = "appkey";
    private static final String EXTRA_ROLLBACK = "rollback";
    private static final String EXTRA_MSG = "msg";
    private static final String EXTRA_DISABLE_FIND_IN_CHAT = "disableFindInChat";

    private String sid;
    private String uid;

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
        setContentView(R.layout.p_session_activity_chat);
        setToolbarTitle(TextUtils.isEmpty(intent.getStringExtra(EXTRA_NAME)) ? sid : intent.getStringExtra(EXTRA_NAME));
        View hint = findViewById(R.id.mc_toolbar_subtitle);
        if (hint != null) {
            hint.setVisibility(View.VISIBLE);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.chat_container, new V5ChatFragment()).commitNow();
        }
        MIMClient.listener(new ChatUnreadListener(this)).lifecycle(getLifecycle()).register();
        if (SidManager2.getInstance().getType(sid) == SidType.CONTACT) {
            UserStatusHelper.attach(this, this, sid);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.p_session_chat, menu);
        return true;
    }

    /** The options: the group's settings for a group chat, else the chat's. */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.p_session_chat_setting) {
            return super.onOptionsItemSelected(item);
        }
        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (SidManager2.getInstance().getType(sid) == SidType.GROUPCHAT) {
            GroupSettingActivity.intent(this).sid(sid).name(name).uid(uid).start();
        } else {
            V5ChatSettingActivity.intent(this).sid(sid).uid(uid).name(name).appkey(getIntent().getStringExtra(EXTRA_APPKEY)).start();
        }
        return true;
    }

    /** The place MapActivity.location picked goes to the chat, which sends it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        V5ChatFragment chat = (V5ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_container);
        if (requestCode == MapActivity.REQUEST_LOCATION && chat != null) {
            chat.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Shows the peer's online state after the title (UserStatusHelper calls it on a change). */
    @Override
    public void notifyUserOnline() {
        UserStatusHelper.setTextOnlineIcon(findViewById(getToolbarTitleId()), uid);
    }

    @NonNull
    @Override
    public List<String> getNotifyUsers() {
        return Collections.singletonList(uid);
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

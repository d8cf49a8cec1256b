package com.drarezo.session.bean;

import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.drarezo.base.BaseApplication;
import com.drarezo.im.api.listener.SessionUpdateListener;
import com.drarezo.im.api.listener.TeamLoadedListener;
import com.drarezo.im.api.listener.UnreadListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.ChatMessageHelper;
import com.branoro.glide.McUri;

import java.util.ArrayList;
import java.util.List;

import app.core.im.data.manager.CacheManager;
import app.core.im.sdk.manager.TeamManager;
import app.message.ListenerRegistry;
import io.reactivex.schedulers.Schedulers;

/**
 * The session list model. As the IM core's SessionUpdateListener it turns each new message into
 * its session's display (the group's name, the message as text), keeps the open chat's messages
 * from counting as unread, and after each update reloads the stored sessions into
 * {@link #getSessions()}, which the session list observes. Once the user's teams are loaded, the
 * group sessions take their teams' names.
 */
public class V5SessionBean implements SessionUpdateListener, TeamLoadedListener {
    private static final V5SessionBean INSTANCE = new V5SessionBean();

    private final MutableLiveData<List<IMSession>> sessions = new MutableLiveData<>();
    private volatile String openSessionSid;

    public static V5SessionBean getInstance() {
        return INSTANCE;
    }

    /** Every stored session, pinned ones first, then the latest first. */
    public LiveData<List<IMSession>> getSessions() {
        return sessions;
    }

    /**
     * Reloads the stored sessions on the calling thread and hands them to the observers; the
     * UnreadListeners get the new total of unread messages.
     */
    public void refresh() {
        try {
            List<IMSession> all = new ArrayList<>(CacheManager.getInstance().queryAll());
            sessions.postValue(all);
            int unread = 0;
            for (IMSession session : all) {
                unread += session.getUnread();
            }
            int total = unread;
            ListenerRegistry.getInstance().get(UnreadListener.class).async().forEach(l -> l.change(total));
        } catch (Exception e) {
            // no signed-in user's database yet
            MLog.e(e);
        }
    }

    /** The chat screen in front (null when none): its messages arrive as read. */
    public void setOpenSessionSid(String sid) {
        openSessionSid = sid;
    }

    /** A group was renamed: its session shows the new name. */
    public void updateSessionNameBySid(String teamId, String name) {
        IMSession session = CacheManager.getInstance().query(teamId);
        if (session != null && !TextUtils.equals(session.getName(), name)) {
            CacheManager.getInstance().save(session.newBuilder().name(name).build());
        }
    }

    @Override
    public String openSessionSid() {
        return openSessionSid;
    }

    @Override
    public boolean updateAble(IMMessage message) {
        return true;
    }

    @Override
    public IMSession update(IMSession imSession, IMMessage msg) {
        IMSession.Builder builder = imSession.newBuilder();
        if (TextUtils.equals(msg.getMid(), imSession.getLastMid())) {
            // this message is the session's latest: it is shown as text
            builder.lastMessage(msg.getMid(), ChatMessageHelper.getCommonText(BaseApplication.getInstance(), msg));
        }
        if (imSession.getGroupId() != null && TextUtils.isEmpty(imSession.getName())) {
            try {
                TeamInfo team = TeamManager.getInstance().getTeam(imSession.getGroupId(), DataFetchType.LOCAL);
                if (team != null) {
                    builder.name(team.getName());
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return builder.build();
    }

    @Override
    public IMSession updateOnLocaleChange(IMSession imSession, IMMessage msg) {
        return update(imSession, msg);
    }

    @Override
    public void afterUpdate(List<? extends IMSession> list) {
        Schedulers.io().scheduleDirect(this::refresh);
    }

    @Override
    public void onSessionAidChanged(IMSession session) {
        Schedulers.io().scheduleDirect(this::refresh);
    }

    @Override
    public String toUserUri(String uid, String appkey) {
        return new Uri.Builder().scheme("user").authority(uid).appendQueryParameter("appkey", appkey).build().toString();
    }

    @Override
    public String toGroupUri(TeamInfo teaminfo) {
        return McUri.toGroupUri(teaminfo).build().toString();
    }

    @Override
    public String toSNUri(IMMessage message) {
        return new Uri.Builder().scheme("sn").authority(message.getFId()).build().toString();
    }

    @Override
    public void success(List<TeamInfo> list) {
        Schedulers.io().scheduleDirect(() -> {
            for (TeamInfo team : list) {
                updateSessionNameBySid(team.getTeam_id(), team.getName());
            }
            refresh();
        });
    }
}

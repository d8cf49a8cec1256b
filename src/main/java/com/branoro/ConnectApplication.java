package com.branoro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.widget.ImageView;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.job.SyncCalendarToPhone;
import com.branoro.events.McLoginEvent;
import com.branoro.luckymoney.RedPacketContext;
import com.branoro.serviceno.SnContext;
import com.bumptech.glide.request.RequestListener;
import com.drarezo.MdmHelper;
import com.drarezo.MsmHelper;
import com.drarezo.aop.mail.MailTool;
import com.drarezo.base.AppManager;
import com.drarezo.base.BaseApplication;
import com.drarezo.base.BuildConfig;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.log.MLog;
import com.drarezo.main.MainHelper;
import com.branoro.utils.AvChatUtil;
import com.drarezo.im.api.listener.MeetingCommonListener;
import com.drarezo.meeting.MeetingContext;
import com.drarezo.meeting.MeetingSdk;
import com.drarezo.meeting.MeetingTool;
import com.drarezo.meeting.ui.MeetingRoomActivity;
import com.drarezo.mrm.api.MrmSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.security.MxManager;
import com.drarezo.start.bean.LockBean;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.McPreferences;
import com.liulishuo.filedownloader.FileDownloader;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.AppSubscriberIndex;
import io.reactivex.Observable;
import meeting.confcloud.cn.bizaudiosdk.BizVideoService;
import meeting.confcloud.cn.bizaudiosdk.activity.CustomMeetingActivity;
import meeting.confcloud.cn.bizaudiosdk.utils.PropertiesTools;

/**
 * The app's Application: sets going what every screen stands on (activity tracking, preferences,
 * the EventBus index, the security library, downloads, the IM client with its status handling,
 * the mail tool, the meeting and MRM SDKs, WorkManager, the login event) and answers for the
 * signed-in user to the modules that ask their host.
 */
public class ConnectApplication extends BaseApplication implements SnContext, IOrgContext, RedPacketContext, MeetingContext,
        Configuration.Provider {

    public static ConnectApplication getInstance() {
        return (ConnectApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        installEventBusIndex();
        super.onCreate();
        AppManager.attach(this);
        McPreferences.init(this);
        MxManager.init(this, BuildConfig.DEBUG);
        FileDownloader.setup(this);
        MIMClient.init(this);
        MIMClient.getBuilder().appKey = BuildConfigHelper.appKey();
        MIMClient.getBuilder().host = BuildConfigHelper.imHost();
        MIMClient.getBuilder().port = BuildConfigHelper.imPort();
        MIMClient.getBuilder().immHost = BuildConfigHelper.api();
        MIMClient.getBuilder().emk = BuildConfigHelper.emk();
        getFileServers();
        MIMClient.registerListener((StatusListener) status -> MainHelper.onImResult(this, status));
        MIMClient.registerListener(new MeetingCommonListener());
        MailTool.initTool();
        MrmSdk.getInstanceLazy().init(this, BuildConfigHelper.mrmApi());
        startMeetingSdk();
        MeetingTool.initTool();
        registerActivityLifecycleCallbacks(new ForegroundWatcher());
        EventBus.getDefault().register(this);
        WorkManager.getInstance(this);
        MucSdk.regAuthCallback(new LoginEventPoster(), null);
    }

    /**
     * The meeting SDK, authorised with this app's channel (MeetingContext). Its authorisation needs
     * a validated network (AudioServers.authSdk); when there was none at start, it is authorised
     * again once the network is validated.
     */
    private void startMeetingSdk() {
        MeetingSdk.onCreate(this);
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities) {
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) && !MeetingSdk.initSuccess()) {
                    MeetingSdk.onCreate(ConnectApplication.this);
                }
            }
        });
    }

    /**
     * The app comes back to the foreground (one of its screens starts after none was): an
     * unanswered call is shown (AvChatUtil); the lock code is asked (LockBean); the meeting screen
     * gets its in-meeting call entry, which opens the meeting room devices.
     */
    private static class ForegroundWatcher implements ActivityLifecycleCallbacks {
        private int started;
        private long backgroundSince;
        /** A screen stopped to be made anew (rotation, language): it is no leave of the front. */
        private boolean recreating;

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            if (activity instanceof CustomMeetingActivity) {
                BizVideoService.getInstance(activity).setShowContactsImg(true);
                ((CustomMeetingActivity) activity).addClickInMeetingCallingListener(
                        () -> activity.startActivity(new Intent(activity, MeetingRoomActivity.class)));
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            if (recreating) {
                recreating = false;
                return;
            }
            if (started == 0) {
                LockBean.getInstance(activity).onForeground();
            }
            if (started++ == 0 && backgroundSince > 0) {
                AvChatUtil.onAppForeground(activity.getClass().getName(), System.currentTimeMillis() - backgroundSince);
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            LockBean.getInstance(activity).onResumed(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            if (activity.isChangingConfigurations()) {
                recreating = true;
            } else if (--started == 0) {
                backgroundSince = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    /**
     * Makes the default EventBus find its subscribers' handlers through the app's index, before
     * anything registers; a later Application of the same process (tests) keeps the first's bus.
     */
    private static void installEventBusIndex() {
        try {
            EventBus.builder().addIndex(new AppSubscriberIndex()).installDefaultEventBus();
        } catch (EventBusException installedBefore) {
            MLog.d("EventBus: " + installedBefore.getMessage());
        }
    }

    /**
     * Tells the screens that wait for the MUC login (sticky McLoginEvent) how it ended, whether it
     * was the login screen's or the automatic one at start; a logout takes the event back.
     */
    private static class LoginEventPoster implements MucAuthListener {
        @Override
        public void onLoginSuccess(LoginInfo loginInfo) {
            EventBus.getDefault().postSticky(new McLoginEvent(true));
            // the user's file keys, download limit and calendar sync (MainHelper.logout cancels it)
            MsmHelper.init();
            MdmHelper.checkFileDownloadLimit();
            SyncCalendarToPhone.enqueueSyncWork(getInstance());
        }

        @Override
        public void onLoginFail(Throwable throwable) {
            EventBus.getDefault().postSticky(new McLoginEvent(false));
        }

        @Override
        public void onLogout() {
            EventBus.getDefault().removeStickyEvent(McLoginEvent.class);
        }
    }

    /**
     * (Re)connects the IM client with the signed-in user's login.
     */
    public static void startConnectService() {
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(MucServerListOkEvent event) {
        startConnectService();
    }

    /**
     * Sets the IM file servers; com.drarezo.aop.CustomAspect gives its body.
     */
    public void getFileServers() {
    }

    public Observable<String> logout() {
        return MainHelper.logout();
    }

    public String getLastName() {
        UserInfo userInfo = MucSdk.curUserInfo();
        return userInfo != null ? userInfo.getName() : "";
    }

    @Override
    public String getUid() {
        return MucSdk.uid();
    }

    @Override
    public String getEmpId() {
        return MucSdk.empId();
    }

    /**
     * The contact-access list that the contacts tab last fetched for the user.
     */
    @Override
    public String getContactAccessList() {
        return ConfigBean.getInstance().get("user_contacts_user_access");
    }

    @Override
    public String getHost() {
        return BuildConfigHelper.api();
    }

    @Override
    public String getOrgServerUrl() {
        return BuildConfigHelper.api() + "org/v5/app/";
    }

    @Override
    public int getOrgVersion() {
        return 5;
    }

    @Override
    public boolean isFullPathMode() {
        return true;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public boolean granted() {
        return MucSdk.canLogin();
    }

    @Override
    public String getLastUid() {
        return MucSdk.uid();
    }

    @Override
    public String getBaseAppKey() {
        return MucSdk.appKey();
    }

    @Override
    public String getAccessToken() {
        return MucSdk.accessToken();
    }

    @Override
    public int getServiceRecMode(String sid, int clientFlag) {
        return SettingBean.getInstance().getRecMode(sid);
    }

    @Override
    public String getSnHost() {
        return BuildConfigHelper.api();
    }

    @Override
    public String getSnImgTextDetailUrl() {
        return BuildConfigHelper.api() + "sn/article/";
    }

    @Override
    public void loadProfilePicture(ImageView imageView, String uid, RequestListener<Drawable> listener) {
        loadProfilePicture(imageView, uid, false, listener);
    }

    public void loadProfilePicture(ImageView imageView, String uid, boolean circle, RequestListener<Drawable> listener) {
        com.branoro.glide.GlideUtil.createContactHead(imageView, uid, MucSdk.appKey());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public android.content.Context context() {
        return this;
    }

    @Override
    public String uid() {
        return MucSdk.uid();
    }

    @Override
    public String displayName() {
        return getLastName();
    }

    @Override
    public String bizChannelId() {
        return meetingSetting("channel_id");
    }

    @Override
    public String bizSdkKey() {
        return meetingSetting("channel_key");
    }

    private String meetingSetting(String key) {
        PropertiesTools.getPropertiesIns(this, "config.properties");
        try {
            return PropertiesTools.getStringValue(key);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void reportException(Throwable e) {
        MLog.e(e);
    }
}

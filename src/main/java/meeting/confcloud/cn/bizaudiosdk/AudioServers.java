/*
 * Wraps the Zoom Android SDK behind one shared instance for authentication, meeting entry,
 * in-meeting actions and event forwarding. authSdk asks the backend for credentials. When the
 * backend returns status 100, rxjavaMainThreadAuth initializes ZoomSDK, and
 * onZoomSDKInitializeResult then registers this object as the meeting service listener. The public
 * start and join methods all pass through getConfInfoBymeetingNumber and concurrentMeetingTime,
 * which check the room status on a server. gotoMeeting then picks one of four check methods, and
 * each builds SDK options from the configuration fields at that moment, so those fields must be
 * set before the entry call. The object itself implements several SDK listener interfaces and
 * forwards their events to the Biz* listeners stored in public fields, while setup results go to
 * ActionListener as numeric codes.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.bean.GsonBeanAuthResult;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.ActionListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfEndClickListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfIDirectShareServiceHelperEvent;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfInMeetingServiceListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfInviteRoomSystemListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfLoginWithUseridAndSiteListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfMeetingEndReasonListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfMeetingErrorListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfMeetingInfoListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfMeetingServiceListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizDialOutListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizInMeetingLiveStreamListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizInMeetingServiceListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizMeetingFinishedListener;
import meeting.confcloud.cn.bizaudiosdk.menum.BizConfDirectShareStatus;
import meeting.confcloud.cn.bizaudiosdk.menum.BizconfMeetingStatus;
import meeting.confcloud.cn.bizaudiosdk.tools.SharedPreferencesTools;
import meeting.confcloud.cn.bizaudiosdk.utils.EncryptionDecryption;
import meeting.confcloud.cn.bizaudiosdk.utils.LogutilGeorge;
import meeting.confcloud.cn.bizaudiosdk.utils.MD5Tool;
import meeting.confcloud.cn.bizaudiosdk.utils.NetworkConnectedUtils;
import meeting.confcloud.cn.bizaudiosdk.utils.PropertiesTools;
import meeting.confcloud.cn.bizaudiosdk.utils.SystemUtils;
import meeting.confcloud.cn.bizaudiosdk.utils.ToastUtils;
import meeting.confcloud.cn.bizaudiosdk.view.MyProgressDialog;
import meeting.confcloud.cn.bizaudiosdk.webservice.APIService;
import meeting.confcloud.cn.bizaudiosdk.webservice.APITools;
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.ConfRemainedTimeEntity;
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.MeetingStatusEntity;

import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import us.zoom.sdk.DirectShareStatus;
import us.zoom.sdk.FreeMeetingNeedUpgradeType;
import us.zoom.sdk.IDirectShareServiceHelperEvent;
import us.zoom.sdk.IDirectShareViaMeetingIDOrPairingCodeHandler;
import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingLiveStreamController;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.InviteRoomSystemHelper;
import us.zoom.sdk.InviteRoomSystemListener;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingInviteMenuItem;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.sdk.RoomSystemDevice;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParams;
import us.zoom.sdk.StartMeetingParams4NormalUser;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;
import us.zoom.sdk.ZoomSDKRawDataMemoryMode;
import us.zoom.sdk.ZoomUIDelegate;
import us.zoom.sdk.ZoomUIService;

/**
 * 视频功能相关接口
 */
@SuppressWarnings("deprecation")
public class AudioServers implements Constants, ZoomSDKInitializeListener, MeetingServiceListener, InMeetingServiceListener,
        InMeetingLiveStreamController.InMeetingLiveStreamListener, IDirectShareServiceHelperEvent,
        InviteRoomSystemListener, ZoomSDKAuthenticationListener {

    public static final int NEWSTYPE = 0;
    /**
     * Used both as the Message.what that mHandler checks and as the action code it reports to
     * ActionListener when authSdk finds no network.
     */
    public static final int SEND_TOAST_HTTP_STATUS_NONETWORK = 10003;
    public static final int STYPE = 1;
    /**
     * Shared instance created lazily by getInstance. It is static, so every caller in the process
     * sees the same configuration fields and listeners.
     */
    public static AudioServers audioServers;
    public static final String TAG = "AudioServers";
    /**
     * Holds the application context set in the constructor, so the long-lived singleton does not
     * keep an Activity alive.
     */
    public Context context;
    public ActionListener mActionListener;
    /**
     * Set from the channel passed to authSdk once the backend returns status 100.
     * loginWithUserIdAndSite sends it as a request parameter.
     */
    public static String channelId = "";
    /**
     * Set with channelId after a successful auth. loginWithUserIdAndSite puts it first in the
     * string it hashes with MD5 as the login signature.
     */
    public static String key = "";
    /**
     * Starts as an empty bean. The auth flow shown passes its result straight to
     * rxjavaMainThreadAuth and does not write it into this field.
     */
    public GsonBeanAuthResult gsonBeanAuthResult = new GsonBeanAuthResult();
    /**
     * Copied into the no_invite option of every start and join path that builds SDK options.
     */
    public boolean no_invite;//true：隐藏invite按钮
    /**
     * Copied as is into invite_options of every StartMeetingOptions and JoinMeetingOptions built
     * here.
     */
    public int InviteOptions_DATA = 0;//invite_options的值
    /**
     * Copied into meeting_views_options when options are built. A change affects the next start or
     * join, not a meeting already running.
     */
    public int meetingViewOptions = 0;//meeting_views_options的值
    /**
     * Log tag for most Log and LogutilGeorge calls in this class. Some calls use literal tags
     * instead.
     */
    public String mTag = "AudioServers";

    /**
     * Static copy of the auth id from the last successful auth response, written in
     * rxjavaMainThreadAuth.
     */
    public static int authId;

    /**
     * 如果没有连接网络就提示错误
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the no-network code is acted on. Any other message reaching this handler is
            // dropped without a callback.
            if (msg.what == SEND_TOAST_HTTP_STATUS_NONETWORK) {
                if (mActionListener != null) {
                    // The message code is passed both as the action code and as the value
                    // argument, so the listener gets 10003 twice.
                    mActionListener.onAction(SEND_TOAST_HTTP_STATUS_NONETWORK, Integer.valueOf(msg.what), "无网络");
                }
            }
        }
    };

    /**
     * Created once per instance in the constructor. The code shown only uses WebServerOperation's
     * static getEquipmentInfo, in authSdk.
     */
    public WebServerOperation webServerOperation;

    public AudioServers(Context context) {
        // Keeps the application context rather than the caller's context, since the instance
        // outlives any single screen.
        this.context = context.getApplicationContext();
        webServerOperation = new WebServerOperation();
    }

    /**
     * Lazily creates the single instance under the class lock. The context argument only matters
     * on the first call; later calls return the existing object and ignore it.
     */
    public static synchronized AudioServers getInstance(Context context) {
        if (audioServers == null) {
            audioServers = new AudioServers(context);
        }
        return audioServers;
    }

    /**
     * 设置 webinar_token
     */
    public String webinar_token = "";

    /**
     * An empty token means a normal meeting. A non-empty token makes both join paths attach it to
     * the options and also hand a formatted web URL to the SDK.
     */
    public void setWebinar_token(String webinar_token) {
        this.webinar_token = webinar_token;
    }

    /**
     * 加入会议时是否不连接音频
     */
    public boolean meetingSettingConnectAudio = false;
    /**
     * 加入会议时是否关闭摄像头
     */
    public boolean meetingSettingCloseCamera = false;
    /**
     * 会议或直播，是否隐藏头顶按钮
     */
    public boolean disableTopBar;
    /**
     * 会议或直播，是否隐藏底部按钮
     */
    public boolean disableBottomBar;
    /**
     * 是否隐藏并禁止结束会议的按钮
     */
    public boolean endButtonStatus = false;
    /**
     * 是否禁用注释
     */
    public boolean disableViewerAnnotation;
    /**
     * 是否开启悬浮显示
     */
    public boolean enableMinimizeMeeting = true;

    /**
     * 会议或直播，是否禁用驾驶模式
     */
    public boolean disableDriverMode;
    /**
     * 是否禁止认证失败提示
     */
    public boolean disableAuthFailedPrompt;

    /**
     * 是否禁用拨入
     */
    public boolean disableCallIn;

    /**
     * 是否禁用拨出
     */
    public boolean disableCallOut;

    /**
     * webinar会议中是否不弹出注册框（默认：false）
     */
    public boolean no_webinar_register_dialog = false;


    /**
     * webinar会议中的开会者邮箱
     */
    public String webinarEmail;
    /**
     * webinar会议中的开会者名字
     */
    public String webinarName;

    /**
     * 是否显示正在连接界面
     */
    public boolean shouldShowConnectingUI;
    /**
     * 自定义错误恢复的回调监听
     */
    public BizConfMeetingErrorListener bizConfMeetingErrorListener;
    /**
     * Last error code stored by setBizConfMeetingErrorCode, read back through
     * getBizConfMeetingErrorCode.
     */
    public int bizConfMeetingErrorCode;
    /**
     * When true, the join and start paths set no_meeting_error_message, so the SDK's own error
     * prompt is suppressed in favour of the custom listener.
     */
    public boolean isCustomBizConfMeetingError = false;
    /**
     * 自定义会议终止的回调监听
     */
    public BizConfMeetingEndReasonListener bizConfMeetingEndReasonListener;
    /**
     * When true, no_meeting_end_message is set in the options, hiding the SDK's end-of-meeting
     * prompt.
     */
    public boolean isCustomBizConfMeetingEndReason = false;
    /**
     * Stays null until setBizConfMeetingEndReasonCode runs, so the getter can return null.
     */
    public Long bizConfMeetingEndReasonCode = null;
    /**
     * 直播推流中间件，设置直播
     */
    public BizInMeetingLiveStreamListener mBizInMeetingLiveStreamListener;
    /**
     * 隐藏会议title
     */
    public boolean disableMeetingTitle;
    /**
     * Stored by setDirectShareService and passed back to the app listener with each direct share
     * status update.
     */
    public String meetingIDOrPairingCode;
    /**
     * 投屏的中间件，设置投屏
     */
    public BizConfIDirectShareServiceHelperEvent bizConfIDirectShareServiceHelperEvent;
    /**
     * 会中服务中间件，包括聊天等功能
     */
    public BizConfInMeetingServiceListener mBizConfInMeetingServiceListener;
    /**
     * 邀请会议室中间件
     */
    public BizConfInviteRoomSystemListener bizConfInviteRoomSystemListener;
    /**
     * 设置登录监听
     */
    public BizConfLoginWithUseridAndSiteListener mBizConfLoginWithUseridAndSiteListener;

    /**
     * Receives the blocking room statuses 201 and 705 from concurrentMeetingTime. If it is unset,
     * those statuses end the flow with no report.
     */
    public BizConfMeetingInfoListener mBizConfMeetingInfoListener;
    /**
     * 结束会议中间件
     */
    public BizConfEndClickListener bizConfEndClickListener;

    /**
     * Target for the user join and leave events. addBizInMeetingServiceListener sets it before
     * registering this object with the in-meeting service, so the forwarding loops have a
     * receiver.
     */
    public BizInMeetingServiceListener mBizInMeetingServiceListener;
    /**
     * 会议服务中间件
     */
    public BizConfMeetingServiceListener bizConfMeetingServiceListener;

    /**
     * 会议结束中间件
     */
    public BizMeetingFinishedListener mBizMeetingServiceListener;
    /**
     * 是否显示直播
     */
    public boolean isShowStream = false;
    /**
     * Initialised to null. No code shown creates or shows this dialog.
     */
    public MyProgressDialog myProgressDialog = null;

    private void dismissDialog() {
    }

    /**
     * 设置 “参会者进入静音状态”.
     */
    public void setMuteOnEntry(boolean mute) {
        // Reaches the audio controller through the in-meeting service, so it acts on the current
        // meeting rather than on a stored setting.
        final InMeetingAudioController inMeetingAudioController = ZoomSDK.getInstance().getInMeetingService().getInMeetingAudioController();
        inMeetingAudioController.setMuteOnEntry(mute);
        MobileRTCSDKError kSDKERR_SUCCESS = MobileRTCSDKError.SDKERR_SUCCESS;
    }


    /**
     * 隐藏关闭字幕
     */
    public void setDIsableCaptionHiddle(boolean bl) {
        // Unlike the plain field setters further down, these setting methods write straight into
        // the SDK's MeetingSettingsHelper instead of keeping a value on this object.
        ZoomSDK.getInstance().getMeetingSettingsHelper().setClosedCaptionHidden(bl);
    }


    /**
     * 设置大屏共享视频场景
     */
    public void setDIsableVideoShare(boolean flag) {
        // Checks the SDK instance before using its settings helper. Some sibling setters here skip
        // this check.
        if (ZoomSDK.getInstance() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setLargeShareVideoSceneEnabled(flag);
        }
    }

    /**
     * 是否隐藏主持人的离开会议按钮
     */
    public void setDIsableHostLeaveMeeting(boolean hiddenLeaveBtn) {
        // Forwards the flag to the SDK setting that controls the leave button for the host.
        // Nothing is stored locally.
        ZoomSDK.getInstance().getMeetingSettingsHelper().setNoLeaveMeetingButtonForHostEnabled(hiddenLeaveBtn);
    }


    /**
     * 是否隐藏会议进入退出提示信息
     */
    public void setDIsableHintMeeage(boolean status) {
        if (ZoomSDK.getInstance() != null) {
            // The flag goes straight to the SDK, so it applies to whatever meeting UI the SDK
            // shows next.
            ZoomSDK.getInstance().getMeetingSettingsHelper().setNoUserJoinOrLeaveTipEnabled(status);
        }
    }

    /**
     * 是否禁止H323拨出
     */
    public void setDIsableH323Callout(boolean flag) {
        if (ZoomSDK.getInstance() != null) {
            // Pushes the H.323 call-out flag to the SDK settings helper when an SDK instance
            // exists.
            ZoomSDK.getInstance().getMeetingSettingsHelper().setNoInviteH323RoomCallOutEnabled(flag);
        }
    }

    /**
     * 是否禁止H323接入
     */
    public void setDIsableH323Callin(boolean flag) {
        if (ZoomSDK.getInstance() != null) {
            // Same pattern as the call-out setter, for H.323 call-in.
            ZoomSDK.getInstance().getMeetingSettingsHelper().setNoInviteH323RoomCallInEnabled(flag);
        }
    }


    /**
     * webinar会议中是否不弹出注册框
     */
    public boolean isNo_webinar_register_dialog() {
        // Read back through this getter and copied into the no_webinar_register_dialog option by
        // both join paths.
        return no_webinar_register_dialog;
    }

    public void setNo_webinar_register_dialog(boolean no_webinar_register_dialog) {
        // Must be set before a join call, because the join options copy the field when they are
        // built.
        this.no_webinar_register_dialog = no_webinar_register_dialog;
    }

    /**
     * 设置 会议窗口悬浮
     */
    public void setMiniWindows(final Activity mActivity) {
        // Installs the delegate only on an initialized SDK that is not using a customized meeting
        // UI, since the delegate hooks the SDK's built-in UI.
        if (ZoomSDK.getInstance() != null && ZoomSDK.getInstance().isInitialized()) {
            ZoomSDK zoomSDK = ZoomSDK.getInstance();
            if (!zoomSDK.getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
                ZoomUIService uiService = ZoomSDK.getInstance().getZoomUIService();
                // Replaces any delegate already set on the UI service with this one, which
                // captures mActivity for later relaunch.
                uiService.setZoomUIDelegate(new ZoomUIDelegate() {
                    @Override
                    public boolean onClickInviteButton(Context context, List<MeetingInviteMenuItem> list) {
                        // Returns false for every invite button click and leaves the item list
                        // untouched.
                        return false;
                    }


                    @Override
                    public void afterMeetingMinimized(Activity activity) {
                        // On minimize, starts the caller's Activity class with REORDER_TO_FRONT,
                        // so an existing instance of that screen is brought forward instead of a
                        // new one being stacked.
                        Intent intent = new Intent(activity, mActivity.getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 验证SDK
     */
    public void authSdk(final String channel, final String randKey) {
        // Connectivity is checked first. Offline, the method posts the no-network message and
        // shows a toast instead of calling the backend.
        boolean isNetworkConnect = NetworkConnectedUtils.isNetworkConnected(context);
        if (isNetworkConnect) {
            try {
                // Loads config.properties into PropertiesTools. concurrentMeetingTime later reads
                // its video_api base URL from it, so this happens even when initialization is then
                // skipped.
                PropertiesTools.getPropertiesIns(context, "config.properties");
                String appversion = SystemUtils.getVerName(context);
                // The auth key is the MD5 digest of channel and randKey joined by a bar. For
                // example, channel c1 and key k9 are hashed as "c1|k9".
                String ckeyStr = channel + "|" + randKey;
                String ckeyStrMD5 = MD5Tool.getMD5Digest(ckeyStr);
                // If the SDK is already initialized, the method returns without a backend request,
                // and channelId, key and authId keep their earlier values.
                if (ZoomSDK.getInstance().isInitialized()) {
                    return;
                }
                // The request runs on the IO scheduler and its result is delivered on the main
                // thread, so SDK initialization in rxjavaMainThreadAuth happens on the main
                // thread.
                APITools.INSTANCE.getApiService(context).auth(
                        channel, ckeyStrMD5, appversion, WebServerOperation.getEquipmentInfo(context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<GsonBeanAuthResult>() {
                            @Override
                            public void accept(GsonBeanAuthResult result) throws Exception {
                                Log.i("authRxjava", "new Consumer<GsonBeanAuthResult> 线程=" + Thread.currentThread().getName());
                                // Hands the parsed response, with the original channel and key, to
                                // the main-thread handler, which decides between initialization
                                // and error codes.
                                rxjavaMainThreadAuth(result, channel, randKey);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.i("authRxjava", "new Consumer<Throwable>() throwable=" + throwable.toString());
                                if (mActionListener != null) {
                                    // Any request or parsing failure reaches the app as action
                                    // code 10002, with value 0 and the throwable text.
                                    mActionListener.onAction(10002, 0L, throwable.toString());
                                }
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                Log.i("authRxjava", "new Action() auth完成");
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while building the request are only printed. The
                // ActionListener is not told in this case.
                e.printStackTrace();
            }
        } else {
            Message mesg = new Message();
            mesg.what = SEND_TOAST_HTTP_STATUS_NONETWORK;
            // Delivered through mHandler, which turns it into the 10003 callback on the handler's
            // thread.
            mHandler.sendMessage(mesg);
            ToastUtils.show(context, "network not connnect");
        }
    }

    /**
     * Status 100 initializes the SDK with the key, secret and JWT from the response. Status 101 is
     * reported as action 2, status 109 as action 4, and any other status as 10001, each carrying
     * the server status and message.
     */
    private void rxjavaMainThreadAuth(@NonNull GsonBeanAuthResult result, String channel, String randKey) {
        if (result != null && result.getStatus() == 100) {
            GsonBeanAuthResult.DataBean data = result.getData();
            //  自动登录的用户 Id
            authId = data.getAuthId();
            channelId = channel;
            key = randKey;
            ZoomSDK instance = ZoomSDK.getInstance();
            ZoomSDKInitParams initParams = new ZoomSDKInitParams();
            initParams.appKey = data.getKey();
            initParams.appSecret = data.getSecret();
            // Turns on SDK logging with a log size of 50 and dump generation, as passed to the SDK
            // init parameters.
            initParams.enableLog = true;
            initParams.enableGenerateDump = true;
            initParams.logSize = 50;
            initParams.jwtToken = data.getToken();
            initParams.domain = "meeting.example";
            // Selects stack memory mode for raw video data buffers.
            initParams.videoRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack;

            // Registers this object as the initialize listener. The result arrives later in
            // onZoomSDKInitializeResult, which also registers the meeting service listener.
            instance.initialize(context, this, initParams);
            // Set right after the initialize call returns, before the asynchronous init result is
            // known, so it reflects the backend auth, not SDK init success.
            BizVideoService.isAutoSuccessed = true;
        } else {
            // The failure flag is set before the listener check, so it is updated even when no
            // ActionListener is registered.
            BizVideoService.isAutoSuccessed = false;
            if (mActionListener != null) {
                if (result.getStatus() == 101) {
                    mActionListener.onAction(2, result.getStatus(), result.getMessage());
                } else if (result.getStatus() == 109) {
                    mActionListener.onAction(4, result.getStatus(), result.getMessage());
                } else {
                    //其他错误
                    mActionListener.onAction(10001, result.getStatus(), result.getMessage());
                }
            }
        }
    }

    /**
     * 查询会议室状态后进入会议
     */
    private void concurrentMeetingTime(final String meetingNo, final String meetingType, final String userId, final String displayName, final String zoomToken, final String participantId, final String zoomAccessToken, final String uId, final String password) {
        // ①Retrofit实例化
        Retrofit.Builder builder = new Retrofit.Builder();
        // One millisecond timestamp is used both inside the signature and as a request parameter,
        // so the server can rebuild the same hash of meetingNo, key and time.
        long unixtimes = System.currentTimeMillis();
        try {
            Log.i("concurrentMeetingTime参数", "meetingNo=" + meetingNo);
            // A fresh Retrofit client is built on every call from the video_api property. It
            // relies on authSdk having loaded config.properties.
            builder.baseUrl(PropertiesTools.getStringValue("video_api"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(APIService.class)
                    .checkConfTimeForSdk(meetingNo, MD5Tool.getMD5(meetingNo + "|" + "YOUR_VIRTUALUSER_AUTH_KEY" + "|" + unixtimes), unixtimes)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MeetingStatusEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MeetingStatusEntity meetingStatusEntity) {
                            // A null body ends the flow silently, without entering the meeting and
                            // without a callback.
                            if (meetingStatusEntity == null) {
                                return;
                            }
                            Log.i("concurrentMeetingTime", meetingStatusEntity.getStatus() + ":" + meetingStatusEntity.getMessage());
                            // Account type 1 disables claiming host with a host key, and any other
                            // type enables it. This runs before the status branch, so it is
                            // applied even when entry is then refused.
                            if(meetingStatusEntity.getAccountType()== 1 ){
                              BizVideoService.getInstance(context).setClaimHostWithHostKeyActionEnabled(false);
                            }else{
                                BizVideoService.getInstance(context).setClaimHostWithHostKeyActionEnabled(true);
                            }
                            // Only statuses 201 and 705 block entry. Statuses 100, 102, 109 and
                            // any other value all go on to gotoMeeting with the parameters
                            // captured at call time.
                            if (meetingStatusEntity.getStatus() == 100) {
                                //可以进行会议
                                gotoMeeting(context, meetingType, userId, displayName, zoomToken, meetingNo, participantId, zoomAccessToken, uId, password);
                            } else if (meetingStatusEntity.getStatus() == 102 || meetingStatusEntity.getStatus() == 109) {
                                gotoMeeting(context, meetingType, userId, displayName, zoomToken, meetingNo, participantId, zoomAccessToken, uId, password);
                                dismissDialog();
                            } else if (meetingStatusEntity.getStatus() == 201) {
                                //无法进入
                                if(context!=null && mBizConfMeetingInfoListener!=null) {
                                    // The expired-meeting text comes from a string resource. It is
                                    // reported only when both the context and the info listener
                                    // are present.
                                    mBizConfMeetingInfoListener.meetingInformation(201, context.getResources().getString(R.string.meeting_is_expired));
                                }
                                dismissDialog();
                            }else if(meetingStatusEntity.getStatus()==705) {
                                if(context!=null && mBizConfMeetingInfoListener!=null) {
                                    // Status 705 is reported as late, with its own resource
                                    // string, and the meeting is not entered.
                                    mBizConfMeetingInfoListener.meetingInformation(705, context.getResources().getString(R.string.meeting_is_late));
                                }
                                dismissDialog();
                            }
                            else {
                                gotoMeeting(context, meetingType, userId, displayName, zoomToken, meetingNo, participantId, zoomAccessToken, uId, password);
                                dismissDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(mTag, "接口getConfInfoBymeetingNumber onError e=" + e.toString());
                            // A failed status request does not block the user: the error is logged
                            // and the meeting is entered anyway.
                            gotoMeeting(context, meetingType, userId, displayName, zoomToken, meetingNo, participantId, zoomAccessToken, uId, password);
                            dismissDialog();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 会议结束中间件
     */
    public void addBizConfEndButtonClickListener(BizConfEndClickListener listener) {
        bizConfEndClickListener = listener;
    }

    /**
     * SDK已初始化时，先查询会议室状态，再进入会议
     */
    public void getConfInfoBymeetingNumber(final Context context, final String meetingNo, final String reserved, final String meetingType, final String userId, final String displayName, final String zoomToken, final String participantId, final String zoomAccessToken, final String uId, final String password) {
        // Entry requires an initialized SDK. Otherwise a long toast explains that auth failed,
        // unless disableAuthFailedPrompt is set, and nothing else happens.
        if (ZoomSDK.getInstance().isInitialized()) {
            concurrentMeetingTime(meetingNo, meetingType, userId, displayName, zoomToken, participantId, zoomAccessToken, uId, password);
        } else {
            if (!disableAuthFailedPrompt) {
                String string = context.getResources().getString(R.string.auth_fail_cantjoin);
                Toast.makeText(context, string, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 按会议类型进入会议
     */
    private void gotoMeeting(Context context, String meetingType, String userId, String displayName, String zoomToken, String meetingNo, String participantId, String zoomAccessToken, String uId, String password) {
        // Picks the entry path by comparing meetingType with the four type fields. A type that
        // matches none of them does nothing.
        if (meetingType.equals(STARTMEETING)) {
            startMeetingCheck(context, userId, displayName, zoomToken, meetingNo, participantId, zoomAccessToken);
        } else if (meetingType.equals(STARTMEETINGWATERMARK)) {
            startMeetingWaterMarkCheck(context, displayName, meetingNo, participantId);
        } else if (meetingType.equals(JOINMEETING)) {
            joinMeetingCheck(context, displayName, meetingNo, uId, participantId);
        } else if (meetingType.equals(JOINMEETINGPWD)) {
            JoinMeetingPwdCheck(context, displayName, meetingNo, password, uId, participantId);
        }
    }

    /**
     * 关闭invite选项：
     *
     * @param flag true：隐藏；
     */
    public void setNo_invite(boolean flag) {
        // Only stored. It takes effect the next time a start or join path copies it into
        // no_invite.
        no_invite = flag;
    }

    /**
     * 获取 invite选项
     *
     * @return 是否隐藏invite
     */
    public boolean isNo_invite() {
        return no_invite;
    }

    /**
     * 获取 invite选项
     */
    public int getInviteOptions_DATA() {
        // Returns the value most recently set, 0 by default.
        return InviteOptions_DATA;
    }

    /**
     * 设置会议中的invite选项
     */
    public void setInviteOptions_DATA(int options) {
        // Stored as is and passed into invite_options. The meaning of its bits is defined by the
        // SDK.
        InviteOptions_DATA = options;
    }


    /**
     * 是否隐藏会议title
     */
    public boolean isDisableMeetingTitle() {
        // This flag is not copied into the start or join options built in this class.
        return disableMeetingTitle;
    }

    /**
     * 设置 隐藏会议title
     */
    public void setDisableMeetingTitle(boolean disable) {
        disableMeetingTitle = disable;
    }

    /**
     * 设置 会议视图选项
     */
    public void setMeetingViewOptions(int flag) {
        // Read when options are built, so it must be set before startMeeting or joinMeeting to
        // affect that meeting.
        meetingViewOptions = flag;
    }


    /**
     * 获取 会议视图选项
     */
    public int getMeetingViewOptions() {
        return meetingViewOptions;
    }

    //SDK版本号
    public String getVersion() {
        // Asks the SDK for its version using the stored application context.
        return ZoomSDK.getInstance().getVersion(context);
    }

    /**
     * 设置 隐藏头顶
     */
    public void setDisableTopBar(boolean disableTopBar) {
        // Copied into no_titlebar by every start and join path.
        this.disableTopBar = disableTopBar;
    }

    /**
     * 设置 启用小窗口悬浮
     */
    public void setEnableMinimizeMeeting(boolean enableMinimizeMeeting) {
        // Only stored and returned by isEnableMinimizeMeeting. It defaults to true.
        this.enableMinimizeMeeting = enableMinimizeMeeting;
    }

    /**
     * 获取是否开启悬浮
     */
    public boolean isEnableMinimizeMeeting() {
        return enableMinimizeMeeting;
    }

    /**
     * 是否需要隐藏底部
     */
    public boolean isDisableBottomBar() {
        return disableBottomBar;
    }

    /**
     * 设置 隐藏底部
     */
    public void setDisableBottomBar(boolean disableBottomBar) {
        // Copied into no_bottom_toolbar when options are built.
        this.disableBottomBar = disableBottomBar;
    }

    /**
     * 设置 是否隐藏并禁止结束会议的按钮
     *
     * @param flag： true：无法结束；false：可以结束
     */
    public void setEndButtonStatus(boolean flag) {
        // Only stored and read back by isEndButtonStatus. The option building here does not use
        // it.
        endButtonStatus = flag;
    }

    /**
     * 是否禁止结束会议按钮
     */
    public boolean isEndButtonStatus() {
        return endButtonStatus;
    }

    /**
     * 设置 禁止驾驶模式
     *
     * @param disableDriverMode true 禁止驾驶模式
     */
    public void setDisableDriverMode(boolean disableDriverMode) {
        // Copied into no_driving_mode for both start and join.
        this.disableDriverMode = disableDriverMode;
    }

    /**
     * 是否禁止认证失败的提示框
     *
     * @return true: 禁止提示框； false: 可以提示框。
     */
    public boolean isDisableAuthFailedPrompt() {
        return disableAuthFailedPrompt;
    }

    /**
     * 禁止认证失败的提示框
     *
     * @param disableAuthFailedPrompt true: 禁止提示框； false: 可以提示框。
     */
    public void setDisableAuthFailedPrompt(boolean disableAuthFailedPrompt) {
        // Checked by getConfInfoBymeetingNumber to decide whether to toast when the SDK is not
        // initialized.
        this.disableAuthFailedPrompt = disableAuthFailedPrompt;
    }

    /**
     * 设置 禁止拨入
     *
     * @param disableCallIn 是否禁止拨入
     */
    public void setDisableCallIn(boolean disableCallIn) {
        // Copied into no_dial_in_via_phone.
        this.disableCallIn = disableCallIn;
    }

    /**
     * 设置 禁止拨出
     *
     * @param disableCallOut 是否禁止拨出
     */
    public void setDisableCallOut(boolean disableCallOut) {
        // Copied into no_dial_out_to_phone.
        this.disableCallOut = disableCallOut;
    }

    /**
     * 获取是否禁用注释。
     */
    public boolean isDisableViewerAnnotation() {
        return disableViewerAnnotation;
    }

    /**
     * 设置是否禁用注释。
     *
     * @param disableViewerAnnotation true：禁用注释。
     */
    public void setDisableViewerAnnotation(boolean disableViewerAnnotation) {
        // Only stored. It is read through isDisableViewerAnnotation and is not placed in options
        // here.
        this.disableViewerAnnotation = disableViewerAnnotation;
    }


    /**
     * 设置加入会议时是否不连接音频
     *
     * @param isAudioConnect true：不连接音频
     */
    public void setMeetingSettingConnectAudio(boolean isAudioConnect) {
        // Assigned to no_audio in every options object, so true means joining or starting without
        // audio, despite the field name.
        this.meetingSettingConnectAudio = isAudioConnect;
    }


    /**
     * 设置加入会议时是否关闭摄像头
     *
     * @param isMeetingSettingCloseCamera true：不开摄像头; false：开启摄像头
     */
    public void setMeetingSettingCloseCamera(boolean isMeetingSettingCloseCamera) {
        // Copied into no_video by the two join paths only. The two start paths do not set
        // no_video.
        this.meetingSettingCloseCamera = isMeetingSettingCloseCamera;
    }

    public String getWebinarEmail() {
        return webinarEmail;
    }

    public void setWebinarEmail(String webinarEmail) {
        // Only stored. Neither join path reads the webinar email or name.
        this.webinarEmail = webinarEmail;
    }

    public String getWebinarName() {
        return webinarName;
    }

    public void setWebinarName(String webinarName) {
        this.webinarName = webinarName;
    }


    /**
     * 离开当前会议
     *
     * @param flag
     */
    public void leaveCurrentMeeting(boolean flag) {
        if (ZoomSDK.getInstance() != null) {
            MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
            // Passes the flag through to the SDK's leaveCurrentMeeting for the meeting in
            // progress.
            meetingService.leaveCurrentMeeting(flag);
        }
    }

    /**
     * 设置提示文本
     */
    public void setPromptText(String str) {
        // Delegates storage to SharedPreferencesTools with the application context. No copy is
        // kept on this object.
        SharedPreferencesTools.INSTANCE.putSeting(context, str);
    }


    /**
     * 获取提示文本
     */
    public String getPromptText() {
        return SharedPreferencesTools.INSTANCE.getString(context);
    }

    /**
     * 是否禁止提示时间
     */
    public boolean isDisablePromptTime() {
        // Reads through the same helper, so this value is independent of the singleton's fields.
        return SharedPreferencesTools.INSTANCE.getBoolean(context);
    }

    /**
     * 设置是否禁止提示时间
     *
     * @param flag
     */
    public void setDisablePromptTime(boolean flag) {
        SharedPreferencesTools.INSTANCE.putBoolean(context, flag);
    }

    // =========================================================会中服务，开始

    /**
     * 设置 会中服务中间件
     */
    public void addBizConfInMeetingServiceListener(BizConfInMeetingServiceListener listener) {
        // Used only by addChatInfo. The SDK's own chat callback below does not forward to it.
        mBizConfInMeetingServiceListener = listener;
    }

    @Override
    public void onMeetingUserJoin(List<Long> list) {
        // Forwards each joined user id one call at a time, in list order.
        for (Long userId : list) {
            Log.i("Audioservice", "onMeetingUserJoin = " + String.valueOf(userId));
            mBizInMeetingServiceListener.getMeetingUserJoin(userId);
        }
    }

    @Override
    public void onMeetingUserLeave(List<Long> list) {
        // Same per-id forwarding for users who left, to the in-meeting service listener.
        for (Long userId : list) {
            Log.i("Audioservice", "onMeetingUserLeave = " + String.valueOf(userId));
            mBizInMeetingServiceListener.getMeetingUserLeave(userId);
        }
    }

    /**
     * This empty handler and the other empty overrides here only satisfy InMeetingServiceListener.
     * Their events are not passed on to any app listener.
     */
    @Override
    public void onMeetingUserUpdated(long l) {

    }

    @Override
    public void onMeetingHostChanged(long userId) {
        // Host changes are only logged, not forwarded.
        Log.i("AudioService", "onMeetingHostChanged userId=" + userId);
    }

    @Override
    public void onMeetingCoHostChanged(long l) {

    }

    /**
     * 聊天内容
     *
     * @param inMeetingChatMessage
     */
    public void addChatInfo(@Nullable InMeetingChatController inMeetingChatController, @Nullable InMeetingChatMessage inMeetingChatMessage) {
        // Forwards only when a controller is given and a chat listener is set. The message is
        // passed through as received, even if it is null.
        if (inMeetingChatController != null) {
            if (mBizConfInMeetingServiceListener != null) {
                mBizConfInMeetingServiceListener.onChatMessageReceived(inMeetingChatMessage);
            }
        }
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
        // The SDK chat callback only logs the message. Delivery to the app goes through
        // addChatInfo.
        Log.i("AudioService", "mobileRTCLiveStreamStatus=" + inMeetingChatMessage);
    }

    @Override
    public void onUserNetworkQualityChanged(long l) {

    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {

    }

    @Override
    public void onHostAskUnMute(long l) {

    }

    @Override
    public void onHostAskStartVideo(long l) {

    }

    @Override
    public void onUserAudioStatusChanged(long l, InMeetingServiceListener.AudioStatus audioStatus) {

    }

    @Override
    public void onUserAudioStatusChanged(long l) {

    }

    @Override
    public void onUserVideoStatusChanged(long l, InMeetingServiceListener.VideoStatus videoStatus) {

    }

    @Override
    public void onUserVideoStatusChanged(long l) {

    }

    @Override
    public void onUserAudioTypeChanged(long l) {

    }

    @Override
    public void onMyAudioSourceTypeChanged(int i) {

    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long l, boolean b) {

    }

    @Override
    public void onMeetingActiveVideo(long l) {

    }

    @Override
    public void onSpotlightVideoChanged(boolean b) {

    }

    @Override
    public void onWebinarNeedRegister() {

    }

    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onRecordingStatus(InMeetingServiceListener.RecordingStatus recordingStatus) {

    }

    @Override
    public void onSinkAttendeeChatPriviledgeChanged(int i) {

    }

    @Override
    public void onSinkAllowAttendeeChatNotification(int i) {

    }

    @Override
    public void onFreeMeetingReminder(boolean b, boolean b1, boolean b2) {

    }

    @Override
    public void onFreeMeetingNeedToUpgrade(FreeMeetingNeedUpgradeType freeMeetingNeedUpgradeType, String s) {

    }

    @Override
    public void onFreeMeetingUpgradeToProMeeting() {

    }

    @Override
    public void onFreeMeetingUpgradeToGiftFreeTrialStart() {

    }

    @Override
    public void onFreeMeetingUpgradeToGiftFreeTrialStop() {

    }

    @Override
    public void onClosedCaptionReceived(String s) {

    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] bytes) {

    }

    @Override
    public void onUserNameChanged(long l, String s) {

    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean b, boolean b1, InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onActiveVideoUserChanged(long userId) {

    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long l) {

    }
    // =========================================================会中服务，结束


    /**
     * 带密码加入会议
     */
    public void joinMeeting(Context context, String displayName, String meetingNo, String password, String uId, String participantId) {
        // Joining with a password also goes through the room-status check. Fields this path does
        // not use are passed as empty strings and the type is JOINMEETINGPWD.
        getConfInfoBymeetingNumber(context, meetingNo, "", JOINMEETINGPWD, "", displayName, "", participantId, "", uId, password);
    }

    private void JoinMeetingPwdCheck(Context context, String displayName, String meetingNo, String password, String uId, String participantId) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // Without SDK initialization, reports action 1003 and stops when an ActionListener is set.
        if (!zoomSDK.isInitialized()) {
            // 错误处理
            if (mActionListener != null) {
                if (mActionListener != null) {
                    mActionListener.onAction(1003, 0L, "SDK未初始化");
                }
                return;
            }
        }
        // A meeting number that is empty after trimming ends the call without any callback.
        if (TextUtils.isEmpty(meetingNo.trim())) {
            return;
        }

        // A non-empty display name is handed to BizVideoService before joining. An empty name
        // skips this step.
        if (!TextUtils.isEmpty(displayName)) {
            // 设置用户名字
            BizVideoService.getInstance(context).setChangeNameData(context, displayName);
        }

        MeetingService meetingService = zoomSDK.getMeetingService();
        JoinMeetingOptions ops = new JoinMeetingOptions();

        // Options are filled from the configuration fields as they are at this moment, so later
        // changes do not affect a join already issued.
        ops.invite_options = InviteOptions_DATA;
        ops.participant_id = participantId;
        ops.no_audio = meetingSettingConnectAudio;
        ops.no_video = meetingSettingCloseCamera;
        ops.no_titlebar = disableTopBar;
        ops.no_bottom_toolbar = disableBottomBar;
        ops.no_invite = no_invite;
        ops.no_driving_mode = disableDriverMode;
        ops.no_dial_in_via_phone = disableCallIn;
        ops.no_dial_out_to_phone = disableCallOut;
        // The custom end and error flags hide the SDK's own prompts so the custom listeners can
        // handle them.
        ops.no_meeting_end_message = isCustomBizConfMeetingEndReason;
        ops.no_meeting_error_message = isCustomBizConfMeetingError;
        ops.meeting_views_options = meetingViewOptions;
        // A non-empty webinar token goes into the options and also into a web URL passed to
        // handZoomWebUrl. For example, meeting 123 with token abc fills the path w/123?tk=abc.
        if (!webinar_token.equals("")) {
            String wwwzoomUrl = "https://meeting.example/w/%s?tk=%s";
            ops.webinar_token = webinar_token;
            wwwzoomUrl = String.format(wwwzoomUrl, meetingNo, webinar_token);
            meetingService.handZoomWebUrl(wwwzoomUrl);
        }
        ops.no_webinar_register_dialog = no_webinar_register_dialog;

        // 会议自定义标题
        ops.custom_meeting_id = context.getResources().getString(R.string.inmeeting_changezoomtoptext);
        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = displayName;
        params.meetingNo = meetingNo;
        params.password = password;
        // Uses the password given by the caller through the JOINMEETINGPWD route. The return code
        // is not checked here.
        meetingService.joinMeetingWithParams(context, params, ops);
    }

    /**
     * 是否设置直播
     *
     * @param flag
     */
    public void setShowStream(boolean flag) {
        // Only stored and read back by isShowStream. It does not start or stop streaming.
        isShowStream = flag;
    }

    public boolean isShowStream() {
        return isShowStream;
    }

    /**
     * Starts a meeting without SDK login, using the user id and token. It is reached from
     * gotoMeeting for STARTMEETING.
     */
    private void startMeetingCheck(Context context, String userId, String displayName, String zoomToken, String meetingNo, String participantId, String zoomAccessToken) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // When uninitialized, reports 1003 and returns if an ActionListener is present.
        if (!zoomSDK.isInitialized()) {
            //sdk未初始化
            if (mActionListener != null) {
                mActionListener.onAction(1003, 0L, "SDK未初始化");
                return;
            }
        }
        if (TextUtils.isEmpty(meetingNo.trim())) {
            // 启动会议时，未输入会议ID
            Log.e(mTag, "meetingNo error");
            return;
        }

        if (!TextUtils.isEmpty(displayName)) {
            // 设置用户名字
            BizVideoService.getInstance(context).setChangeNameData(context, displayName);
        }

        MeetingService meetingService = zoomSDK.getMeetingService();
        // A null meeting service ends the start silently.
        if (meetingService == null) {
            return;
        }

        // Built from the same fields as the join options, but no_video and the webinar settings
        // are not set on this path.
        StartMeetingOptions opts = new StartMeetingOptions();
        opts.participant_id = participantId;
        opts.invite_options = InviteOptions_DATA;
        opts.no_audio = meetingSettingConnectAudio;
        opts.no_titlebar = disableTopBar;
        opts.no_bottom_toolbar = disableBottomBar;
        opts.no_invite = no_invite;
        opts.no_driving_mode = disableDriverMode;
        opts.no_dial_in_via_phone = disableCallIn;
        opts.no_dial_out_to_phone = disableCallOut;
        opts.meeting_views_options = meetingViewOptions;
        opts.no_meeting_end_message = isCustomBizConfMeetingEndReason;
        opts.no_meeting_error_message = isCustomBizConfMeetingError;

        // 会议自定义标题
        opts.custom_meeting_id = context.getResources().getString(R.string.inmeeting_changezoomtoptext);
        StartMeetingParamsWithoutLogin params = new StartMeetingParamsWithoutLogin();
        params.userId = userId;
        // The user type is fixed at 1 for every start made through this method.
        params.userType = 1;
        params.displayName = displayName;
        params.meetingNo = meetingNo;
        // 优先使用 zoomAccessToken
        if (!TextUtils.isEmpty(zoomAccessToken)) {
            params.zoomAccessToken = zoomAccessToken;
        } else {
            params.zoomAccessToken = zoomToken;
        }
        meetingService.startMeetingWithParams(context, params, opts);
    }

    /**
     * These keys are used both as arguments by the public entry methods and for comparison in
     * gotoMeeting, so routing relies on both reading the same instance fields.
     */
    public String STARTMEETING = "startMeeting";
    public String STARTMEETINGWATERMARK = "startMeetingWatermark";
    public String JOINMEETING = "joinMeeting";
    public String JOINMEETINGPWD = "joinMeetingPwd";

    /**
     * 开始会议
     *
     * @param userId
     * @param displayName
     * @param zoomToken
     * @param meetingNo
     * @param participantId
     * @param zoomAccessToken
     */
    public void startMeeting(final Context context, final String userId, final String displayName, final String zoomToken, final String meetingNo, final String participantId, final String zoomAccessToken) {
        //先去查询会议室状态
        getConfInfoBymeetingNumber(context, meetingNo, "", STARTMEETING, userId, displayName, zoomToken, participantId, zoomAccessToken, "", "");
    }

    /**
     * startMeetingWaterMark passes its uId in as meetingNo and its zoomToken in as participantId,
     * so here participantId holds that token value.
     */
    private void startMeetingWaterMarkCheck(Context context, String displayName, String meetingNo, String participantId) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            //sdk未初始化
            if (mActionListener != null) {
                mActionListener.onAction(1003, 0L, "SDK未初始化");
                return;
            }
        }


        if (TextUtils.isEmpty(meetingNo.trim())) {
            // 启动会议时，未输入会议ID
            Log.e(mTag, "meetingNo error");
            return;
        }

        // The display name is used only for BizVideoService. The start parameters below carry no
        // name.
        if (!TextUtils.isEmpty(displayName)) {
            // 设置用户名字
            BizVideoService.getInstance(context).setChangeNameData(context, displayName);
        }

        MeetingService meetingService = zoomSDK.getMeetingService();
        if (meetingService == null) {
            return;
        }

        StartMeetingOptions opts = new StartMeetingOptions();
        opts.participant_id = participantId;
        opts.invite_options = InviteOptions_DATA;
        opts.no_audio = meetingSettingConnectAudio;
        opts.no_titlebar = disableTopBar;
        opts.no_bottom_toolbar = disableBottomBar;
        opts.no_invite = no_invite;
        opts.no_driving_mode = disableDriverMode;
        opts.no_dial_in_via_phone = disableCallIn;
        opts.no_dial_out_to_phone = disableCallOut;
        opts.meeting_views_options = meetingViewOptions;
        opts.no_meeting_end_message = isCustomBizConfMeetingEndReason;
        opts.no_meeting_error_message = isCustomBizConfMeetingError;

        opts.custom_meeting_id = context.getResources().getString(R.string.inmeeting_changezoomtoptext);
        // Uses the normal-user parameter type with only the meeting number set, with no user id or
        // token as in startMeetingCheck.
        StartMeetingParams params = new StartMeetingParams4NormalUser();
        params.meetingNo = meetingNo;
        meetingService.startMeetingWithParams(context, params, opts);
    }

    /**
     * 直接启动会议
     */
    public void startMeetingWaterMark(Context context, final String displayName, final String uId, final String zoomToken) {
        //先去查询会议室状态
        getConfInfoBymeetingNumber(context, uId, "", STARTMEETINGWATERMARK, "", displayName, "", zoomToken, "", "", "");
    }

    /**
     * 加入会议操作
     */
    public void joinMeeting(Context context, String displayName, String uId, String zoomToken, String uuid) {
        //先去查询会议室状态
        getConfInfoBymeetingNumber(context, uId, "", JOINMEETING, "", displayName, "", uuid, "", zoomToken, "");
    }

    /**
     * The five-argument joinMeeting passes uId as meetingNo, uuid as participantId and zoomToken
     * in the uId slot. This method does not otherwise use the uId it receives.
     */
    private void joinMeetingCheck(Context context, String displayName, String meetingNo, String uId, String participantId) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            if (mActionListener != null) {
                mActionListener.onAction(1003, 0L, "SDK未初始化");
                return;
            }
        }
        if (TextUtils.isEmpty(meetingNo.trim())) {
            Log.e(mTag, "meetingNo error");
            return;
        }

        if (!TextUtils.isEmpty(displayName)) {
            // 设置用户名字
            BizVideoService.getInstance(context).setChangeNameData(context, displayName);
        }

        MeetingService meetingService = zoomSDK.getMeetingService();
        JoinMeetingOptions options = new JoinMeetingOptions();

        options.participant_id = participantId;
        options.invite_options = InviteOptions_DATA;
        options.no_audio = meetingSettingConnectAudio;
        options.no_bottom_toolbar = disableBottomBar;
        options.no_invite = no_invite;
        options.no_driving_mode = disableDriverMode;
        options.no_dial_in_via_phone = disableCallIn;
        options.no_dial_out_to_phone = disableCallOut;
        options.no_meeting_end_message = isCustomBizConfMeetingEndReason;
        options.no_meeting_error_message = isCustomBizConfMeetingError;
        // Join options add no_video from meetingSettingCloseCamera, which the start paths leave
        // unset.
        options.no_video = meetingSettingCloseCamera;
        options.no_titlebar = disableTopBar;

        options.meeting_views_options = meetingViewOptions;
        // Same webinar handling as the password join: a non-empty token sets the option and hands
        // the formatted web URL to the SDK before joining.
        if (!webinar_token.equals("")) {
            String wwwzoomUrl = "https://meeting.example/w/%s?tk=%s";
            options.webinar_token = webinar_token;
            wwwzoomUrl = String.format(wwwzoomUrl, meetingNo, webinar_token);
            meetingService.handZoomWebUrl(wwwzoomUrl);
        }
        options.no_webinar_register_dialog = no_webinar_register_dialog;

        // 加入会议时设置会议标题。
        options.custom_meeting_id = context.getResources().getString(R.string.inmeeting_changezoomtoptext);
        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = displayName;
        params.meetingNo = meetingNo;
        // The join return code is only logged. Failures after this point arrive through
        // onMeetingStatusChanged.
        int ret = meetingService.joinMeetingWithParams(context, params, options);
        Log.i(mTag, "onClickBtnJoinMeeting, ret=" + ret);
    }

    public void oHostChanged(long userId) {
    }

    /**
     * Called from onZoomSDKInitializeResult on success, so meeting status callbacks reach this
     * object only after a successful init.
     */
    private void registerMeetingServiceListener() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        if (meetingService != null) {
            // The same object is added each time this runs after a successful initialization.
            meetingService.addListener(this);
        }
    }

    /**
     * 是否连接初始化成功
     */
    public boolean isInitialized() {
        // Reads the SDK's own state rather than BizVideoService's flag, which is set before init
        // finishes.
        return ZoomSDK.getInstance().isInitialized();
    }

    /**
     * 设置 ActionListener
     */
    public void addActionListener(ActionListener listener) {
        // Replaces any earlier listener. A single ActionListener receives auth, init and
        // no-network codes.
        mActionListener = listener;
    }

    /**
     * 添加 拨出监听
     */
    public void addDialOutListener(BizDialOutListener dialOutListener) {
        // The dial-out listener is given straight to the SDK meeting service and is not kept on
        // this object.
        ZoomSDK.getInstance().getMeetingService().addDialOutListener(dialOutListener);
    }

    /**
     * 拨出电话邀请用户
     */
    public boolean dialOutUser(String type, String number, boolean disableCaptchaCheck) {
        // Returns the SDK's boolean result unchanged.
        return ZoomSDK.getInstance().getMeetingService().dialOutUser(type, number, disableCaptchaCheck);
    }

    /**
     * 取消 拨出事件
     */
    public boolean cancelDialOut(boolean disableCaptchaCheck) {
        // Calls the SDK cancel only when a dial-out is in progress. Otherwise it logs and returns
        // false without touching the SDK.
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        boolean isDialOutInProgress = meetingService.isDialOutInProgress();
        if (isDialOutInProgress) {
            Log.d(mTag, "isDialOutInProgress: true");
            return meetingService.cancelDialOut(disableCaptchaCheck);
        } else {
            Log.d(mTag, "isDialOutInProgress: false");
            return false;
        }
    }

    /**
     * 获取 配置好的会议室
     */
    public List<RoomSystemDevice> getBizConfRoomDevices() {
        // Room systems, H.323 data and pairing all go through the invite room system helper of the
        // current meeting service.
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().getRoomDevices();
    }

    /**
     * 邀请会议室
     */
    public boolean bizConfcallOutRoomSystem(RoomSystemDevice zoomroom) {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().callOutRoomSystem(zoomroom);
    }

    /**
     * 取消 邀请会议室
     */
    public boolean bizConfCancelCallOutRoomSystem() {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().cancelCallOutRoomSystem();
    }

    /**
     * 获取H323地址
     */
    public String[] getBizConfH323Address() {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().getH323Address();
    }

    /**
     * 获取H323密码
     */
    public String getBizConfH323Password() {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().getH323Password();
    }

    /**
     * 发送 与会议室的连接码
     */
    public boolean sendMeetingPairingCode(long code, String deviceName) {
        // Returns the SDK's result for sending the pairing code with the given device name.
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().sendMeetingPairingCode(code, deviceName);
    }

    // -------------------------------- 会中服务，部分：开始 --------------------------------

    /**
     * 获取 会中用户Id列表
     */
    public List<Long> getInMeetingUserIdList() {
        // Returns the SDK's list of user ids in the current meeting.
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingUserList();
    }

    /**
     * 通过Id获取 会中用户名
     */
    public String getInMeetingUsername(long userId) {
        // Looks up the user info by id and returns its user name.
        return ZoomSDK.getInstance().getInMeetingService().getUserInfoById(userId).getUserName();
    }

    /**
     * 销毁 直播推流中间件
     */
    public void removeBizInMeetingLiveStreamController() {
        // The field is cleared before unregistering. onLiveStreamStatusChange null-checks it, so a
        // late callback is dropped.
        mBizInMeetingLiveStreamListener = null;
        ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController().removeListener(this);
    }

    /**
     * 在会议中设置 直播信息
     */
    public MobileRTCSDKError addLiveStreamingURL(String streamurl, String streamKey, String broadcastURL) {
        // Passes the stream URL, key and broadcast URL to the SDK and returns its error code
        // unchanged.
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController()
                .startLiveStreamWithStreamingURL(streamurl, streamKey, broadcastURL);
    }

    /**
     * 停止直播推流
     */
    public MobileRTCSDKError stopLiveStream() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController().stopLiveStream();
    }

    /**
     * 添加 直播推流中间件
     */
    public void addBizInMeetingLiveStreamController(BizInMeetingLiveStreamListener listener) {
        mBizInMeetingLiveStreamListener = listener;
        // The field is set before this object registers with the SDK, so the first status callback
        // has a target.
        ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController().addListener(this);
    }

    /**
     * Live streaming status update callback.
     */
    @Override
    public void onLiveStreamStatusChange(InMeetingLiveStreamController.MobileRTCLiveStreamStatus mobileRTCLiveStreamStatus) {
        Log.i("AudioService", "mobileRTCLiveStreamStatus=" + mobileRTCLiveStreamStatus);
        // Forwards the status only while a live stream listener is attached.
        if (mBizInMeetingLiveStreamListener != null) {
            mBizInMeetingLiveStreamListener.onLiveStreamStatusChange(mobileRTCLiveStreamStatus);
        }
    }

    // 会议投屏，开始

    /**
     * Starts direct share with the given meeting ID or pairing code.
     *
     * @param meetingIDOrPairingCode meeting ID or pairing code.
     */
    public void setDirectShareService(String meetingIDOrPairingCode) {
        // Stores the code, makes this object the direct share event handler, then starts sharing.
        // The code is not given to startDirectShare; it returns to the app with each status
        // update.
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            this.meetingIDOrPairingCode = meetingIDOrPairingCode;
            ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().setEvent(this);
            ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().startDirectShare();
        }
    }

    /**
     * Add event listener {@link BizConfIDirectShareServiceHelperEvent}.
     */
    public void addIDirectShareStatusUpdate(BizConfIDirectShareServiceHelperEvent listener) {
        // Stored for onDirectShareStatusUpdate. It does not itself start sharing.
        this.bizConfIDirectShareServiceHelperEvent = listener;
    }

    /**
     * Forwards direct share status updates.
     */
    @Override
    public void onDirectShareStatusUpdate(DirectShareStatus status, IDirectShareViaMeetingIDOrPairingCodeHandler handler) {
        if (bizConfIDirectShareServiceHelperEvent != null) {
            // Maps the SDK status to BizConfDirectShareStatus and passes along the SDK handler and
            // the code stored by setDirectShareService.
            BizConfDirectShareStatus result = BizConfDirectShareStatus.getmValue(status);
            bizConfIDirectShareServiceHelperEvent.onDirectShareStatusUpdate(result, handler, meetingIDOrPairingCode);
        }
    }
    // 会议投屏，结束

    // 会议室邀请，开始

    /**
     * 添加会议室邀请中间件
     */
    public void addBizConfInviteRoomSystemListener(BizConfInviteRoomSystemListener listener) {
        bizConfInviteRoomSystemListener = listener;
        // The listener is stored before this object joins the room system helper's event
        // listeners.
        ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().addEventListener(this);
    }

    public void removeBizConfInviteRoomSystemListener() {
        bizConfInviteRoomSystemListener = null;
        // Clears the field and then unregisters from the helper, the reverse of the add order.
        ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().removeEventListener(this);
    }

    @Override
    public void onCallOutRoomSystemStatusChanged(InviteRoomSystemHelper.CallOutRoomSystemStatus status) {
        // Forwards call-out status changes to the listener set by
        // addBizConfInviteRoomSystemListener.
        bizConfInviteRoomSystemListener.onCallOutRoomSystemStatusChanged(status);
    }

    @Override
    public void onParingRoomSystemResult(InviteRoomSystemHelper.PairingRoomSystemResult status, long nAction) {
        // Forwards pairing results with the action value unchanged.
        bizConfInviteRoomSystemListener.onParingRoomSystemResult(status, nAction);
    }

    // 会议室邀请，结束


    /**
     * 在会议中 发送私聊
     */
    public void sendChatToUser(long receiverID, String sendMsg) {
        // Sends a private message through the SDK chat controller of the current meeting.
        ZoomSDK.getInstance().getInMeetingService().getInMeetingChatController().sendChatToUser(receiverID, sendMsg);
    }

    /**
     * 会议中群聊
     */
    public void sendChatToGroup(InMeetingChatController.MobileRTCChatGroup groupType, String sendMsg) {
        // Sends to the chat group type given by the caller.
        ZoomSDK.getInstance().getInMeetingService().getInMeetingChatController().sendChatToGroup(groupType, sendMsg);
    }

    /**
     * 添加 结束会议回调中间件
     */
    public void addBizConfMeetingEndReasonListener(BizConfMeetingEndReasonListener listener) {
        this.bizConfMeetingEndReasonListener = listener;
    }

    /**
     * 是否弹出自定义的结束原因弹窗
     */
    public boolean isCustomBizConfMeetingEndReason() {
        return this.isCustomBizConfMeetingEndReason;
    }

    /**
     * 设置 是否弹出自定义的结束原因弹窗
     */
    public void setCustomBizConfMeetingEndReason(boolean flag) {
        // Read when options are built, where it sets no_meeting_end_message, so it must be set
        // before the meeting starts.
        this.isCustomBizConfMeetingEndReason = flag;
    }

    /**
     * 获取 会议结束原因 Code
     */
    public Long getBizConfMeetingEndReasonCode() {
        return this.bizConfMeetingEndReasonCode;
    }

    /**
     * 设置会议结束原因并通知监听
     */
    public void setBizConfMeetingEndReasonCode(Long endReasonCode) {
        // Stores the code first, so a listener that calls getBizConfMeetingEndReasonCode sees the
        // new value.
        this.bizConfMeetingEndReasonCode = endReasonCode;
        if (bizConfMeetingEndReasonListener != null) {
            bizConfMeetingEndReasonListener.onMeetingEndReasonMsg(endReasonCode);
        }
    }


    /**
     * 设置 错误恢复回调中间件
     */
    public void addBizConfMeetingErrorListener(BizConfMeetingErrorListener listener) {
        bizConfMeetingErrorListener = listener;
    }

    public int getBizConfMeetingErrorCode() {
        return bizConfMeetingErrorCode;
    }

    /**
     * 设置 是否自定义会议错误提示
     */
    public void setCustomBizConfMeetingError(boolean flag) {
        // Copied into no_meeting_error_message by each start and join path.
        this.isCustomBizConfMeetingError = flag;
    }

    public boolean isCustomBizConfMeetingError() {
        return this.isCustomBizConfMeetingError;
    }

    /**
     *  设置会议错误码并通知监听
     * @param errorCode
     */
    public void setBizConfMeetingErrorCode(int errorCode) {
        // Records the code before notifying, the same pattern as the end-reason setter.
        this.bizConfMeetingErrorCode = errorCode;
        if (bizConfMeetingErrorListener != null) {
            bizConfMeetingErrorListener.onMeetingErrorMsg(errorCode);
        }
    }

    /**
     * 会议被主持人锁住，参会者无法进入
     *
     * @param status：true：锁住会议；false：开放会议
     */
    public void setLockMeeting(boolean status) {
        if (ZoomSDK.getInstance() != null) {
            // Passes the lock state to the in-meeting service.
            ZoomSDK.getInstance().getInMeetingService().lockMeeting(status);
        }
    }

    /**
     * 设置 会议信息监听
     *
     * @param listener 监听中间件
     */
    public void addBizConfMeetingInfoListener(BizConfMeetingInfoListener listener) {
        this.mBizConfMeetingInfoListener = listener;
    }

    /**
     * 恢复参会者的角色为主持人。
     */
    public void reclaimHost() {
        // Asks the SDK to restore the host role to this participant.
        ZoomSDK.getInstance().getInMeetingService().reclaimHost();
    }

    /**
     * 设置加入会议时是否静音麦克风
     *
     * @param mute：true：静音；false：不静音
     */
    public void setMuteMyMicrophoneWhenJoinMeeting(boolean mute) {
        MeetingSettingsHelper meetingSettingsHelper = ZoomSDK.getInstance().getMeetingSettingsHelper();
        if (ZoomSDK.getInstance() != null && meetingSettingsHelper != null) {
            // Writes the mute-on-join preference into the SDK settings helper. It is separate from
            // the no_audio option copied from meetingSettingConnectAudio.
            meetingSettingsHelper.setMuteMyMicrophoneWhenJoinMeeting(mute);
        }
    }


    /**
     * 设置 是否启用720p视频
     */
    public void setVideoQuality720p(boolean enable) {
        //true 则以720p视频质量请求和显示视频流
        ZoomSDK.getInstance().getMeetingSettingsHelper().enable720p(enable);
    }

    /**
     * 设置加入会议时是否关闭视频
     *
     * @param turnOff：true：关闭；false：开启。
     */
    public void setTurnOffMyVideoWhenJoinMeeting(boolean turnOff) {
        if (ZoomSDK.getInstance() != null) {
            // An SDK setting that is separate from meetingSettingCloseCamera, which only feeds the
            // join options.
            ZoomSDK.getInstance().getMeetingSettingsHelper().setTurnOffMyVideoWhenJoinMeeting(turnOff);
        }
    }

    /**
     * 是否在会议或直播中显示“正在连接”界面
     */
    public boolean isShouldShowConnectingUI() {
        return shouldShowConnectingUI;
    }

    /**
     * 设置 是否在会议或直播中显示“正在连接”界面
     */
    public void setShouldShowConnectingUI(boolean shouldShowConnectingUI) {
        // Only stored. No option building here reads it.
        this.shouldShowConnectingUI = shouldShowConnectingUI;
    }

    /**
     * 是否加入会议时自动连接VoIP音频
     */
    public void setAutoConnectVoIPWhenJoinMeeting(boolean isJoinWithVoIP) {
        MeetingSettingsHelper meetingSettingsHelper = ZoomSDK.getInstance().getMeetingSettingsHelper();
        if (ZoomSDK.getInstance() != null && meetingSettingsHelper != null) {
            // Pushes the VoIP auto-connect preference to the SDK settings helper.
            meetingSettingsHelper.setAutoConnectVoIPWhenJoinMeeting(isJoinWithVoIP);
        }
    }

    /**
     * 触发结束按钮回调
     */
    public void setBizConfEndButtonClickListener(Context context, boolean visible) {
        // Notifies the end-click listener only when visible is true. A false value does nothing.
        if (visible) {
            bizConfEndClickListener.onClickBizConfEndButton(context, visible);
        }
    }

    /**
     * 获取 用户登录状态
     */
    public boolean isLoginWithUserIdAndSite() {
        // Reports the SDK's login state, not any state held on this object.
        return ZoomSDK.getInstance().isLoggedIn();
    }

    /**
     * 登出站点验证系统
     */
    public void logoutWithUserIdAndSite() {
        // Logs out only on an initialized, logged-in SDK. The outcome arrives in
        // onZoomSDKLogoutResult.
        if (ZoomSDK.getInstance().isInitialized()) {
            if (ZoomSDK.getInstance().isLoggedIn()) {
                ZoomSDK.getInstance().logoutZoom();
            }
        }
    }

    /**
     * 登录站点验证系统
     */
    public void loginWithUserIdAndSite(final Context context, final String userName, final String pwd) {
        // Does nothing if the SDK is not initialized. The signature is the MD5 of key, time,
        // userName and pwd joined by bars; for example key k, time 1000, user u and password p
        // give "k|1000|u|p".
        if (ZoomSDK.getInstance().isInitialized()) {
            // Get the current time
            long unixTimes = System.currentTimeMillis();
            APITools.INSTANCE.getApiService(context).getSdkLoginInfoByUserId(
                    userName, userName, channelId, userName, MD5Tool.getMD5(key + "|" + unixTimes + "|" + userName + "|" + pwd), pwd, unixTimes)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ConfRemainedTimeEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ConfRemainedTimeEntity confRemainedTimeEntity) {
                            // Status 100 carries an encrypted password. It is decrypted and used
                            // with the login name for loginWithZoom, and the result arrives in
                            // onZoomSDKLoginResult.
                            if (confRemainedTimeEntity != null && confRemainedTimeEntity.getStatus() == 100) {
                                try {
                                    String pwd = confRemainedTimeEntity.getPass();
                                    String pass = EncryptionDecryption.getEncryptionDecryption().decrypt(pwd); //解密密码
                                    EncryptionDecryption.getEncryptionDecryption().encrypt(pass);//然后再进行加密
                                    ZoomSDK.getInstance().loginWithZoom(confRemainedTimeEntity.getLoginName(), pass);
                                } catch (Exception e) {
                                    // A decrypt or login exception is reported to the login
                                    // listener as code -1 with the exception text.
                                    e.printStackTrace();
                                    if (mBizConfLoginWithUseridAndSiteListener != null) {
                                        mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(-1L, "sdk login fail " + e.toString());
                                    }
                                }
                            } else{
                                // For any other status, the message is logged when present and
                                // shown as a toast. The login listener is not called on this path.
                                if(!TextUtils.isEmpty(confRemainedTimeEntity.getMessage())){
                                    LogutilGeorge.logi(mTag,"loginWithUserIdAndSite getSdkLoginInfoByUserId获取登录信息错误 onNext " + confRemainedTimeEntity.getStatus() + " : " + confRemainedTimeEntity.getMessage());
                                }else{
                                    LogutilGeorge.logi(mTag,"loginWithUserIdAndSite getSdkLoginInfoByUserId获取登录信息错误 onNext " + confRemainedTimeEntity.getStatus());
                                }
                                Toast.makeText(context,confRemainedTimeEntity.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing failures are reported to the login listener as
                            // code -1.
                            LogutilGeorge.logi(mTag,"loginWithUserIdAndSite getSdkLoginInfoByUserId获取登录信息错误 onError e=" + e.toString());
                            if (mBizConfLoginWithUseridAndSiteListener != null) {
                                mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(-1L, "sdk login fail " + e.toString());
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * SDK初始化结果
     */
    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i("AudioServers", "onZoomSDKInitializeResult errorCode=" + errorCode + " internalErrorCode=" + internalErrorCode);
        // On success, the meeting service listener is registered before the app is notified, so a
        // meeting started from the callback already reports its status here.
        if (errorCode == 0) {
            registerMeetingServiceListener();
        }
        if (mActionListener != null) {
            if (errorCode != 0) {
                // Both outcomes pass the SDK error code and internal code through. Only the
                // message text tells failure from success.
                mActionListener.onAction(errorCode, internalErrorCode, "初始化SDK失败");
            } else {
                mActionListener.onAction(errorCode, internalErrorCode, "初始化SDK成功");
            }
        }
    }

    /**
     * 认证身份过期
     */
    @Override
    public void onZoomAuthIdentityExpired() {
        if (mActionListener != null) {
            // Identity expiry is reported as action 10004, with the same failure text as a failed
            // init.
            mActionListener.onAction(10004, 0L, "初始化SDK失败");
        }
    }

    // --- 登录通知能力，开始
    @Override
    public void onZoomSDKLoginResult(long loginCode) {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite onZoomSDKLoginResult loginCode=" + loginCode);
        // Maps SDK login codes to messages. Codes 7, 8 and values above 10 fall to the generic
        // text; for example, code 7 gives "sdk login fail 7".
        if (loginCode == 0) {
            // SDK登录成功
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteSuccess(loginCode, "sdk login success");
        }else if(loginCode == 1){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "账号禁用");
        }else if(loginCode == 2){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "用户不存在");
        }else if(loginCode == 3){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "密码错误");
        }else if(loginCode == 4){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "账户被锁");
        }else if(loginCode == 5){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "SDK需要更新");
        }else if(loginCode == 6){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "多次登录失败");
        }else if(loginCode == 9){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "账号格式无效");
        }else if(loginCode == 10){
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "token无效");
        }else {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(loginCode, "sdk login fail " + loginCode);
        }
    }

    @Override
    public void onZoomSDKLogoutResult(long log) {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite onZoomSDKLogoutResult logoutCode=" + log);
        // Both outcomes call logoutWithUserAndSiteSuccess. Only the message shows whether the
        // logout failed.
        if (log == 0) {
            //登出成功
            mBizConfLoginWithUseridAndSiteListener.logoutWithUserAndSiteSuccess("sdk logout success" + log);
        } else {
            //登出失败
            mBizConfLoginWithUseridAndSiteListener.logoutWithUserAndSiteSuccess("sdk logout fail" + ":" + log);
        }
    }

    @Override
    public void onZoomIdentityExpired() {
        // Expiry during login is only logged, unlike onZoomAuthIdentityExpired, which notifies
        // ActionListener.
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite onZoomIdentityExpired");
    }

    /**
     * 添加登录中间件
     */
    public void addBizConfLoginWithUseridAndSiteListener(BizConfLoginWithUseridAndSiteListener listener) {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite addBizConfLoginWithUseridAndSiteListener");
        // Registers this object as the SDK authentication listener, then stores the app listener
        // that login and logout results are forwarded to.
        ZoomSDK.getInstance().addAuthenticationListener(this);
        mBizConfLoginWithUseridAndSiteListener = listener;
    }

    public void removeBizConfLoginWithUseridAndSiteListener() {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite removeBizConfLoginWithUseridAndSiteListener");
        // Unregisters from the SDK before clearing the field, the reverse of the add order.
        ZoomSDK.getInstance().removeAuthenticationListener(this);
        mBizConfLoginWithUseridAndSiteListener = null;
    }

    /**
     * 添加 会议服务回调
     */
    public void addBizConfMeetingServiceListener(BizConfMeetingServiceListener listener) {
        // Receives the mapped status from every onMeetingStatusChanged call while it is set.
        bizConfMeetingServiceListener = listener;
    }

    /**
     * 添加 会议结束监听
     */
    public void addMeetingFinishedListener(BizMeetingFinishedListener listener) {
        // Receives the finished and in-meeting notifications that onMeetingStatusChanged derives
        // from the IDLE and INMEETING states.
        mBizMeetingServiceListener = listener;
    }


    public void makeHost(long l) {
        // Calls the in-meeting service directly, so it has an effect only during a meeting.
        ZoomSDK.getInstance().getInMeetingService().makeHost(l);
    }

    public void muteMyVideo(boolean b) {
        // Mutes or unmutes this user's video through the in-meeting video controller.
        ZoomSDK.getInstance().getInMeetingService().getInMeetingVideoController().muteMyVideo(b);
    }

    public void assignCohost(long l) {
        ZoomSDK.getInstance().getInMeetingService().assignCohost(l);
    }

    public void revokeCohost(long l) {
        ZoomSDK.getInstance().getInMeetingService().revokeCohost(l);
    }

    public void muteMyAudio(boolean b) {
        // Mutes or unmutes this user's audio through the in-meeting audio controller.
        ZoomSDK.getInstance().getInMeetingService().getInMeetingAudioController().muteMyAudio(b);
    }

    public void addBizInMeetingServiceListener(BizInMeetingServiceListener listener) {
        mBizInMeetingServiceListener = listener;
        // The field is set before this object is added to the in-meeting service, so the join and
        // leave forwarding has a target from the first event.
        ZoomSDK.getInstance().getInMeetingService().addListener(this);
    }

    @Override
    public void onSilentModeChanged(boolean inSilentMode) {
        // Silent mode changes are only logged.
        Log.i("AudioService", "inSilentMode=" + inSilentMode);
    }

    @Override
    public void onMeetingLeaveComplete(long l) {
        // Shows the same toast for every leave-complete event, whatever the code passed in.
        ToastUtils.show(context, "主持人结束会议");
    }

    /**
     * 会议开始连接的时间
     */
    public long time1 = 0;

    /**
     * 代理 会议状态回调
     *
     * @param meetingStatus
     * @param errorCode
     * @param internalErrorCode
     */
    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        if (meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING) {
            // Records when connecting starts so the IDLE branch can log the elapsed time. For
            // example, connecting at 1000 ms and idle at 61000 ms logs 60000.
            time1 = System.currentTimeMillis();
            Log.i("AudioServers", "SDK会议状态打印,会议开始时间=" + time1);
        }
        Log.i("AudioServers", "SDK会议状态打印：" + meetingStatus);
        dismissDialog();
        if (bizConfMeetingServiceListener != null) {
            // Converts the SDK status to BizconfMeetingStatus and forwards it with both error
            // codes before the finished and in-meeting checks run.
            BizconfMeetingStatus val = BizconfMeetingStatus.getmValue(meetingStatus);
            bizConfMeetingServiceListener.onMeetingStatusChanged(val, errorCode, internalErrorCode);
        }

        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            // If no CONNECTING state came before, time1 is still 0 or left over from an earlier
            // meeting, and the logged duration reflects that.
            Log.i("AudioServers", "SDK会议状态打印,开始到结束时间=" + (System.currentTimeMillis()-time1)+"\n");

            if (mBizMeetingServiceListener != null) {

                // IDLE is treated as the end of the meeting and reported through
                // onMeetingFinished.
                mBizMeetingServiceListener.onMeetingFinished();
            }
        }
        else if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {
            if (mBizMeetingServiceListener != null) {
                // Reaching the in-meeting state is reported separately through inMeetingStatus.
                mBizMeetingServiceListener.inMeetingStatus();
            }
        }
    }

    /**
     * Meeting failures are not handled here. Status and error codes still arrive through
     * onMeetingStatusChanged.
     */
    @Override
    public void onMeetingFail(int errorCode, int internalErrorCode) {

    }

    public Handler getHandler() {
        // Exposes the no-network handler so other code can post the same 10003 message.
        return this.mHandler;
    }

    public ActionListener getActionListener() {
        // Returns the listener most recently set by addActionListener, which may be null.
        return this.mActionListener;
    }

}

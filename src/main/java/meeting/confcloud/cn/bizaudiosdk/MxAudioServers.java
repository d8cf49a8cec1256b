/*
 * Wraps ZoomSDK behind one process-wide instance that authenticates, starts and joins meetings,
 * and relays SDK events to the app. authSdk posts a channel id and an MD5 signature to a backend;
 * only on status 100 does it initialize ZoomSDK with the returned key, secret and JWT, and it
 * stores channelId and key statically for loginWithUserIdAndSite. Every public start or join goes
 * through getConfInfoBymeetingNumber, which needs an initialized SDK and asks a backend about the
 * meeting before gotoMeeting picks the matching *Check method by a flag string. Those methods copy
 * this object's boolean and int fields into fresh SDK option objects, so setters only affect later
 * meetings. The object registers itself as the SDK's initialize, meeting, in-meeting, live-stream,
 * direct-share, room-system and authentication listener and forwards selected callbacks to single
 * app listeners held in public fields, which each add* call overwrites.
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

import io.reactivex.Observable;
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

/**
 * zoom  视频功能逻辑
 */
public class MxAudioServers extends Object implements
        Constants, ZoomSDKInitializeListener, MeetingServiceListener, InMeetingServiceListener,
        InMeetingLiveStreamController.InMeetingLiveStreamListener,
        IDirectShareServiceHelperEvent, InviteRoomSystemListener, ZoomSDKAuthenticationListener {
    public static final String TAG = "AudioServers";
    /**
     * Lazily created singleton slot used by getInstance; being static, it keeps the application
     * context and every registered listener reachable for the life of the process.
     */
    public static MxAudioServers audioServers;
    /**
     * Receives numeric action codes: the SDK error code from initialization (0 on success), 1003
     * when a start or join finds the SDK uninitialized, 2, 4 or 10001 for rejected auth, 10002 for
     * a failed auth request, 10003 for no network and 10004 when the auth identity expires.
     */
    public ActionListener mActionListener;
    public String mTag = TAG;
    public Context context;
    public WebServerOperation webServerOperation;
    public GsonBeanAuthResult gsonBeanAuthResult = new GsonBeanAuthResult();
    /**
     * Set from the auth response data when authSdk gets status 100; static, so every holder of
     * this class sees the last value.
     */
    public static int authId;
    //存储ChannelId,Key
    public static String channelId = "";
    public static String key = "";
    public static final int NEWSTYPE = 0;
    public static final int STYPE = 1;
    /**
     * Used both as the Message.what that authSdk posts to mHandler when offline and as the action
     * code mHandler then passes to mActionListener.
     */
    public static final int SEND_TOAST_HTTP_STATUS_NONETWORK = 10003;
    /**
     * Copied into invite_options of every start and join option object at the moment the meeting
     * is started or joined.
     */
    public int InviteOptions_DATA = 0;
    /**
     * Copied into meeting_views_options in both start paths and both join paths.
     */
    public int meetingViewOptions = 0;
    public boolean shouldShowConnectingUI;

    /**
     * These are copied into the start and join options: disableTopBar to no_titlebar,
     * disableBottomBar to no_bottom_toolbar, no_invite to no_invite, disableDriverMode to
     * no_driving_mode, disableCallIn and disableCallOut to the dial-in and dial-out phone flags.
     */
    public boolean disableTopBar;
    public boolean disableBottomBar;
    public boolean no_invite;
    public boolean disableDriverMode;
    public boolean disableCallIn;
    public boolean disableCallOut;
    public boolean disableViewerAnnotation;
    /**
     * When true, these are passed as no_meeting_end_message and no_meeting_error_message, asking
     * the SDK not to show its own end or error text so the app can act on the codes it pushes
     * through setBizConfMeetingEndReasonCode and setBizConfMeetingErrorCode.
     */
    public boolean isCustomBizConfMeetingEndReason = false;
    public boolean isCustomBizConfMeetingError = false;
    public boolean disableMeetingTitle;
    public boolean enableMinimizeMeeting;
    /**
     * When true, getConfInfoBymeetingNumber stays silent instead of showing a long toast if the
     * SDK isn't initialized.
     */
    public boolean disableAuthFailedPrompt;


    //webinar 使用
    public String webinar_token = "";
    /**
     * Copied into no_webinar_register_dialog in both join paths only.
     */
    public boolean no_webinar_register_dialog = false;
    public String webinarEmail;
    public String webinarName;
    /**
     * Copied to no_audio in all four start and join paths, so true means entering without audio;
     * meetingSettingCloseCamera goes to no_video in startMeetingCheck and both joins but not in
     * the watermark start.
     */
    public boolean meetingSettingConnectAudio = false;
    public boolean meetingSettingCloseCamera = false;
    public boolean endButtonStatus = false;
    /**
     * Set by setDirectShareService and handed back with each direct-share status update.
     */
    public String meetingIDOrPairingCode;

    public String getWebinarEmail() {
        return webinarEmail;
    }

    public void setWebinarEmail(String webinarEmail) {
        this.webinarEmail = webinarEmail;
    }

    public String getWebinarName() {
        return webinarName;
    }

    public void setWebinarName(String webinarName) {
        this.webinarName = webinarName;
    }

    public void setWebinar_token(String webinar_token) {
        this.webinar_token = webinar_token;
    }

    public boolean isNo_webinar_register_dialog() {
        return no_webinar_register_dialog;
    }

    public void setNo_webinar_register_dialog(boolean no_webinar_register_dialog) {
        this.no_webinar_register_dialog = no_webinar_register_dialog;
    }


    /**
     * Last end reason pushed through setBizConfMeetingEndReasonCode; null until the first push.
     * The error code below starts at 0 in the same way.
     */
    public Long bizConfMeetingEndReasonCode;
    public int bizConfMeetingErrorCode;

    /**
     * Flag strings carried through the backend check so gotoMeeting can choose the start or join
     * path once the response arrives; the public entry points pass exactly these values.
     */
    public String STARTMEETING = "startMeeting";
    public String STARTMEETINGWATERMARK = "startMeetingWatermark";
    public String JOINMEETING = "joinMeeting";
    public String JOINMEETINGPWD = "joinMeetingPwd";
    //进度加载框
    public MyProgressDialog myProgressDialog = null;

    /**
     * Each field holds at most one app listener; its add* method overwrites the previous one, and
     * a callback reaches it only if it is set when the SDK event fires.
     */
    public BizMeetingFinishedListener mBizMeetingServiceListener;
    public BizConfMeetingServiceListener bizConfMeetingServiceListener;
    public BizInMeetingLiveStreamListener mBizInMeetingLiveStreamListener;
    public BizInMeetingServiceListener mBizInMeetingServiceListener;
    public BizConfInMeetingServiceListener mBizConfInMeetingServiceListener;
    public BizConfIDirectShareServiceHelperEvent bizConfIDirectShareServiceHelperEvent;
    public BizConfInviteRoomSystemListener bizConfInviteRoomSystemListener;
    public BizConfEndClickListener bizConfEndClickListener;
    public BizConfLoginWithUseridAndSiteListener mBizConfLoginWithUseridAndSiteListener;
    public BizConfMeetingErrorListener bizConfMeetingErrorListener;
    public BizConfMeetingEndReasonListener bizConfMeetingEndReasonListener;
    public BizConfMeetingInfoListener mBizConfMeetingInfoListener;
    public boolean isShowStream = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this instance, so
     * getInstance must first be called on a thread with a Looper; only
     * SEND_TOAST_HTTP_STATUS_NONETWORK is handled, and it is relayed to mActionListener with a
     * no-network text.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //网络未连接时通知监听器
                case SEND_TOAST_HTTP_STATUS_NONETWORK:
                    if (mActionListener != null) {
                        mActionListener.onAction(SEND_TOAST_HTTP_STATUS_NONETWORK, Integer.valueOf(msg.what), "无网络");
                    }
            }
        }
    };


    public MxAudioServers(Context context) {
        // Only the application context is kept, so the long-lived singleton never pins an
        // Activity; that context is what the later toasts and preference calls use.
        this.context = context.getApplicationContext();
        webServerOperation = new WebServerOperation();
    }

    /**
     * Synchronized lazy creation; the context argument matters only on the first call, and later
     * calls return the existing instance whatever context they pass.
     */
    public static synchronized MxAudioServers getInstance(Context context) {
        if (MxAudioServers.audioServers == null) {
            MxAudioServers.audioServers = new MxAudioServers(context);
        }
        return audioServers;
    }

    /**
     * @param actionListener 监听器
     */

    public void addActionListener(ActionListener actionListener) {
        // Replaces any earlier listener; only one object receives the action codes at a time.
        mActionListener = actionListener;
    }

    public ActionListener getActionListener() {
        return mActionListener;
    }

    public Handler getHandler() {
        return mHandler;
    }

    //视频状况监听器
    public void addMeetingFinishedListener(BizMeetingFinishedListener bizMeetingServiceListener) {
        // onMeetingStatusChanged calls onMeetingFinished on this listener for IDLE and
        // inMeetingStatus for INMEETING.
        this.mBizMeetingServiceListener = bizMeetingServiceListener;
    }

    //正在使用的监听
    public void addBizInMeetingServiceListener(BizInMeetingServiceListener bizInMeetingServiceListener) {
        // Registers this object with the SDK's in-meeting service on every call; onMeetingUserJoin
        // and onMeetingUserLeave then forward each user id to the stored listener, so it must stay
        // non-null while registered.
        this.mBizInMeetingServiceListener = bizInMeetingServiceListener;
        ZoomSDK.getInstance().getInMeetingService().addListener(this);
    }

    public void addBizConfInMeetingServiceListener(BizConfInMeetingServiceListener bizConfInMeetingServiceListener) {
        // Only addChatInfo forwards to this listener; this object's own onChatMessageReceived
        // callback just logs.
        this.mBizConfInMeetingServiceListener = bizConfInMeetingServiceListener;
    }

    //状态监听
    public void addBizConfMeetingServiceListener(BizConfMeetingServiceListener bizConfMeetingServiceListener) {
        this.bizConfMeetingServiceListener = bizConfMeetingServiceListener;
    }

    public void addBizInMeetingLiveStreamController(BizInMeetingLiveStreamListener bizInMeetingLiveStreamListener) {
        this.mBizInMeetingLiveStreamListener = bizInMeetingLiveStreamListener;
        // Registration with the live-stream controller happens here, so onLiveStreamStatusChange
        // only fires after this call; removeBizInMeetingLiveStreamController undoes both the field
        // and the registration.
        ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController().addListener(this);
    }

    //屏享监听
    public void addIDirectShareStatusUpdate(BizConfIDirectShareServiceHelperEvent bizConfIDirectShareServiceHelperEvent) {
        // Only stored here; setDirectShareService registers this object with the SDK, and
        // onDirectShareStatusUpdate forwards to this listener.
        this.bizConfIDirectShareServiceHelperEvent = bizConfIDirectShareServiceHelperEvent;
    }

    //终端监听器
    public void addBizConfInviteRoomSystemListener(BizConfInviteRoomSystemListener bizConfInviteRoomSystemListener) {
        this.bizConfInviteRoomSystemListener = bizConfInviteRoomSystemListener;
        // onParingRoomSystemResult and onCallOutRoomSystemStatusChanged call this listener
        // directly, so it must stay set for as long as this object is registered with the
        // room-system helper.
        ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().addEventListener(this);
    }

    public void removeBizInMeetingLiveStreamController() {
        this.mBizInMeetingLiveStreamListener = null;
        // Clears the app listener and unregisters from the live-stream controller together, so
        // later status changes are no longer delivered anywhere.
        ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController().removeListener(this);
    }

    public void removeBizConfInviteRoomSystemListener() {
        this.bizConfInviteRoomSystemListener = null;
        // Same pairing as the live-stream removal: field cleared and SDK registration removed in
        // one step.
        ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().removeEventListener(this);
    }


    public void addBizConfEndButtonClickListener(BizConfEndClickListener bizConfEndButtonClickListener) {
        this.bizConfEndClickListener = bizConfEndButtonClickListener;
    }

    /**
     * Forwards only when the flag is true; bizConfEndClickListener must have been set through
     * addBizConfEndButtonClickListener beforehand.
     */
    public void setBizConfEndButtonClickListener(Context context, boolean fales) {
        if (fales) {
            bizConfEndClickListener.onClickBizConfEndButton(context, fales);
        }
    }

    private void registerMeetingServiceListener() {
        // Called from onZoomSDKInitializeResult only on success, so meeting status callbacks start
        // flowing after initialization; the null check covers a meeting service that isn't
        // available.
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if (meetingService != null) {
            meetingService.addListener(this);
        }

    }

    private void dismissDialog() {
    }

    /**
     * 按会议类型分发到对应的入会流程
     */

    private void gotoMeeting(
            Context context,
            String flag,
            String userId,
            String displayName,
            String zoomToken,
            String meetingNumber,
            String participantId, String zak, String uId, String password) {
        // Dispatches by equals on the flag, so a flag matching none of the four constants does
        // nothing. zoomToken and zak reach only startMeetingCheck, and password only
        // JoinMeetingPwdCheck.
        if (flag.equals(STARTMEETING)) {
            startMeetingCheck(context, userId, displayName, zoomToken, meetingNumber, participantId, zak);
        } else if (flag.equals(STARTMEETINGWATERMARK)) {
            startMeetingWaterMarkCheck(context, displayName, meetingNumber, participantId);
        } else if (flag.equals(JOINMEETING)) {
            joinMeetingCheck(context, displayName, meetingNumber, uId, participantId);
        } else if (flag.equals(JOINMEETINGPWD)) {
            JoinMeetingPwdCheck(context, displayName, meetingNumber, password, uId, participantId);
        }
    }

    public void addBizConfMeetingErrorListener(BizConfMeetingErrorListener bizConfMeetingErrorListener) {
        this.bizConfMeetingErrorListener = bizConfMeetingErrorListener;
    }

    /**
     * Stores the code, then notifies the error listener synchronously if one is set; the
     * end-reason setter below works the same way with its own listener.
     */
    public void setBizConfMeetingErrorCode(int errorCode) {
        this.bizConfMeetingErrorCode = errorCode;
        if (bizConfMeetingErrorListener != null) {
            bizConfMeetingErrorListener.onMeetingErrorMsg(errorCode);
        }
    }

    public int getBizConfMeetingErrorCode() {
        return bizConfMeetingErrorCode;
    }

    public boolean isCustomBizConfMeetingError() {
        return isCustomBizConfMeetingError;
    }

    public void setCustomBizConfMeetingError(boolean isCustomBizConfMeetingError) {
        this.isCustomBizConfMeetingError = isCustomBizConfMeetingError;
    }


    //会议结束原因监听
    public void addBizConfMeetingEndReasonListener(BizConfMeetingEndReasonListener bizConfMeetingEndReasonListener) {
        this.bizConfMeetingEndReasonListener = bizConfMeetingEndReasonListener;
    }

    public void setBizConfMeetingEndReasonCode(Long bizConfMeetingEndReasonCode) {
        this.bizConfMeetingEndReasonCode = bizConfMeetingEndReasonCode;
        if (bizConfMeetingEndReasonListener != null) {
            bizConfMeetingEndReasonListener.onMeetingEndReasonMsg(bizConfMeetingEndReasonCode);
        }
    }

    public Long getBizConfMeetingEndReasonCode() {
        return bizConfMeetingEndReasonCode;
    }

    public boolean isCustomBizConfMeetingEndReason() {
        return isCustomBizConfMeetingEndReason;
    }

    public void setCustomBizConfMeetingEndReason(boolean isCustomBizConfMeetingEndReason) {
        this.isCustomBizConfMeetingEndReason = isCustomBizConfMeetingEndReason;
    }

    public void addBizConfMeetingInfoListener(BizConfMeetingInfoListener bizConfMeetingInfoListener) {
        this.mBizConfMeetingInfoListener = bizConfMeetingInfoListener;
    }


    public void addBizConfLoginWithUseridAndSiteListener(BizConfLoginWithUseridAndSiteListener bizConfLoginWithUseridAndSiteListener) {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite addBizConfLoginWithUseridAndSiteListener");
        // Registers this object for SDK authentication callbacks before storing the listener;
        // onZoomSDKLoginResult and onZoomSDKLogoutResult call the stored listener directly, so it
        // must remain set while registered.
        ZoomSDK.getInstance().addAuthenticationListener(this);
        this.mBizConfLoginWithUseridAndSiteListener = bizConfLoginWithUseridAndSiteListener;
    }

    public void removeBizConfLoginWithUseridAndSiteListener() {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite removeBizConfLoginWithUseridAndSiteListener");
        // Unregisters from the SDK first, then clears the listener, so no login or logout callback
        // should arrive after it is nulled.
        ZoomSDK.getInstance().removeAuthenticationListener(this);
        this.mBizConfLoginWithUseridAndSiteListener = null;
    }

    //直播相关
    public MobileRTCSDKError addLiveStreamingURL(String strStreamingUrl, String strStreamName, String strBroadcallUrl) {
        // Returns the controller's MobileRTCSDKError unchanged so callers can inspect whether
        // streaming started.
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController().startLiveStreamWithStreamingURL(strStreamingUrl, strStreamName, strBroadcallUrl);
    }

    //聊天接口
    public void addChatInfo(@Nullable InMeetingChatController inMeetingChatController, @Nullable InMeetingChatMessage msg) {
        // Forwards only when both the app listener and a controller are present; the message
        // itself is passed through as is, including null.
        if (mBizConfInMeetingServiceListener != null && inMeetingChatController != null) {
            mBizConfInMeetingServiceListener.onChatMessageReceived(msg);
        }

    }

    /**
     * 发送聊天消息，所有会控人员都将收到发送的消息
     *
     * @param groupType
     * @param text      会议中文本聊天内容
     */
    public void sendChatToGroup(InMeetingChatController.MobileRTCChatGroup groupType, String text) {
        ZoomSDK.getInstance().getInMeetingService().getInMeetingChatController().sendChatToGroup(groupType, text);
    }

    //发送聊天消息至指定用户
    public void sendChatToUser(long receiverId, String text) {
        ZoomSDK.getInstance().getInMeetingService().getInMeetingChatController().sendChatToUser(receiverId, text);
    }

    public void leaveCurrentMeeting(boolean end) {
        if (ZoomSDK.getInstance() != null) {
            // The end flag is handed straight to the SDK's leaveCurrentMeeting; this class adds no
            // host check of its own.
            ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(end);
        }
    }

    /**
     * Doesn't start directly: it passes the STARTMEETING flag through getConfInfoBymeetingNumber,
     * so the backend check runs first and startMeetingCheck executes later on the main thread, or
     * not at all if the SDK isn't initialized.
     */
    public void startMeeting(Context context, String userId, String displayName, String zoomtoken, String meetingNumber, String participantId, String zak) {
        //获取会议码进行后序逻辑
        getConfInfoBymeetingNumber(context, meetingNumber, "", STARTMEETING, userId, displayName, zoomtoken, participantId, zak, "", "");
    }

    private void startMeetingCheck(Context context, String userId, String displayName, String zoomtoken, String meetingNumber, String participantId, String zak) {
        ZoomSDK meetingSDKInstance = ZoomSDK.getInstance();
        if (!meetingSDKInstance.isInitialized()) {
            if (null != mActionListener) {
                mActionListener.onAction(1003, 0, "SDK未初始化");
                return;
            }
        }
        // trim needs a non-null meetingNumber, so callers must pass a string; a blank number is
        // logged and the start is dropped without any callback.
        if (TextUtils.isEmpty(meetingNumber.trim())) {
            Log.e(mTag, "meetingNo error");
            return;
        }

        if (!TextUtils.isEmpty(displayName)) {
            BizVideoService.getInstance(context).setChangeNameData(context, displayName);
        }

        MeetingService meetingService = meetingSDKInstance.getMeetingService();
        if (meetingService == null) {
            return;
        }
        // A fresh options object on each call reads every UI flag from this object's fields right
        // now, so setters must run before startMeeting to affect it.
        StartMeetingOptions opts = new StartMeetingOptions();
        opts.participant_id = participantId;
        opts.invite_options = InviteOptions_DATA;
        opts.no_audio = meetingSettingConnectAudio;
        opts.no_video = meetingSettingCloseCamera;
        opts.meeting_views_options = meetingViewOptions;
        opts.no_titlebar = disableTopBar;
        opts.no_bottom_toolbar = disableBottomBar;
        opts.no_invite = no_invite;
        //禁止车载界面
        opts.no_driving_mode = disableDriverMode;
        opts.no_dial_in_via_phone = disableCallIn;
        opts.no_dial_out_to_phone = disableCallOut;
        opts.no_meeting_end_message = isCustomBizConfMeetingEndReason;
        opts.no_meeting_error_message = isCustomBizConfMeetingError;
        // custom_meeting_id comes from a string resource, identical for every meeting, not from
        // meetingNumber.
        opts.custom_meeting_id = context.getResources().getString(R.string.inmeeting_changezoomtoptext);

        StartMeetingParamsWithoutLogin params = new StartMeetingParamsWithoutLogin();
        params.userId = userId;
        params.userType = 1;
        params.displayName = displayName;

        params.meetingNo = meetingNumber;

        //优先使用zak作为访问令牌
        if (!TextUtils.isEmpty(zak)) {
            params.zoomAccessToken = zak;
        } else {
            params.zoomAccessToken = zoomtoken;
        }

        meetingService.startMeetingWithParams(context, params, opts);
    }


    //startmeetingWaterMark
    public void startMeetingWaterMark(Context context, String displayName, String meetingNumber, String participantId) {
        // Uses the STARTMEETINGWATERMARK flag; userId, token and zak are passed as empty strings
        // because this path builds StartMeetingParams4NormalUser, which carries only the meeting
        // number.
        getConfInfoBymeetingNumber(context, meetingNumber, "", STARTMEETINGWATERMARK, "", displayName, "", participantId, "", "", "");
    }

    private void startMeetingWaterMarkCheck(Context context, String displayName, String meetingNumber, String participantId) {
        ZoomSDK meetingSDKInstance = ZoomSDK.getInstance();

        if (!meetingSDKInstance.isInitialized()) {
            if (null != mActionListener) {
                mActionListener.onAction(1003, 0, "SDK未初始化");
                return;
            }
        }

        if (TextUtils.isEmpty(meetingNumber.trim())) {
            Log.e(mTag, "meetingNo error");
            return;
        }
        if (!TextUtils.isEmpty(displayName)) {
            BizVideoService.getInstance(context).setChangeNameData(context, displayName);
        }

        MeetingService meetingService = meetingSDKInstance.getMeetingService();
        if (meetingService == null) {
            return;
        }

        // Unlike startMeetingCheck, no_video is not set here, so meetingSettingCloseCamera has no
        // effect on this path.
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

        // No user id or token is supplied, so the identity used for the start comes from the SDK's
        // own login state, which loginWithUserIdAndSite can establish.
        StartMeetingParams param4normaluser = new StartMeetingParams4NormalUser();
        param4normaluser.meetingNo = meetingNumber;

        meetingService.startMeetingWithParams(context, param4normaluser, opts);

    }


    /**
     * Password join: meetingPwd travels in the last argument slot as password, userId in the uId
     * slot, and the earlier meetingPwd slot stays empty.
     */
    public void joinMeeting(Context context, String displayName, String meetingNumber, String meetingPwd, String userId, String participantId) {
        //获取会议码进行后序逻辑
        getConfInfoBymeetingNumber(context, meetingNumber, "", JOINMEETINGPWD, "", displayName, "", participantId, "", userId, meetingPwd);
    }

    private void JoinMeetingPwdCheck(Context context, String displayName, String meetingNumber, String password, String uId, String participantId) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (!zoomSDK.isInitialized()) {
            if (null != mActionListener) {
                mActionListener.onAction(1003, 0, "SDK未初始化");
                return;
            }
        }

        // On this path a blank meeting number skips the join silently, without the log line the
        // other paths write.
        if (!TextUtils.isEmpty(meetingNumber.trim())) {
            if (!TextUtils.isEmpty(displayName)) {
                BizVideoService.getInstance(context).setChangeNameData(context, displayName);
            }

            MeetingService meetingService = zoomSDK.getMeetingService();
            JoinMeetingOptions meetingOptions = new JoinMeetingOptions();
            meetingOptions.invite_options = InviteOptions_DATA;
            meetingOptions.participant_id = participantId;
            meetingOptions.no_audio = meetingSettingConnectAudio;
            //是否关闭摄像头
            meetingOptions.no_video = meetingSettingCloseCamera;


            meetingOptions.no_titlebar = disableTopBar;
            meetingOptions.no_bottom_toolbar = disableBottomBar;
            meetingOptions.no_invite = no_invite;
            //禁止车载界面
            meetingOptions.no_driving_mode = disableDriverMode;
            meetingOptions.no_dial_in_via_phone = disableCallIn;
            meetingOptions.no_dial_out_to_phone = disableCallOut;
            meetingOptions.no_meeting_end_message = isCustomBizConfMeetingEndReason;
            meetingOptions.no_meeting_error_message = isCustomBizConfMeetingError;
            meetingOptions.meeting_views_options = meetingViewOptions;

            // A non-empty webinar_token both hands the SDK a webinar URL, formatting the meeting
            // number and then the token into the template, and sets the option; an empty token
            // leaves both untouched.
            if (!webinar_token.equals("")) {
                String webUrl = String.format("https://cc.video.example/w/%s?tk=%s", meetingNumber, webinar_token);
                meetingService.handZoomWebUrl(webUrl);
                meetingOptions.webinar_token = webinar_token;
            }
            meetingOptions.no_webinar_register_dialog = no_webinar_register_dialog;
            meetingOptions.custom_meeting_id = context.getResources().getString(R.string.inmeeting_changezoomtoptext);


            JoinMeetingParams params = new JoinMeetingParams();

            params.displayName = displayName;
            params.meetingNo = meetingNumber;
            params.password = password;

            // The int result of joinMeetingWithParams isn't kept here; join progress arrives later
            // through onMeetingStatusChanged.
            meetingService.joinMeetingWithParams(context, params, meetingOptions);

        }
    }

    /**
     * Join without password: the JOINMEETING flag routes to joinMeetingCheck, which never sets
     * params.password.
     */
    public void joinMeeting(Context context, String displayName, String meetingNumber,
                            String userId, String participantId) {
        //获取会议码进行后序逻辑
        getConfInfoBymeetingNumber(context, meetingNumber, "", JOINMEETING, "", displayName, "", participantId, "", userId, "");
    }


    private void joinMeetingCheck(Context context, String displayName, String meetingNumber, String userId, String participantId) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (!zoomSDK.isInitialized()) {
            if (null != mActionListener) {
                mActionListener.onAction(1003, 0, "SDK未初始化");
                return;
            }
        }
        if (TextUtils.isEmpty(meetingNumber.trim())) {
            Log.e(mTag, "meetingNo error");
            return;
        }
        if (!TextUtils.isEmpty(displayName)) {
            BizVideoService.getInstance(context).setChangeNameData(context, displayName);
        }

        MeetingService meetingService = zoomSDK.getMeetingService();
        JoinMeetingOptions opts = new JoinMeetingOptions();
        opts.invite_options = InviteOptions_DATA;
        //参数ID
        opts.participant_id = participantId;
        opts.no_audio = meetingSettingConnectAudio;
        //是否关闭摄像头
        opts.no_video = meetingSettingCloseCamera;
        opts.meeting_views_options = meetingViewOptions;
        opts.no_titlebar = disableTopBar;

        opts.no_bottom_toolbar = disableBottomBar;
        opts.no_invite = no_invite;
        opts.no_driving_mode = disableDriverMode;
        opts.no_dial_in_via_phone = disableCallIn;
        opts.no_dial_out_to_phone = disableCallOut;
        opts.no_meeting_end_message = isCustomBizConfMeetingEndReason;
        opts.no_meeting_error_message = isCustomBizConfMeetingError;
        if (!webinar_token.equals("")) {
            String webUrl = String.format("https://cc.video.example/w/%s?tk=%s", meetingNumber, webinar_token);
            meetingService.handZoomWebUrl(webUrl);
            opts.webinar_token = webinar_token;
        }
        opts.no_webinar_register_dialog = no_webinar_register_dialog;
        opts.custom_meeting_id = context.getResources().getString(R.string.inmeeting_changezoomtoptext);


        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = displayName;
        params.meetingNo = meetingNumber;
        // ret is the SDK's immediate result code and is only logged; the actual join outcome comes
        // through onMeetingStatusChanged.
        int ret = meetingService.joinMeetingWithParams(context, params, opts);
        Log.i(mTag, "onClickBtnJoinMeeting, ret=" + ret);

    }

    public void addDialOutListener(BizDialOutListener dialOutListener) {
        ZoomSDK.getInstance().getMeetingService().addDialOutListener(dialOutListener);
    }

    public boolean dialOutUser(String phoneNumber, String displayName, boolean isCallMe) {
        return ZoomSDK.getInstance().getMeetingService().dialOutUser(phoneNumber, displayName, isCallMe);
    }

    /**
     * Only asks the SDK to cancel while a dial-out is in progress; otherwise it returns false
     * without calling cancelDialOut, so false covers both nothing to cancel and a failed cancel.
     */
    public boolean cancelDialOut(boolean isCallMe) {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if (meetingService.isDialOutInProgress()) {
            Log.d(mTag, "isDialOutInProgress: true");
            return meetingService.cancelDialOut(isCallMe);
        }
        Log.d(mTag, "isDialOutInProgress: false");
        return false;
    }

    //SDK已初始化时先校验会议状态，再进入会议
    public void getConfInfoBymeetingNumber(Context context, String meetingId, String meetingPwd, String propKey, String userId, String displayName, String zoomtoken, String participant_id, String zak, String uId, String password) {
        // Shared gate for all four public entry points; without an initialized SDK no backend
        // request is made and, unless disableAuthFailedPrompt is set, the user sees a long toast.
        if (ZoomSDK.getInstance().isInitialized()) {
            concurrentMeetingTime(meetingId, propKey, userId, displayName, zoomtoken, participant_id, zak, uId, password);
        } else {
            if (!disableAuthFailedPrompt)
                Toast.makeText(context, context.getResources().getString(R.string.auth_fail_cantjoin), Toast.LENGTH_LONG).show();
        }
    }

    private void concurrentMeetingTime(String meetingid, String propKey, final String userId, final String displayName, final String zoomtoken, final String participant_id,
                                       final String zak,
                                       final String uId,
                                       final String password
    ) {
        Retrofit.Builder retrofit = new Retrofit.Builder();
        long time = System.currentTimeMillis();
        try {
            Log.i("concurrentMeetingTime参数", "meetingNo=" + meetingid);
            // Builds a new Retrofit client on every call from the video_api property, so
            // PropertiesTools must already be loaded; authSdk loads config.properties before this
            // is reachable.
            Retrofit build = retrofit.baseUrl(PropertiesTools.getStringValue("video_api"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            APIService mainBackService_interFace_permissionLeisure = build.create(APIService.class);
            // The same millisecond timestamp is hashed into the MD5 signature together with the
            // meeting id and a fixed key segment, and is also sent as a parameter so both sides
            // use one value.
            Observable<MeetingStatusEntity> meetingStatusEntityObservable =
                    mainBackService_interFace_permissionLeisure.checkConfTimeForSdk(meetingid, MD5Tool.getMD5(meetingid + "|YOUR_VIRTUALUSER_AUTHKEY|" + time), time);

            // Because results land on the main thread, gotoMeeting, the SDK start and join calls
            // and every listener below always run on the UI thread.
            meetingStatusEntityObservable.subscribeOn(Schedulers.io())//指定需要被观察者在 io 线程中运行 数据准备的线程
                    .observeOn(AndroidSchedulers.mainThread())//指定消费者是在 UI 线程中运行 数据消费的线程
                    .subscribe(new Observer<MeetingStatusEntity>() {
                        //  数据消费
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(MeetingStatusEntity value) {
                            if (null != value) {
                                Log.i("concurrentMeetingTime", value.getStatus() + ":" + value.getMessage());
                                // accountType 1 disables claiming host with a host key; any other
                                // value enables it, and this happens before the status decides
                                // whether to enter.
                                if (value.getAccountType() == 1) {
                                    BizVideoService.getInstance(context).setClaimHostWithHostKeyActionEnabled(false);
                                } else {
                                    BizVideoService.getInstance(context).setClaimHostWithHostKeyActionEnabled(true);
                                }
                                // Only 201 and 705 stop here, reporting to
                                // mBizConfMeetingInfoListener with a localized message; 100, 102,
                                // 109 and every other status go on to gotoMeeting. Status 705 with
                                // no info listener set ends the flow with nothing shown.
                                if (value.getStatus() == 100) {
                                    gotoMeeting(context, propKey, userId, displayName, zoomtoken, meetingid, participant_id, zak, uId, password);
                                } else if (value.getStatus() == 102) {

                                    gotoMeeting(context, propKey, userId, displayName, zoomtoken, meetingid, participant_id, zak, uId, password);
                                    dismissDialog();
                                } else if (value.getStatus() == 109) {
                                    gotoMeeting(context, propKey, userId, displayName, zoomtoken, meetingid, participant_id, zak, uId, password);
                                    dismissDialog();
                                    //201过期会议
                                } else if (value.getStatus() == 201) {
                                    if (null != context && null != mBizConfMeetingInfoListener) {
                                        mBizConfMeetingInfoListener.meetingInformation(201, context.getResources().getString(R.string.meeting_is_expired));
                                    }
                                    dismissDialog();
                                    //迟到会话
                                } else if (value.getStatus() == 705) {
                                    if (null != context && null != mBizConfMeetingInfoListener) {
                                        mBizConfMeetingInfoListener.meetingInformation(705, context.getResources().getString(R.string.meeting_is_late));
                                    }
                                    dismissDialog();
                                } else {
                                    gotoMeeting(context, propKey, userId, displayName, zoomtoken, meetingid, participant_id, zak, uId, password);
                                    dismissDialog();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A network or parsing failure still enters the meeting, so an
                            // unreachable backend never blocks starting or joining.
                            Log.d(mTag, "接口getConfInfoBymeetingNumber onError e=" + e.toString());
                            gotoMeeting(context, propKey, userId, displayName, zoomtoken, meetingid, participant_id, zak, uId, password);
                            dismissDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // Exceptions while building the client, such as a malformed video_api base URL, are
            // only printed, and the meeting isn't entered.
            e.printStackTrace();
        }
    }

    /**
     * gsonBeanAuthResult 线程与主线程
     */

    private void rxjavaMainThreadAuth(@NonNull GsonBeanAuthResult gsonBeanAuthResult, String channelID, String key) {

        // Status 100 is the only success: the response key, secret and token configure SDK
        // initialization, and channelID and key are stored statically for loginWithUserIdAndSite.
        // Other statuses map to action codes 101 to 2, 109 to 4 and anything else to 10001, each
        // with the server status and message.
        if (gsonBeanAuthResult != null && gsonBeanAuthResult.getStatus() == 100) {
            GsonBeanAuthResult.DataBean data = gsonBeanAuthResult.getData();
            authId = data.getAuthId();
            MxAudioServers.channelId = channelID;
            MxAudioServers.key = key;
            ZoomSDK zoomsdk = ZoomSDK.getInstance();
            ZoomSDKInitParams initParams = new ZoomSDKInitParams();
            initParams.appKey = data.getKey();
            initParams.appSecret = data.getSecret();
            initParams.enableLog = true;
            initParams.enableGenerateDump = true;
            initParams.logSize = 50;
            initParams.jwtToken = data.getToken();
            initParams.domain = "cc.video.example";
            initParams.videoRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack;
            //初始化SDK
            zoomsdk.initialize(context, MxAudioServers.this, initParams);
            // isAutoSuccessed records only the auth outcome; it is set true before SDK
            // initialization has finished, so it doesn't mean the SDK is ready.
            BizVideoService.isAutoSuccessed = true;
        } else {
            BizVideoService.isAutoSuccessed = false;
            if (null != mActionListener) {
                if (gsonBeanAuthResult.getStatus() == 101) {
                    mActionListener.onAction(2, gsonBeanAuthResult.getStatus(), gsonBeanAuthResult.getMessage());
                } else if (gsonBeanAuthResult.getStatus() == 109) {
                    mActionListener.onAction(4, gsonBeanAuthResult.getStatus(), gsonBeanAuthResult.getMessage());
                } else {
                    mActionListener.onAction(10001, gsonBeanAuthResult.getStatus(), gsonBeanAuthResult.getMessage());
                }
            }
        }
    }

    /**
     * 鉴权
     */
    public void authSdk(String channelID, String key) {
        //网络是否连接
        if (NetworkConnectedUtils.isNetworkConnected(context)) {
            try {
                // Loads config.properties into PropertiesTools; concurrentMeetingTime later reads
                // video_api from it, so authSdk must run before any start or join.
                PropertiesTools.getPropertiesIns(context, "config.properties");
                String otherFcake = SystemUtils.getVerName(context);
                //拿到四个参数，请求服务获取返回值
                String signature = MD5Tool.getMD5Digest(channelID + "|" + key);
                // Skipped once the SDK is initialized, so calling authSdk again neither
                // re-authenticates nor calls back mActionListener.
                if (!ZoomSDK.getInstance().isInitialized()) {
                    APITools.INSTANCE.getApiService(context)
                            .auth(channelID, signature, otherFcake, WebServerOperation.getEquipmentInfo(context))
                            .subscribeOn(Schedulers.io())//请求在io线程中执行
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<GsonBeanAuthResult>() {
                                @Override
                                public void accept(GsonBeanAuthResult gsonBeanAuthResult) throws Exception {
                                    Log.i("authRxjava", "new Consumer<GsonBeanAuthResult> 线程=" + Thread.currentThread().getName());
                                    rxjavaMainThreadAuth(gsonBeanAuthResult, channelID, key);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
//                                    线程错误
                                    Log.i("authRxjava", "new Consumer<Throwable>() throwable=" + throwable.toString());
                                    if (null != mActionListener) {
                                        // A failed auth request reports action code 10002 with the
                                        // throwable text, and nothing retries it.
                                        mActionListener.onAction(10002, 0, throwable.toString());
                                    }
                                }
                            }, new Action() {
                                @Override
                                public void run() throws Exception {
//                                    完成
                                    Log.i("authRxjava", "new Action() auth完成");

                                }
                            });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: posts the no-network message to mHandler, which reaches mActionListener
            // later on the handler's thread, and shows a toast straight away.
            Message msg = new Message();
            msg.what = SEND_TOAST_HTTP_STATUS_NONETWORK;
            mHandler.sendMessage(msg);
            ToastUtils.show(context, "network not connnect");

        }
    }

    public void muteMyVideo(boolean on) {
        ZoomSDK.getInstance().getInMeetingService().getInMeetingVideoController().muteMyVideo(on);
    }

    public void muteMyAudio(boolean on) {
        ZoomSDK.getInstance().getInMeetingService().getInMeetingAudioController().muteMyAudio(on);
    }


    public void setPromptText(String promptText) {
        // Kept in shared preferences through SharedPreferencesTools, so the text survives
        // restarts; the application context is used.
        SharedPreferencesTools.INSTANCE.putSeting(context, promptText);
    }

    public String getPromptText() {
        return SharedPreferencesTools.INSTANCE.getString(context);
    }

    public boolean isInitialized() {
        return ZoomSDK.getInstance().isInitialized();
    }

    public boolean isLoginWithUserIdAndSite() {
        return ZoomSDK.getInstance().isLoggedIn();
    }

    public String getVersion() {
        //取sdk版本号
        return ZoomSDK.getInstance().getVersion(context);
    }

    public void setDisablePromptTime(boolean isDisablePromptTime) {
        // Also persisted through SharedPreferencesTools, so the choice survives restarts and
        // isDisablePromptTime reads it back.
        SharedPreferencesTools.INSTANCE.putBoolean(context, isDisablePromptTime);
    }

    public boolean isDisablePromptTime() {
        return SharedPreferencesTools.INSTANCE.getBoolean(context);
    }

    public int getInviteOptions_DATA() {
        return InviteOptions_DATA;
    }

    public void setInviteOptions_DATA(int inviteOptions_DATA) {
        InviteOptions_DATA = inviteOptions_DATA;
    }

    public boolean isShouldShowConnectingUI() {
        return shouldShowConnectingUI;
    }


    public void setShouldShowConnectingUI(boolean shouldShowConnectingUI) {
        this.shouldShowConnectingUI = shouldShowConnectingUI;
    }

    public void setDisableTopBar(boolean disableTopBar) {
        this.disableTopBar = disableTopBar;
    }

    public boolean isDisableBottomBar() {
        return disableBottomBar;
    }

    public void setDisableBottomBar(boolean disableBottomBar) {
        this.disableBottomBar = disableBottomBar;
    }

    public boolean isNo_invite() {
        return no_invite;
    }

    public void setNo_invite(boolean no_invite) {
        this.no_invite = no_invite;
    }

    public void setDisableDriverMode(boolean disableDriverMode) {
        this.disableDriverMode = disableDriverMode;
    }

    public void setDisableCallIn(boolean disableCallIn) {
        this.disableCallIn = disableCallIn;
    }

    public void setDisableCallOut(boolean disableCallOut) {
        this.disableCallOut = disableCallOut;
    }

    public boolean isDisableAuthFailedPrompt() {
        return disableAuthFailedPrompt;
    }

    public void setDisableAuthFailedPrompt(boolean disableAuthFailedPrompt) {
        this.disableAuthFailedPrompt = disableAuthFailedPrompt;
    }

    public boolean isDisableViewerAnnotation() {
        return disableViewerAnnotation;
    }

    public void setDisableViewerAnnotation(boolean disableViewerAnnotation) {
        this.disableViewerAnnotation = disableViewerAnnotation;
    }

    public boolean isDisableMeetingTitle() {
        return disableMeetingTitle;
    }

    public void setDisableMeetingTitle(boolean disableMeetingTitle) {
        this.disableMeetingTitle = disableMeetingTitle;
    }

    public boolean isEnableMinimizeMeeting() {
        return enableMinimizeMeeting;
    }

    public void setEnableMinimizeMeeting(boolean enableMinimizeMeeting) {
        this.enableMinimizeMeeting = enableMinimizeMeeting;
    }

    //最小化服务方法
    public void setMiniWindows(Activity mActivity) {
        //如果不是自定义UI
        if (ZoomSDK.getInstance() != null && ZoomSDK.getInstance().isInitialized()
                && !ZoomSDK.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
            // Only with the SDK's default meeting UI: the delegate reopens the given Activity's
            // class when the meeting is minimized, and the anonymous delegate keeps that Activity
            // referenced while the SDK holds it.
            ZoomSDK.getInstance().getZoomUIService().setZoomUIDelegate(new ZoomUIDelegate() {
                @Override
                public void afterMeetingMinimized(Activity activity) {
                    Intent intent = new Intent(activity, mActivity.getClass());
                    //设置在Activity页面栈的top位置，并不是像singleIntent那样整个栈中只有一个实例
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // 启动该Activity
                    activity.startActivity(intent);
                }

                @Override
                public boolean onClickInviteButton(Context context, List<MeetingInviteMenuItem> list) {
                    // Returning false leaves the invite button to the SDK's default handling.
                    return false;
                }
            });
        }
    }

    public void loginWithUserIdAndSite(Context context, String userId, String userSite) {
        // When the SDK isn't initialized nothing happens and no listener is told.
        if (ZoomSDK.getInstance().isInitialized()) {
            // The signature is MD5 of key, time, userId and userSite joined by bars, using the
            // static key from the last successful auth: key k, time 1000, user u and site s hash
            // k|1000|u|s. userId fills three of the request's parameters.
            long time = System.currentTimeMillis();
            APITools.INSTANCE.getApiService(context)
                    .getSdkLoginInfoByUserId(userId, userId, channelId, userId, MD5Tool.getMD5(key + "|" + time + "|" + userId + "|" + userSite), userSite, time)
                    .subscribeOn(Schedulers.io())//请求在io线程中执行
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<ConfRemainedTimeEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ConfRemainedTimeEntity confRemainedTimeEntity) {
                            // Any status other than 100 logs and toasts the server message and
                            // stops; this branch sends no failure callback to
                            // mBizConfLoginWithUseridAndSiteListener.
                            if (confRemainedTimeEntity == null || confRemainedTimeEntity.getStatus() != 100) {
                                if (!TextUtils.isEmpty(confRemainedTimeEntity.getMessage())) {
                                    LogutilGeorge.logi(mTag, "loginWithUserIdAndSite getSdkLoginInfoByUserId获取登录信息错误 onNext " + confRemainedTimeEntity.getStatus() + " : " + confRemainedTimeEntity.getMessage());
                                } else {
                                    LogutilGeorge.logi(mTag, "loginWithUserIdAndSite getSdkLoginInfoByUserId获取登录信息错误 onNext " + confRemainedTimeEntity.getStatus());
                                }
                                Toast.makeText(context, confRemainedTimeEntity.getMessage(), Toast.LENGTH_LONG).show();
                                return;
                            }

                            try {
                                String loginName = confRemainedTimeEntity.getLoginName();
                                String encrypt_pass = confRemainedTimeEntity.getPass();
                                // The password arrives encrypted and is decrypted before it is
                                // handed to the SDK login.
                                String decrypt_pass = EncryptionDecryption.getEncryptionDecryption().decrypt(encrypt_pass);
                                EncryptionDecryption.getEncryptionDecryption().encrypt(decrypt_pass);

                                // loginWithZoom only starts the login; its outcome arrives in
                                // onZoomSDKLoginResult, which depends on
                                // addBizConfLoginWithUseridAndSiteListener having registered this
                                // object.
                                ZoomSDK.getInstance().loginWithZoom(loginName, decrypt_pass);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Decryption or SDK call failures report code -1 through the login
                                // listener, if one is set.
                                if (null != mBizConfLoginWithUseridAndSiteListener) {
                                    mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(-1L, "sdk login fail " + ex.toString());
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogutilGeorge.logi(mTag, "loginWithUserIdAndSite getSdkLoginInfoByUserId获取登录信息错误 onError e=" + e.toString());
                            if (null != mBizConfLoginWithUseridAndSiteListener) {
                                // A failed info request reports -1 with the error text through the
                                // same listener as a failed SDK login.
                                mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(-1L, "sdk login fail " + e.toString());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    public void logoutWithUserIdAndSite() {
        // Logs out only when the SDK is initialized and logged in; the result arrives through
        // onZoomSDKLogoutResult.
        if (ZoomSDK.getInstance().isInitialized()) {
            if (ZoomSDK.getInstance().isLoggedIn()) {
                ZoomSDK.getInstance().logoutZoom();
            }
        }
    }

    /**
     * Callback of the authentication result
     * 回调的认证结果
     */
    @Override
    public void onZoomSDKLoginResult(long result) {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite onZoomSDKLoginResult loginCode=" + result);
        // Maps login codes to messages: 0 is success; 1 to 6, 9 and 10 get specific texts; any
        // other code, such as 7, gets a generic text ending in the code. The listener must be set,
        // since every branch calls it.
        if (result == 0L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteSuccess(result, "sdk login success");
        } else if (result == 1L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "账号禁用");//账号禁用
        } else if (result == 2L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "用户不存在");//用户不存在
        } else if (result == 3L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "密码错误");//密码错误
        } else if (result == 4L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "账户被锁");//账户被锁
        } else if (result == 5L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "SDK需要更新");//SDK需要更新
        } else if (result == 6L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "多次登录失败");//多次登录失败
        } else if (result == 9L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "账号格式无效");//账号格式无效
        } else if (result == 10L) {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "token无效");//token无效
        } else {
            mBizConfLoginWithUseridAndSiteListener.loginWithUserAndSiteFail(result, "sdk login fail " + result);
        }


    }

    /**
     * Callback of the user-invalidated event
     * 回调的用户失效事件
     */
    @Override
    public void onZoomIdentityExpired() {
        // Only logged; no app listener is told that the identity expired.
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite onZoomIdentityExpired");
    }


    /**
     * Callback of the SDK logging out event
     * 回调的SDK登出事件
     */
    @Override
    public void onZoomSDKLogoutResult(long result) {
        LogutilGeorge.logi(mTag, "loginWithUserIdAndSite onZoomSDKLogoutResult logoutCode=" + result);
        // Both outcomes call logoutWithUserAndSiteSuccess, so only the text tells them apart:
        // result 3 yields the text ending in fail:3.
        if (result == 0L) {
            mBizConfLoginWithUseridAndSiteListener.logoutWithUserAndSiteSuccess("sdk logout success" + result);
        } else {
            mBizConfLoginWithUseridAndSiteListener.logoutWithUserAndSiteSuccess("sdk logout fail:" + result);
        }

    }

    /**
     * 鉴权身份过期回调
     */
    @Override
    public void onZoomAuthIdentityExpired() {
        if (null != mActionListener) {
            mActionListener.onAction(10004, 0, "初始化SDK失败");
        }
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i("AudioServers", "onZoomSDKInitializeResult errorCode=" + errorCode + " internalErrorCode=" + internalErrorCode);
        // Meeting status callbacks are registered only after a successful init; mActionListener
        // then receives errorCode itself as the action code, so code 0 means initialization
        // succeeded.
        if (errorCode == 0) {
            registerMeetingServiceListener();
        }
        if (null != mActionListener) {
            if (errorCode == 0) {
                mActionListener.onAction(errorCode, internalErrorCode, "初始化SDK成功");
            } else {
                mActionListener.onAction(errorCode, internalErrorCode, "初始化SDK失败");
            }
        }
    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] bytes) {

    }

    @Override
    public void onMeetingUserJoin(List<Long> arrayList) {
        // Forwards each joined user id one at a time; these events only arrive after
        // addBizInMeetingServiceListener registered this object, which also set the listener.
        for (Long userId : arrayList) {
            Log.i("Audioservice", "onMeetingUserJoin = " + String.valueOf(userId));
            mBizInMeetingServiceListener.getMeetingUserJoin(userId);
        }
    }


    @Override
    public void onMeetingUserLeave(List<Long> arrayList) {
        // Mirrors the join callback: one listener call per departing user id.
        for (Long userId : arrayList) {
            Log.i("Audioservice", "onMeetingUserLeave = " + String.valueOf(userId));
            mBizInMeetingServiceListener.getMeetingUserLeave(userId);
        }
    }

    @Override
    public void onMeetingUserUpdated(long l) {
    }

    @Override
    public void onWebinarNeedRegister() {

    }

    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean b, boolean b1, InMeetingEventHandler inMeetingEventHandler) {

    }

    @Override
    public void onMeetingLeaveComplete(long ret) {
        // Shows the same toast for every leave completion, whatever ret holds.
        ToastUtils.show(context, "主持人结束会议");
    }

    @Override
    public void onMeetingFail(int errorCode, int internalErrorCode) {

    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int i, int i1) {
        if (meetingStatus == MeetingStatus.MEETING_STATUS_CONNECTING) {
            // time1 marks CONNECTING so the IDLE branch can log how long the meeting took; if IDLE
            // arrives without a CONNECTING first, time1 still holds 0 or the previous meeting's
            // value.
            time1 = System.currentTimeMillis();
            Log.i("AudioServers", "SDK会议状态打印,会议开始时间=" + time1);
        }
        Log.i("AudioServers", "SDK会议状态打印：" + meetingStatus);
        dismissDialog();
        if (null != bizConfMeetingServiceListener) {
            // The SDK status is converted to BizconfMeetingStatus before forwarding, and the two
            // int codes are passed through unchanged.
            BizconfMeetingStatus bizconfMeetingStatus = BizconfMeetingStatus.getmValue(meetingStatus);
            bizConfMeetingServiceListener.onMeetingStatusChanged(bizconfMeetingStatus, i, i1);
        }
        // IDLE is treated as the meeting finished and INMEETING as joined; other statuses reach
        // only the status listener.
        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            Log.i("AudioServers", "SDK会议状态打印,开始到结束时间=" + (System.currentTimeMillis() - time1) + "\n");
            if (null != mBizMeetingServiceListener)
                mBizMeetingServiceListener.onMeetingFinished();
        }else if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING){
            if (null != mBizMeetingServiceListener){
                mBizMeetingServiceListener.inMeetingStatus();
            }

        }

    }

    @Override
    public void onLiveStreamStatusChange(InMeetingLiveStreamController.MobileRTCLiveStreamStatus mobileRTCLiveStreamStatus) {
        Log.i("AudioService", "mobileRTCLiveStreamStatus=" + mobileRTCLiveStreamStatus);
        if (null != mBizInMeetingLiveStreamListener)
            mBizInMeetingLiveStreamListener.onLiveStreamStatusChange(mobileRTCLiveStreamStatus);
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
        Log.i("AudioService", "mobileRTCLiveStreamStatus=" + inMeetingChatMessage);
    }

    @Override
    public void onMeetingHostChanged(long l) {
        Log.i("AudioService", "onMeetingHostChanged userId=" + l);
    }

    @Override
    public void onHostAskUnMute(long l) {
    }

    @Override
    public void onHostAskStartVideo(long l) {
    }

    @Override
    public void onSilentModeChanged(boolean b) {
        Log.i("AudioService", "inSilentMode=" + b);
    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long l) {

    }

    @Override
    public void onActiveVideoUserChanged(long l) {

    }

    @Override
    public void onMyAudioSourceTypeChanged(int i) {
    }

    @Override
    public void onSpotlightVideoChanged(boolean b) {
    }

    @Override
    public void onUserVideoStatusChanged(long l) {
    }

    @Override
    public void onUserVideoStatusChanged(long l, InMeetingServiceListener.VideoStatus videoStatus) {
    }

    @Override
    public void onUserAudioStatusChanged(long l) {

    }

    @Override
    public void onUserAudioStatusChanged(long l, InMeetingServiceListener.AudioStatus audioStatus) {

    }

    @Override
    public void onUserAudioTypeChanged(long l) {

    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long l, boolean b) {


    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {

    }


    @Override
    public void onSinkAllowAttendeeChatNotification(int i) {

    }


    @Override
    public void onMeetingActiveVideo(long l) {

    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {

    }

    public void oHostChanged(long l) {

    }

    @Override
    public void onUserNetworkQualityChanged(long l) {

    }

    @Override
    public void onRecordingStatus(InMeetingServiceListener.RecordingStatus recordingStatus) {

    }

    @Override
    public void onFreeMeetingUpgradeToGiftFreeTrialStart() {

    }

    @Override
    public void onFreeMeetingUpgradeToGiftFreeTrialStop() {

    }

    @Override
    public void onFreeMeetingReminder(boolean b, boolean b1, boolean b2) {

    }

    @Override
    public void onFreeMeetingNeedToUpgrade(FreeMeetingNeedUpgradeType upgradeType, String string) {

    }

    @Override
    public void onFreeMeetingUpgradeToProMeeting() {

    }

    @Override
    public void onClosedCaptionReceived(String caption) {

    }

    @Override
    public void onUserNameChanged(long l, String s) {

    }

    @Override
    public void onMeetingCoHostChanged(long l) {

    }

    @Override
    public void onDirectShareStatusUpdate(DirectShareStatus shareStatus, IDirectShareViaMeetingIDOrPairingCodeHandler handler) {
        if (null != bizConfIDirectShareServiceHelperEvent) {
            // The SDK share status is converted to BizConfDirectShareStatus and forwarded with the
            // code saved by setDirectShareService.
            BizConfDirectShareStatus status1 = BizConfDirectShareStatus.getmValue(shareStatus);
            bizConfIDirectShareServiceHelperEvent.onDirectShareStatusUpdate(status1, handler, meetingIDOrPairingCode);
        }
    }

    @Override
    public void onParingRoomSystemResult(InviteRoomSystemHelper.PairingRoomSystemResult pairingRoomSystemResult, long sendPairingCodeUserID) {
        bizConfInviteRoomSystemListener.onParingRoomSystemResult(pairingRoomSystemResult, sendPairingCodeUserID);
    }

    @Override
    public void onCallOutRoomSystemStatusChanged(InviteRoomSystemHelper.CallOutRoomSystemStatus callOutRoomSystemStatus) {
        bizConfInviteRoomSystemListener.onCallOutRoomSystemStatusChanged(callOutRoomSystemStatus);
    }

    @Override
    public void onSinkAttendeeChatPriviledgeChanged(int i) {

    }

    public void assignCohost(long userid) {
        ZoomSDK.getInstance().getInMeetingService().assignCohost(userid);
    }

    public void revokeCohost(long userid) {
        ZoomSDK.getInstance().getInMeetingService().revokeCohost(userid);
    }

    public void makeHost(long userid) {
        ZoomSDK.getInstance().getInMeetingService().makeHost(userid);
    }

    public void reclaimHost() {
        ZoomSDK.getInstance().getInMeetingService().reclaimHost();
    }

    public List<Long> getInMeetingUserIdList() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingUserList();
    }

    public String getInMeetingUsername(long userid) {
        // getUserInfoById is used without a check, so userid must belong to a current participant.
        return ZoomSDK.getInstance().getInMeetingService().getUserInfoById(userid).getUserName();
    }

    public void setVideoQuality720p(boolean isVideoQuality720p) {
        ZoomSDK.getInstance().getMeetingSettingsHelper().enable720p(isVideoQuality720p);
    }

    public void setDIsableH323Callout(boolean isDisableH323Callout) {
        if (ZoomSDK.getInstance() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setNoInviteH323RoomCallOutEnabled(isDisableH323Callout);
        }
    }

    public void setDIsableH323Callin(boolean isDisableH323Callin) {
        if (ZoomSDK.getInstance() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setNoInviteH323RoomCallInEnabled(isDisableH323Callin);
        }
    }

    public void setDIsableHostLeaveMeeting(boolean isDisableHostLeaveMeeting) {
        ZoomSDK.getInstance().getMeetingSettingsHelper().setNoLeaveMeetingButtonForHostEnabled(isDisableHostLeaveMeeting);
    }

    public void setDIsableHintMeeage(boolean isDisableHintMeeage) {
        if (ZoomSDK.getInstance() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setNoUserJoinOrLeaveTipEnabled(isDisableHintMeeage);
        }
    }

    public void setDIsableVideoShare(boolean isDisableVideoShare) {
        if (ZoomSDK.getInstance() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setLargeShareVideoSceneEnabled(isDisableVideoShare);
        }
    }

    public void setDIsableCaptionHiddle(boolean isDisableCaptionHiddle) {
        ZoomSDK.getInstance().getMeetingSettingsHelper().setClosedCaptionHidden(isDisableCaptionHiddle);
    }

    public String[] getBizConfH323Address() {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().getH323Address();
    }

    public String getBizConfH323Password() {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().getH323Password();
    }

    public MobileRTCSDKError stopLiveStream() {
        MobileRTCSDKError mobileRTCSDKError = ZoomSDK.getInstance().getInMeetingService().getInMeetingLiveStreamController().stopLiveStream();
        return mobileRTCSDKError;
    }

    public boolean isShowStream() {
        return isShowStream;
    }

    public void setShowStream(boolean showStream) {
        isShowStream = showStream;
    }

    public boolean bizConfcallOutRoomSystem(RoomSystemDevice roomSystemDevice) {
        // The call-out outcome arrives later through onCallOutRoomSystemStatusChanged, which
        // forwards to the listener set by addBizConfInviteRoomSystemListener.
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().callOutRoomSystem(roomSystemDevice);
    }

    public boolean bizConfCancelCallOutRoomSystem() {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().cancelCallOutRoomSystem();
    }

    public List<RoomSystemDevice> getBizConfRoomDevices() {
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().getRoomDevices();
    }

    public boolean sendMeetingPairingCode(long meetingNumber, String pairingCode) {
        // The pairing result arrives later through onParingRoomSystemResult, forwarded to the same
        // room-system listener.
        return ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().sendMeetingPairingCode(meetingNumber, pairingCode);
    }

    public void setLockMeeting(boolean on) {
        if (null != ZoomSDK.getInstance()) {
            ZoomSDK.getInstance().getInMeetingService().lockMeeting(on);
        }
    }

    public void setDirectShareService(String sharecode) {
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            // The code is stored first so onDirectShareStatusUpdate can pass it along, and this
            // object is set as the event receiver before startDirectShare so early status updates
            // reach it.
            meetingIDOrPairingCode = sharecode;
            ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().setEvent(this);
            ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().startDirectShare();
        }
    }

    public void setAutoConnectVoIPWhenJoinMeeting(boolean autoConnect) {
        MeetingSettingsHelper meetingSettingsHelper = ZoomSDK.getInstance().getMeetingSettingsHelper();
        if (ZoomSDK.getInstance() != null && meetingSettingsHelper != null) {
            meetingSettingsHelper.setAutoConnectVoIPWhenJoinMeeting(autoConnect);
        }
    }

    public boolean isEndButtonStatus() {
        return endButtonStatus;
    }

    public void setEndButtonStatus(boolean endButtonStatus) {
        this.endButtonStatus = endButtonStatus;
    }

    public int getMeetingViewOptions() {
        return meetingViewOptions;
    }

    public void setMeetingViewOptions(int meetingViewOptions) {
        this.meetingViewOptions = meetingViewOptions;
    }

    public void setMeetingSettingCloseCamera(boolean meetingSettingCloseCamera) {
        this.meetingSettingCloseCamera = meetingSettingCloseCamera;
    }

    public void setMeetingSettingConnectAudio(boolean meetingSettingConnectAudio) {
        this.meetingSettingConnectAudio = meetingSettingConnectAudio;
    }

    /**
     * Millisecond time of the last CONNECTING status, read when IDLE arrives to log the meeting's
     * duration.
     */
    public long time1 = 0;

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean isMuteAudio) {
        MeetingSettingsHelper meetingSettingsHelper = ZoomSDK.getInstance().getMeetingSettingsHelper();
        if (ZoomSDK.getInstance() != null && meetingSettingsHelper != null) {
            meetingSettingsHelper.setMuteMyMicrophoneWhenJoinMeeting(isMuteAudio);
        }
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean enabled) {
        if (ZoomSDK.getInstance() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setTurnOffMyVideoWhenJoinMeeting(enabled);
        }
    }

    public void setMuteOnEntry(boolean isMuteOnEntry) {
        ZoomSDK.getInstance().getInMeetingService().getInMeetingAudioController().setMuteOnEntry(isMuteOnEntry);
        MobileRTCSDKError ret = MobileRTCSDKError.SDKERR_SUCCESS;
    }

}

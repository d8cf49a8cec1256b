/*
 * Gives host apps one facade over the meeting SDK. Most methods forward straight to the shared
 * AudioServers object, while others query or configure the ZoomSDK singleton directly through its
 * in-meeting, pre-meeting and meeting-settings services. getInstance must run first, because it is
 * the only place that assigns the static AudioServers reference that the forwarding methods
 * dereference. Some settings are mirrored into fields of this object when they are forwarded, but
 * most getters read back from AudioServers or the SDK rather than from those fields.
 * joinMeetingUrl and startMeetingUrl turn a URL-encoded link into the same join and start calls
 * that the explicit-parameter methods make.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import meeting.confcloud.cn.bizaudiosdk.activity.CustomMeetingActivity;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.ActionListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfEndClickListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfIDirectShareServiceHelperEvent;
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
import meeting.confcloud.cn.bizaudiosdk.tools.SharedPreferencesTools;

import us.zoom.androidlib.util.LanguageUtil;
import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.sdk.RoomSystemDevice;
import us.zoom.sdk.ZoomSDK;

public class BizVideoService {
    /**
     * Shared by every caller and assigned only inside getInstance; every forwarding method
     * dereferences it, so getInstance must have run before any of them is called.
     */
    public static AudioServers audioServers;
    /**
     * Lazily created process-wide instance returned by getInstance; nothing in this class resets
     * it.
     */
    public static BizVideoService videoService;
    /**
     * Holds whatever activity was last passed to setVideoContext; this class only stores and
     * returns it.
     */
    public CustomMeetingActivity videoContext;
    /**
     * Cache refreshed from the SDK settings helper by isDisableShowVideoPreviewWhenJoinMeeting;
     * when the helper is null, the last cached value (initially false) is returned instead.
     */
    public boolean disableShowVideoPreviewWhenJoinMeeting;
    /**
     * Cache refreshed by isEnableShowMyMeetingElapseTime in the same way, falling back to the last
     * cached value (initially false) when the settings helper is null.
     */
    public boolean enableShowMyMeetingElapseTime;
    /**
     * Returned directly by its getter and written only when the SDK settings helper exists, so a
     * set call made without a helper leaves the old value in place.
     */
    public boolean claimHostWithHostKeyActionEnabled;

    /**
     * Written by setEnableMinimizeMeeting together with AudioServers, but isEnableMinimizeMeeting
     * answers from AudioServers, not from this field.
     */
    public boolean  enableMinimizeMeeting;
    /**
     * Written by setDisableViewerAnnotation together with AudioServers, while
     * isDisableViewerAnnotation answers from AudioServers.
     */
    public boolean  disableViewerAnnotation;
    /**
     * Changed only together with the SDK call, and only when the settings helper exists.
     */
    public boolean  galleryVideoViewDisable;
    /**
     * Always updated by setVideoOnWhenMyShare, even when the settings helper is missing and the
     * SDK is therefore not told.
     */
    public boolean  videoOnWhenMyShare;
    public boolean disableTopBar;
    public BizConfMeetingErrorListener bizConfMeetingErrorListener;
    public BizConfMeetingEndReasonListener bizConfMeetingEndReasonListener;
    /**
     * Static, so a value set through any reference is seen by all callers; it defaults to false.
     */
    public static boolean isShowContactsImg;
    public static boolean isAutoSuccessed;
    /**
     * Raw language string last given to setAppLanguage; it is null until that method is called.
     */
    public String appLanguage;
    /**
     * Plain flag that is stored and returned by its two accessors only.
     */
    public boolean isConCurrenceMeeingShowImg = false;
    public boolean no_webinar_register_dialog = false;
    public boolean setCustomBizConfMeetingEndReason = false;
    public boolean isCustomBizConfMeetingError = false;
    public boolean disableAuthFailedPrompt;
    public boolean disableDriverMode = false;

    public boolean shouldShowConnectingUI;
    public boolean isShowStream;
    public boolean isStartDirectShare;
    /**
     * Asks the in-meeting service for the current meeting URL on every call; nothing is cached
     * here, so the result always reflects what the SDK reports at that moment.
     */
    public String getjoinMeetingURL(){
        return ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingUrl();
    }
    /**
     * synchronized makes concurrent first calls create at most one AudioServers and one
     * BizVideoService. AudioServers is built from the application context rather than from the
     * caller's context, and the context passed on later calls is ignored once both objects exist.
     */
    public static synchronized BizVideoService getInstance(Context context) {
        if (audioServers == null) {
            audioServers = AudioServers.getInstance(context.getApplicationContext());
        }
        if (videoService == null) {
            videoService = new BizVideoService();
        }
        return videoService;
    }
    /**
     * 判断指定包的应用名称是否为空或不含 ZOOM
     * @param context
     * @param package_name 包名
     * @return
     */
    public boolean SetMyAppResourse(Context context,String package_name) {
        // Builds a context for the named package, with its code included and the security check
        // skipped, so that the package's resources can be read.
        Context otherContext = null;
        try {
            otherContext = context.createPackageContext(package_name, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (otherContext == null) {
            return true;
        }
        // The resource is looked up by name in the other package's resources. The result is
        // true when that name is empty or lacks the exact
        // uppercase text ZOOM. For example, "ZOOM Cloud" gives false, while "Meetings" or a
        // lowercase "zoom" gives true, because contains is case-sensitive.
        int nameId = otherContext.getResources().getIdentifier("zm_app_name", "string", package_name);
        String app_name = nameId == 0 ? null : otherContext.getResources().getString(nameId);
        return TextUtils.isEmpty(app_name)||!app_name.contains("ZOOM");
    }
    public boolean isShouldShowConnectingUI() {
        // Reads the flag from AudioServers; the shouldShowConnectingUI field of this class is not
        // consulted.
        return audioServers.isShouldShowConnectingUI();
    }

    /**
     * 在会议连接过程中，是否显示连接界面
     * @param flag 为true，则显示界面，为false则不显示界面
     */
    public void setShouldShowConnectingUI(boolean flag) {
        audioServers.setShouldShowConnectingUI(flag);
    }

    public boolean isDisableViewerAnnotation() {
        return audioServers.isDisableViewerAnnotation();
    }

    /**
     * 设置观众进入会议时的标注权限
     * @param disableViewerAnnotation true：进入房间时观众没有批注权限
     */
    public void setDisableViewerAnnotation(boolean disableViewerAnnotation) {
        // Both the local field and AudioServers are updated, so either source reflects this call.
        this.disableViewerAnnotation = disableViewerAnnotation;
        audioServers.setDisableViewerAnnotation(disableViewerAnnotation);
    }

    @Deprecated
    private boolean isDisablePromptTime(Context context) {
        // Fetches AudioServers through its own getInstance with the given context instead of
        // through the static field, so it does not depend on getInstance of this class having run.
        return  AudioServers.getInstance(context).isDisablePromptTime();
    }

    public boolean isDisplayPromptTime(Context context) {
        // Returns the stored disable-prompt-time flag unchanged; there is no inversion, so true
        // here means exactly what isDisablePromptTime of AudioServers reports.
        return isDisablePromptTime(context);
    }

    public void setDisplayPromptTime(Context context,boolean value) {
         // Passes value straight through as the disable flag, matching isDisplayPromptTime, so a
         // value written here reads back unchanged.
         setDisablePromptTime(context,value);
    }

    @Deprecated
    private void setDisablePromptTime(Context context,boolean value) {
        AudioServers.getInstance(context).setDisablePromptTime(value);
    }

    /**
     * 获取对话框提示文字
     *
     * @param context
     * @return 文字
     */
    public String getPromptText(Context context) {
        // Like the other context-taking accessors, this goes through
        // AudioServers.getInstance(context) rather than through the static audioServers field.
        return AudioServers.getInstance(context).getPromptText();
    }

    /**
     * 设置对话框提示文字
     *
     * @param context
     * @param txt
     */
    public void setPromptText(Context context,String txt) {
         AudioServers.getInstance(context).setPromptText(txt);
    }
    /**
     * @param listener 侦听sdk认证情况
     */
    public void addActionListener(ActionListener listener) {
        audioServers.addActionListener(listener);
    }

    /**
     * 获取当前会议的Meetingid
     *
     * @return
     */
    public String getMeetingID(){
        // String concatenation converts whatever the SDK returns into text; a null would become
        // the four characters null rather than being returned as null.
        return ""+ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingID();
    }
    /**
     * 获取当前会议号
     *
     * @return
     */
    public String getMeetingNumber() {
        // Same string conversion as getMeetingID, applied to the current meeting number.
        return "" + ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingNumber();
    }

    /**
     * 查看是否不显示网络研讨会注册对话框
     *
     * @param context
     * @return
     */
    public boolean isNo_webinar_register_dialog(Context context) {
        // Reads the flag through AudioServers.getInstance(context), so it works even when the
        // static field has not been set by getInstance here.
        return AudioServers.getInstance(context).isNo_webinar_register_dialog();
    }

    /**
     * 设置是否不显示网络研讨会注册对话框
     * @param context
     * @param value
     */
    public void setNo_webinar_register_dialog(Context context,boolean value) {
         AudioServers.getInstance(context).setNo_webinar_register_dialog(value);
    }


    /**
     * 获取会议主题
     *
     * @return
     */
    public String getMeetingTopic() {
        // Concatenation with an empty string turns a null topic into the text null instead of
        // returning null.
        return "" + ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingTopic();
    }

    /**
     * 获取在线参会者列表
     *
     * @return
     */
    public List<Long> getInMeetingUserIdList() {
        return audioServers.getInMeetingUserIdList();
    }

    /**
     * 获取会议中成员名称
     *
     * @param id
     * @return
     */
    public String getInMeetingUsername(long id) {
        return audioServers.getInMeetingUsername(id);
    }

    /**
     * 授权sdk
     *
     * @param key
     * @param secrete
     */
    public void authSdk(String key, String secrete) {
        // The key and secret go to AudioServers unchanged; isAuthSuccess later reports whether
        // AudioServers considers itself initialized.
        audioServers.authSdk(key, secrete);
    }

    /**
     * 加入会议
     *
     * @param userName  显示名称
     * @param meetingNo 会议号
     * @param password  密码
     * @param confid
     * @param cuid
     */
    public void joinMeeting(Context context,String userName, String meetingNo, String password, String confid, String cuid) {
         // Overload that takes a password. joinMeetingUrl chooses this overload when its link
         // carries a non-empty pwd and uses the four-argument form otherwise.
         audioServers.joinMeeting(context,userName, meetingNo, password, confid, cuid);
     }

    /**
     * 加入会议
     *
     * @param userName  显示名称
     * @param meetingNo 会议号
     * @param confid
     * @param cuid
     */
    public void joinMeeting(Context context,String userName, String meetingNo, String confid, String cuid) {
         // Overload without a password, chosen by joinMeetingUrl when pwd is absent or empty.
         audioServers.joinMeeting(context,userName, meetingNo, confid, cuid);
    }
    /**
     * 通过会议链接加入会议
     *
     * @param url 会议链接
     */
    public void joinMeetingUrl(Context context,String url) {
        // The whole link is URL-decoded as UTF-8 before parsing. A fully percent-encoded link such
        // as https%3A%2F%2Fhost%2Fjoin%3Fconfno%3D123 therefore becomes a normal URI whose path
        // and query can then be read.
        Uri uri = null;
        try {
            uri = TextUtils.isEmpty(url)?null:Uri.parse(URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only links whose path is exactly /join are accepted; any other path, including /start,
        // ends in the format-error toast at the bottom.
        if(uri != null && "/join".equals(uri.getPath())){
            String username=uri.getQueryParameter("uname");
            // A missing or empty uname falls back to a fixed default display name.
            username=TextUtils.isEmpty(username)?"测试账号":username;
            String confno=uri.getQueryParameter("confno");
            String pwd=uri.getQueryParameter("pwd");
            String confid=uri.getQueryParameter("confid");
            String cuid=uri.getQueryParameter("cuid");
            // confno is the only required parameter; without it, a short format-error toast is
            // shown and nothing is joined.
            if(TextUtils.isEmpty(confno)){
                Toast.makeText(context,"格式错误",Toast.LENGTH_SHORT).show();
                return;
            }
            // The webinar token is reset before every accepted link so that a tk from an earlier
            // link cannot carry over. It is then set again only when this link has a non-empty tk.
            audioServers.setWebinar_token("");
            if(!TextUtils.isEmpty(uri.getQueryParameter("tk"))){
                audioServers.setWebinar_token(uri.getQueryParameter("tk"));
            }
            // A non-empty pwd selects the password overload. For example, /join?confno=123&pwd=abc
            // calls the six-argument joinMeeting, while /join?confno=123 calls the five-argument
            // one. confid and cuid are passed exactly as read, possibly null.
            if(!TextUtils.isEmpty(pwd))
                audioServers.joinMeeting(context,username, confno, pwd, confid, cuid);
            else
                audioServers.joinMeeting(context,username, confno, confid, cuid);


        } else {
            Toast.makeText(context,"格式错误",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 开始一个会议
     *
     * @param userID 帐号id
     * @param userName  显示名称
     * @param accessToken access_token
     * @param meetingNo 会议号
     * @param cuid
     * @param zak
     */
    public void startMeeting(Context context,String userID, String userName, String accessToken, String meetingNo, String cuid, String zak) {
        // Forwarded as-is; startMeetingUrl takes this path when ZoomSDK reports no logged-in user.
        audioServers.startMeeting(context,userID, userName, accessToken, meetingNo, cuid, zak);
    }
    /**
     * 开始会议
     *
     * @param
     */
    public void startMeetingWaterMark(Context context,String userName,String meetingNo,String cuid ) {
        // Carries no user id, token or zak; startMeetingUrl chooses it only when ZoomSDK reports a
        // logged-in user.
        audioServers.startMeetingWaterMark(context, userName,  meetingNo,  cuid );
    }
    /**
     * 通过会议链接开始会议
     *
     * @param
     */
    public void startMeetingUrl(Context context,String url) {
        Uri uri = null;
        try {
            // The link is decoded and parsed exactly as in joinMeetingUrl.
            uri = TextUtils.isEmpty(url)?null:Uri.parse(URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
            // Accepts only the /start path; /join links and any other path get the format-error
            // toast.
            if(uri != null && "/start".equals(uri.getPath())){
                String username=uri.getQueryParameter("uname");
                username=TextUtils.isEmpty(username)?"测试账号":username;
                String confno=uri.getQueryParameter("confno");
                String uid=uri.getQueryParameter("uid");
                String token=uri.getQueryParameter("token");
                String cuid=uri.getQueryParameter("cuid");
                String zak=uri.getQueryParameter("zak");
                // zak falls back to token when it is absent or empty. For example,
                // /start?confno=123&uid=u1&token=t1 yields zak t1, while adding zak=z1 to the link
                // keeps z1.
                zak=TextUtils.isEmpty(zak)?token:zak;
                // As with joining, confno is required, and a missing value ends the call after a
                // toast.
                if(TextUtils.isEmpty(confno)){
                    Toast.makeText(context,"格式错误",Toast.LENGTH_SHORT).show();
                    return;
                }
            // With a logged-in SDK session, the meeting starts through the watermark call using
            // only the name, number and cuid. Otherwise the uid, token and zak from the link are
            // passed to startMeeting.
            if(ZoomSDK.getInstance().isLoggedIn())
                audioServers.startMeetingWaterMark(context,username,confno,cuid);
            else
                audioServers.startMeeting(context,uid,username,token,confno,cuid,zak);
        } else {
            Toast.makeText(context,"格式错误",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 是否可以开始直接分享
     *
     * @param
     */
    public boolean canStartDirectShare() {
        // Defaults to false, which is also the answer when the pre-meeting service is unavailable.
        boolean ret = false;
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            ret = ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().canStartDirectShare();
        }
        return ret;
    }

    /**
     * 是否正在分享
     *
     * @param
     */
    public boolean isDirectShareInProgress() {
        // Reports false instead of querying when the pre-meeting service is null.
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            return ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().isDirectShareInProgress();
        } else {
            return false;
        }
    }
    /**
     * 分享
     *
     * @param
     */
    public void startDirectShare(String path) {
        // Hands the path to AudioServers, which sets up the direct share; stopDirectShare and
        // isDirectShareInProgress talk to the SDK directly instead.
        audioServers.setDirectShareService(path);
    }
    /**
     * 停止分享
     *
     * @param
     */
    public void stopDirectShare() {
        // Does nothing when the pre-meeting service is null.
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().stopDirectShare();
        }
    }

    /**
     * 是否已经授权
     *
     * @return true已经授权
     * false未经授权
     */
    public boolean isAuthSuccess(){
        // Authorization success is taken to be AudioServers being initialized; no separate flag is
        // kept in this class.
        return audioServers.isInitialized();
    }

    /**
     * 将用户设为host
     *
     * @param userId
     */
    public void makeHost(long userId) {
        audioServers.makeHost(userId);
    }

    /**
     * 收回host权限
     */
    public void reclaimHost() {
        audioServers.reclaimHost();
    }

    /**
     * 指定联席主持人
     */
    public void assignCohost(long userId) {
        audioServers.assignCohost(userId);
    }
    /**
     * 撤销联席主持人
     */
    public void revokeCohost(long userId) {
        audioServers.revokeCohost(userId);
    }
    /**
     * 设置会议界面选项
     *
     * @param options
     */
    public void setMeetingViewOptions(int options) {
        audioServers.setMeetingViewOptions(options);
    }
    /**
     * 是否允许最小化会议
     *
     */
    public boolean isEnableMinimizeMeeting() {
        return audioServers.isEnableMinimizeMeeting();
    }
    /**
     * 设置是否允许最小化会议
     *
     * @param enableMinimizeMeeting
     */
    public void setEnableMinimizeMeeting(boolean enableMinimizeMeeting) {
        // Stored both locally and in AudioServers; isEnableMinimizeMeeting answers from
        // AudioServers.
        this.enableMinimizeMeeting = enableMinimizeMeeting;
        audioServers.setEnableMinimizeMeeting(enableMinimizeMeeting);
    }

    public boolean isClaimHostWithHostKeyActionEnabled() {
        // Returns the last value accepted by the setter (default false); it is not read back from
        // the SDK.
        return claimHostWithHostKeyActionEnabled;
    }

    /**
     * 是否允许用户输入host key 获得主持人权限
     *
     * @param claimHostWithHostKeyActionEnabled
     */
    public void setClaimHostWithHostKeyActionEnabled(boolean claimHostWithHostKeyActionEnabled) {
        // When the SDK settings helper is null, the call is ignored completely and the cached
        // field keeps its previous value.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.claimHostWithHostKeyActionEnabled = claimHostWithHostKeyActionEnabled;
            ZoomSDK.getInstance().getMeetingSettingsHelper().setClaimHostWithHostKeyActionEnabled(claimHostWithHostKeyActionEnabled);
        }
    }

    /**
     * 添加会议结束监听
     *
     * @param
     */
    public void addMeetingFinishedListener(BizMeetingFinishedListener listener) {
        audioServers.addMeetingFinishedListener(listener);
    }

    /**
     * 是否禁用鉴权失败提示
     *
     * @param
     */
    public boolean isDisableAuthFailedPrompt() {
        return audioServers.isDisableAuthFailedPrompt();
    }
    /**
     * 设置是否禁用鉴权失败提示
     *
     * @param
     */
    public void setDisableAuthFailedPrompt(boolean disableAuthFailedPrompt) {
        audioServers.setDisableAuthFailedPrompt(disableAuthFailedPrompt);
    }
    /**
     * 取消呼出
     *
     * @param
     */
    public  boolean  cancelDialOut(boolean canceInvite) {
        return audioServers.cancelDialOut(canceInvite);
    }
    /**
     * 呼出用户
     *
     * @param
     */
    public  boolean  dialOutUser(String id,String phoneNum,boolean force) {
        return audioServers.dialOutUser(id,phoneNum,force);
    }
    /**
     * 设置是否关闭摄像头
     *
     * @param
     */
    public void setMeetingSettingCloseCamera(boolean closeCamera) {
        audioServers.setMeetingSettingCloseCamera(closeCamera);
    }

    /**
     * 设置是否连接音频
     *
     * @param connectAudio
     */
    public void setMeetingSettingConnectAudio(boolean connectAudio) {
        audioServers.setMeetingSettingConnectAudio(connectAudio);
    }

    /**
     * 设置是否禁用驾驶模式
     *
     * @param driverMode
     */
    public void setDisableDriverMode(boolean driverMode) {
        audioServers.setDisableDriverMode(driverMode);
    }
    /**
     * 设置muteMyVideo
     *
     * @param mute
     */
    public void muteMyVideo(boolean mute) {
        audioServers.muteMyVideo(mute);
    }
    /**
     * 设置入会时是否静音麦克风
     *
     * @param mute
     */
    public void setMuteMyMicrophoneWhenJoinMeeting(boolean mute) {
        audioServers.setMuteMyMicrophoneWhenJoinMeeting(mute);
    }

    /**
     * 设置静音
     *
     * @param mute
     */
    public void muteMyAudio(boolean mute) {
        audioServers.muteMyAudio(mute);
    }
    /**
     * 设置自动连接语音
     *
     * @param autoConnectVoIPWhenJoinMeeting 为ture时把语音接上；
     */
    public void setAutoConnectVoIPWhenJoinMeeting(boolean autoConnectVoIPWhenJoinMeeting) {
        audioServers.setAutoConnectVoIPWhenJoinMeeting(autoConnectVoIPWhenJoinMeeting);
    }
    /**
     * 设置退出会议
     *
     * @param endMeetingIfHost
     */
    public void leaveCurrentMeeting(boolean endMeetingIfHost) {
        audioServers.leaveCurrentMeeting(endMeetingIfHost);
    }

    /**
     * 获取会议界面
     *
     * @return
     */

    public CustomMeetingActivity getVideoContext() {
        return videoContext;
    }

    /**
     * 设置会议界面
     *
     * @param
     */

    public void setVideoContext(CustomMeetingActivity videoContext) {
        this.videoContext = videoContext;
    }

    public void setMiniWindows(Activity telVoiceActivity) {
        audioServers.setMiniWindows(telVoiceActivity);
    }

    public boolean isMeetingHost() {
        // Queried live from the in-meeting service on each call; nothing is cached.
        return ZoomSDK.getInstance().getInMeetingService().isMeetingHost();
    }

    public boolean isRecurringMeeting() {
        MeetingItem meetingItem = ZoomSDK.getInstance().getPreMeetingService().getMeetingItemByUniqueId(ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingNumber());
        return meetingItem != null && meetingItem.isRecurringMeeting();
    }

    public String getAppLanguage() {
        // Returns the raw string last passed to setAppLanguage, not the locale actually in effect.
        return appLanguage;
    }

    public void setAppLanguage(Context mcontext, String mAppLanguage) {
        // The field is set before the Locale is built from it. The string becomes only the
        // language part, so "en" gives Locale("en") with no country set.
        this.appLanguage = mAppLanguage;
        Locale locale = new Locale(appLanguage);
        LanguageUtil.setAppLocale(mcontext, locale);
    }

    /**
     * logout
     */
    public void logoutWithUserIdAndSite(){
        audioServers.logoutWithUserIdAndSite();
    }
    /**
     * login
     */
    public void loginWithUserIdAndSite(Context context,String userid, String password){
        audioServers.loginWithUserIdAndSite(context,userid,password);
    }
    public void removeBizConfLoginWithUseridAndSiteListener(){
         audioServers.removeBizConfLoginWithUseridAndSiteListener();
    }

    /**
     * addBizConfLoginWithUseridAndSiteListener
     */
    public void addBizConfLoginWithUseridAndSiteListener(BizConfLoginWithUseridAndSiteListener bizConfLoginWithUseridAndSiteListener){
         audioServers.addBizConfLoginWithUseridAndSiteListener(bizConfLoginWithUseridAndSiteListener);
    }

    /**
     * 设置是否禁用TopBar
     *
     * @param disableTopBar
     */
    public void setDisableTopBar(boolean disableTopBar) {
        audioServers.setDisableTopBar(disableTopBar);
    }
    /**
     * 设置视频720
     *
     *
     */
    public void setVideoQuality720p(boolean enableVideoHD){
        audioServers.setVideoQuality720p(enableVideoHD);
    }

    /**
     * 设置是否禁用拨入
     *
     * @param disableCallIn
     */
    public void setDisableCallIn(boolean disableCallIn) {
        audioServers.setDisableCallIn(disableCallIn);
    }

    /**
     * 是否禁掉呼出
     */
    public void setDisableCallOut(boolean disableCallOut){
        audioServers.setDisableCallOut(disableCallOut);
    }
    /**
     * 设置是否禁用BottomBar
     *
     * @param disableBottomBar
     */
    public void setDisableBottomBar(boolean disableBottomBar) {
        audioServers.setDisableBottomBar(disableBottomBar);
    }
    /**
     * 分屏
     *
     * @param
     */
    public void setGalleryVideoViewDisable(boolean galleryVideoViewDisable) {
        // The field and the SDK setting change together, and only when the settings helper exists;
        // otherwise neither changes.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.galleryVideoViewDisable = galleryVideoViewDisable;
            ZoomSDK.getInstance().getMeetingSettingsHelper().setGalleryVideoViewDisabled(galleryVideoViewDisable);
        }
    }
    /**
     * 是否显示会议已进行时间
     *
     * @param
     */

    public boolean isEnableShowMyMeetingElapseTime() {
        // Refreshes the cached field from the SDK when the settings helper exists; otherwise the
        // last cached value (initially false) is returned.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            enableShowMyMeetingElapseTime = ZoomSDK.getInstance().getMeetingSettingsHelper().isShowMyMeetingElapseTimeEnabled();
        }
        return enableShowMyMeetingElapseTime;
    }


    /**
     * 是否显示会议已进行时间
     *
     * @param enableShowMyMeetingElapseTime
     */
    public void setEnableShowMyMeetingElapseTime(boolean enableShowMyMeetingElapseTime) {
        // The cache and the SDK are updated together, and only when the settings helper exists, so
        // a call made without a helper leaves both unchanged.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.enableShowMyMeetingElapseTime = enableShowMyMeetingElapseTime;
            ZoomSDK.getInstance().getMeetingSettingsHelper().enableShowMyMeetingElapseTime(enableShowMyMeetingElapseTime);
        }
    }

    /**
     * 是否显示预览
     *
     * @param
     */
    public boolean isDisableShowVideoPreviewWhenJoinMeeting() {
        // Same refresh-then-return pattern as isEnableShowMyMeetingElapseTime: the SDK value when
        // the helper exists, otherwise the last cached one.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            disableShowVideoPreviewWhenJoinMeeting = ZoomSDK.getInstance().getMeetingSettingsHelper().isDisableShowVideoPreviewWhenJoinMeeting();
        }
        return disableShowVideoPreviewWhenJoinMeeting;
    }

    /**
     * 是否显示预览
     *
     * @param disableShowVideoPreviewWhenJoinMeeting
     */
    public void setDisableShowVideoPreviewWhenJoinMeeting(boolean disableShowVideoPreviewWhenJoinMeeting) {
        // Updates the cache and the SDK only when the settings helper exists, which keeps the
        // getter's fallback consistent with what the SDK was last told.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.disableShowVideoPreviewWhenJoinMeeting = disableShowVideoPreviewWhenJoinMeeting;
            ZoomSDK.getInstance().getMeetingSettingsHelper().disableShowVideoPreviewWhenJoinMeeting(disableShowVideoPreviewWhenJoinMeeting);
        }
    }

    /**
     * 是否显示头像图片
     *
     * @return
     */
    public boolean isShowContactsImg() {
        // Reads the static flag, so every caller sees the most recent value set through any
        // reference.
        return isShowContactsImg;
    }

    /**
     * 是否显示头像图片
     *
     * @param isShowContactsImg
     */
    public void setShowContactsImg(boolean isShowContactsImg) {
        BizVideoService.isShowContactsImg = isShowContactsImg;
    }

    /**
     * 设置自己分享时是否开启视频
     */


    public void setVideoOnWhenMyShare(boolean videoOnWhenMyShare) {
        // The local field is always updated, but the SDK is told only when the settings helper
        // exists, so the two can differ.
        this.videoOnWhenMyShare = videoOnWhenMyShare;
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setVideoOnWhenMyShare(videoOnWhenMyShare);
        }
    }
    /**
     * 添加会议错误监听
     *
     * @param
     */
    public void addBizConfMeetingErrorListener(BizConfMeetingErrorListener listener) {
           audioServers.addBizConfMeetingErrorListener(listener);
     }
    /**
     * 添加会议结束原因监听
     *
     * @param
     */
    public void addBizConfMeetingEndReasonListener(BizConfMeetingEndReasonListener listener) {
        audioServers.addBizConfMeetingEndReasonListener(listener);
    }

    public boolean isCustomBizConfMeetingEndReason() {
        return audioServers.isCustomBizConfMeetingEndReason();
    }

    public void setCustomBizConfMeetingEndReason(boolean customEndReason) {
        // Stored only in AudioServers, and isCustomBizConfMeetingEndReason reads it back from
        // there.
        audioServers.setCustomBizConfMeetingEndReason(customEndReason);
    }

    public boolean isCustomBizConfMeetingError() {
        return audioServers.isCustomBizConfMeetingError();
    }

    public void setCustomBizConfMeetingError(boolean customError) {
        // Stored only in AudioServers, and isCustomBizConfMeetingError reads it back from there.
        audioServers.setCustomBizConfMeetingError(customError);
    }
    /**
     * 添加呼出监听
     *
     * @param
     */
    public void addDialOutListener(BizDialOutListener listener) {
          audioServers.addDialOutListener(listener);
    }

    /**
     * 按key获取保存的字符串
     *
     * @param
     */
    public String getChangeNameData(Context context, String key) {
        // Reads any key through SharedPreferencesTools; the nickname saved by setChangeNameData is
        // stored under BizconfConstant.SPUNAME.
        return SharedPreferencesTools.INSTANCE.getMyString(context, key);
    }

    /**
     * 方法用途:  保存昵称<br>
     *
     * @param
     */
    public void setChangeNameData(Context context, String value) {
        // Writes the nickname into the private preference file named by
        // BizconfConstant.SPFILENAME, always under SPUNAME, replacing any earlier value.
        SharedPreferences work = context.getSharedPreferences(BizconfConstant.SPFILENAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = work.edit();
        editor.putString(BizconfConstant.SPUNAME, value);
        // commit writes synchronously on the calling thread, and its success result is not passed
        // back to the caller.
        editor.commit();
    }

    public boolean isConCurrenceMeeingShowImg() {
        return isConCurrenceMeeingShowImg;
    }

    public void setConCurrenceMeeingShowImg(Context mcontext, boolean conCurrenceMeeingShowImg) {
        // Only the instance field is set; no other state changes.
        isConCurrenceMeeingShowImg = conCurrenceMeeingShowImg;
    }
    /**
     * 获取版本号
     *
     * @param
     */
    public String getVersion() {
        return audioServers.getVersion();
    }
    /**
     * 开始inviteRoomSystel
     *
     */
    public boolean bizConfcallOutRoomSystem(RoomSystemDevice data) {
        return audioServers.bizConfcallOutRoomSystem(data);
    }
    /**
     * 结束inviteRoomSystel
     *
     */
    public boolean bizConfCancelCallOutRoomSystem() {
        return audioServers.bizConfCancelCallOutRoomSystem();
    }
    /**
     * 添加inviteRoomSystel监听
     *
     */
    public void  addBizConfInviteRoomSystemListener(BizConfInviteRoomSystemListener listener) {
          audioServers.addBizConfInviteRoomSystemListener(listener);
    }
    /**
     * 移除inviteRoomSystel监听
     *
     */
    public void removeBizConfInviteRoomSystemListener() {
         audioServers.removeBizConfInviteRoomSystemListener();
    }
    /**
     * 获取房间Room列表
     *
     */
    public List<RoomSystemDevice> getBizConfRoomDevices(){
      return audioServers.getBizConfRoomDevices();
    }
    /**
     * 获取H323地址
     *
     * @return
     */
    public String[] getBizConfH323Address() {
        return audioServers.getBizConfH323Address();
    }
    /**
     * 发送会议配对码
     * @param meetingNumber
     * @param pairingCode
     * @return
     */
    public boolean sendMeetingPairingCode(long meetingNumber,String pairingCode) {
        return audioServers.sendMeetingPairingCode(meetingNumber,pairingCode);
    }

    /**
     * 得到bizConf.H323密码
     *
     * @return
     */
    public String getBizConfH323Password() {
        return audioServers.getBizConfH323Password();
    }
  /**
     * 添加结束按钮点击监听
     *
     */
    public void addBizConfEndButtonClickListener(BizConfEndClickListener listener,boolean endButtonStatus  ){
         // A null listener is ignored entirely, so endButtonStatus is not applied either.
         // Otherwise the listener is added first and the status is set after it.
         if(listener!=null){
             audioServers.addBizConfEndButtonClickListener(listener);
             audioServers.setEndButtonStatus(endButtonStatus);
         }
    }
    /**
     * 添加会中服务监听
     *
     */
    public void addBizInMeetingServiceListener(BizInMeetingServiceListener listener){
        audioServers.addBizInMeetingServiceListener(listener);
    }

    /**
     * 添加直播推流地址
     *
     * @return
     */
    public MobileRTCSDKError addLiveStreamingURL(String content,String endPoint, String token){
        // Returns the SDK error code from AudioServers, so callers can check whether the streaming
        // URL was accepted.
        return audioServers.addLiveStreamingURL(content,endPoint,token);
    }
      /**
     * 添加直接分享状态监听
     *
     */
    public void addIDirectShareStatusUpdate(final BizConfIDirectShareServiceHelperEvent bizConfIDirectShareServiceHelperEvent) {
         audioServers.addIDirectShareStatusUpdate(bizConfIDirectShareServiceHelperEvent);
    }
    /**
     * 停止直播
     *
     * @return
     */
    public MobileRTCSDKError  stopLiveStream(){
        // Returns the SDK error code from AudioServers unchanged, letting callers see whether
        // stopping the stream succeeded.
        return audioServers.stopLiveStream();
    }
    /**
     * 添加会中直播监听
     *
     */
    public void addBizInMeetingLiveStreamController(BizInMeetingLiveStreamListener liveStreamListener){
         audioServers.addBizInMeetingLiveStreamController(liveStreamListener);
    }

    /**
     * 设置锁定会议
     *
     */
    public void setLockMeeting(boolean lockMeeting){
        audioServers.setLockMeeting(lockMeeting);
    }

    /**
     * 设置网络研讨会token
     *
     * @param token
     */
    public void setWebinar_token(String token) {
        // This is the same token that joinMeetingUrl resets and then fills from tk, so a later
        // link join replaces a value set here.
        audioServers.setWebinar_token(token);
    }

    /**
     *in meeting add meeting info listener
     */
    public void addBizConfMeetingInfoListener(BizConfMeetingInfoListener listener) {
         audioServers.addBizConfMeetingInfoListener(listener);
    }
    /**
     *in meeting add meeting service listener
     */
    public void addBizConfMeetingServiceListener(BizConfMeetingServiceListener listener) {
         audioServers.addBizConfMeetingServiceListener(listener);
    }
    /**
     * 设置是否显示直播
     * @param isShowTitleStream
     */
    public void setIsShowStream(Context mcontext, boolean isShowTitleStream) {
        // Uses AudioServers.getInstance(mcontext) rather than the static field, like the other
        // context-taking accessors.
        AudioServers.getInstance(mcontext).setShowStream(isShowTitleStream);
    }
    /**
     * 是否显示直播
     * @return
     */
    public boolean getIsShowStream(Context mcontext) {
       // Read through AudioServers.getInstance(mcontext); the isShowStream field of this class is
       // not consulted.
       return AudioServers.getInstance(mcontext).isShowStream();
    }

    public void setInviteOptions_DATA(int options) {
        audioServers.setInviteOptions_DATA(options);
    }

}

/*
 * Gives host apps one entry point for meetings. getInstance lazily builds a shared MxAudioServers
 * from the application context along with a singleton of this class. Nearly every call is then
 * forwarded to that shared object. A smaller group of methods calls ZoomSDK.getInstance() directly
 * to read the current meeting's host flag, URL, topic, ID and number, or to change meeting
 * settings and direct-share state, caching some values in instance fields. startMeetingUrl and
 * joinMeetingUrl decode and parse a link, pull out query parameters and route to the start or join
 * methods.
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

public class MxBizVideoService {

    /**
     * Language code last passed to setAppLanguage; it stays null until that call and is never read
     * back from the device locale here.
     */
    public String appLanguage;

    /**
     * Shared by every instance and set once by getInstance, so every forwarding method relies on
     * getInstance having run before it.
     */
    public static MxAudioServers audioServers;
    /**
     * Static, so a value set through any instance is seen by all of them; setShowContactsImg and
     * isShowContactsImg read and write it.
     */
    public static boolean isShowContactsImg;
    public static boolean isAutoSuccessed = false;
    public boolean isConCurrenceMeeingShowImg = false;
    public boolean isShowStream;
    public boolean no_webinar_register_dialog = false; //注册成功感谢参会面板是否显示


    /**
     * Local copies of settings. Some setters write them only when the SDK settings helper exists,
     * and some forward to audioServers without touching the field, so go through the getters
     * rather than reading these directly.
     */
    public boolean disableTopBar;
    public boolean disableShowVideoPreviewWhenJoinMeeting;
    public boolean videoOnWhenMyShare;
    public boolean disableViewerAnnotation;
    public boolean claimHostWithHostKeyActionEnabled;
    public boolean setCustomBizConfMeetingEndReason = false;
    public boolean enableMinimizeMeeting;
    public boolean enableShowMyMeetingElapseTime;
    public boolean galleryVideoViewDisable;
    public boolean disableAuthFailedPrompt;
    public boolean isStartDirectShare;
    public boolean isCustomBizConfMeetingError = false;
    public boolean disableDriverMode = false;
    public boolean shouldShowConnectingUI;

    /**
     * addBizConfMeetingEndReasonListener does not assign this field; it hands the listener to
     * audioServers instead.
     */
    public BizConfMeetingEndReasonListener bizConfMeetingEndReasonListener;

    /**
     * addBizConfMeetingErrorListener likewise passes its listener to audioServers rather than
     * storing it here.
     */
    public BizConfMeetingErrorListener bizConfMeetingErrorListener;

    /**
     * Singleton slot filled lazily by getInstance.
     */
    public static MxBizVideoService videoService;
    /**
     * Meeting activity that callers register through setVideoContext; this class only stores it
     * and returns it.
     */
    public CustomMeetingActivity videoContext;


    public CustomMeetingActivity getVideoContext() {
        return videoContext;
    }


    public void setVideoContext(CustomMeetingActivity videoContext) {
        this.videoContext = videoContext;
    }


    /**
     * Synchronized so that two threads cannot each build their own MxAudioServers or service
     * object. The context matters only on the first call, and only its application context is
     * handed on; contexts passed on later calls are ignored.
     */
    public static synchronized MxBizVideoService getInstance(Context context) {
        if (audioServers == null)
            audioServers = MxAudioServers.getInstance(context.getApplicationContext());

        if (videoService == null)
            videoService = new MxBizVideoService();
        return videoService;
    }

    /**
     * Writes the static field, so the choice applies to every holder of the service.
     */
    public void setShowContactsImg(boolean isShowContactsImg) {
        MxBizVideoService.isShowContactsImg = isShowContactsImg;
    }

    public boolean isShowContactsImg(){
        return isShowContactsImg;
    }

    /**
     * Stores the flag on this singleton only; it is neither forwarded to audioServers nor
     * persisted, so it lasts as long as this instance.
     */
    public void setConCurrenceMeeingShowImg(Context context, boolean isConCurrenceMeeingShowImg) {
        this.isConCurrenceMeeingShowImg = isConCurrenceMeeingShowImg;
    }

    public boolean isConCurrenceMeeingShowImg() {
        return isConCurrenceMeeingShowImg;
    }


    public void authSdk(String appKey, String appSecret) {
        audioServers.authSdk(appKey, appSecret);
    }

    /**
     * Success is judged solely by whether audioServers reports itself initialized; no separate
     * result flag is consulted.
     */
    public boolean isAuthSuccess() {
        return audioServers.isInitialized();
    }

    /**
     * Arguments are forwarded in the same order; startMeetingUrl is one caller that fills them
     * from link query values.
     */
    public void startMeeting(Context context, String token, String userName, String confNo, String waiting, String accessToken, String number) {
        audioServers.startMeeting(context, token, userName, confNo, waiting, accessToken, number);
    }


    /**
     * 是否是我的会议
     *
     * @return
     */
    public boolean isMeetingHost() {
        // Asks the SDK's in-meeting service directly, bypassing audioServers, so the answer refers
        // to the meeting the SDK currently has open.
        boolean isHost = ZoomSDK.getInstance().getInMeetingService().isMeetingHost();
        return isHost;
    }

    /**
     * 是否是我的循环会议
     *
     * @return
     */
    public boolean isRecurringMeeting() {
        // Looks up a scheduled meeting item, using the current meeting number from the in-meeting
        // service as the unique ID, and returns that item's recurring flag.
        MeetingItem meetingItem = ZoomSDK.getInstance().getPreMeetingService().getMeetingItemByUniqueId(ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingNumber());
        return meetingItem != null && meetingItem.isRecurringMeeting();
    }


    public void setWebinar_token(String webinar_token) {
        // joinMeetingUrl resets this to an empty string before every link join, then sets it from
        // tk when tk is present.
        audioServers.setWebinar_token(webinar_token);
    }

    /**
     * 开始会议或加入会议（不需要密码）
     *
     * @param context
     * @param nickName  用户名
     * @param confno
     * @param confID
     */
    public void startMeetingWaterMark(Context context, String nickName, String confno, String confID) {
        // startMeetingUrl takes this path when the SDK reports a logged-in user, passing the
        // link's cuid as confID.
        audioServers.startMeetingWaterMark(context, nickName, confno, confID);
    }


    /**
     * 加入会议（接口不需要密码）
     *
     * @param context
     * @param nickName 用户名
     * @param confno
     * @param confID
     */
    public void joinMeeting(Context context, String nickName, String confno, String confID, String watermark) {
        // joinMeetingUrl calls this overload when pwd is missing or empty, passing the link's
        // confid and cuid as the last two arguments.
        audioServers.joinMeeting(context, nickName, confno, confID, watermark);
    }

    /**
     * 加入会议（需要密码）
     * @param context
     * @param username 用户名
     * @param confno
     * @param password 会议密码
     * @param confID
     * @param watermark
     */
    public void joinMeeting(Context context, String username, String confno, String password, String confID, String watermark) {
        // Chosen by joinMeetingUrl whenever the link carries a non-empty pwd.
        audioServers.joinMeeting(context, username, confno, password, confID, watermark);
    }


    /**
     * 退出或结束当前会议
     */
    public void leaveCurrentMeeting(boolean end) {
        audioServers.leaveCurrentMeeting(end);
    }


    public String getVersion() {
        return audioServers.getVersion();
    }

    public void loginWithUserIdAndSite(Context context, String key, String secret) {
        audioServers.loginWithUserIdAndSite(context, key, secret);
    }


    /**
     * 取消呼出
     */
    public boolean cancelDialOut(boolean inCallingUI) {
        return audioServers.cancelDialOut(inCallingUI);
    }

    /**
     * 退出登录
     */
    public void logoutWithUserIdAndSite() {
        audioServers.logoutWithUserIdAndSite();
    }

    /**
     * 关闭或打开本地视频
     *
     * @param mute true：关闭视频；false：打开视频
     */
    public void muteMyVideo(boolean mute) {
        audioServers.muteMyVideo(mute);
    }


    /**
     * 收回主持人身份
     */
    public void reclaimHost() {
        audioServers.reclaimHost();
    }


    /**
     * 分配一个参会者为联席主持者, 当自己是主持者的时候可调用
     *
     * @param userID 指定参会者的ID
     */
    public void assignCohost(long userID) {
        audioServers.assignCohost(userID);
    }


    /**
     * 设置是否锁定会议
     *
     * @param isLockMeeting true:锁定， false:不锁定
     */
    public void setLockMeeting(boolean isLockMeeting) {
        audioServers.setLockMeeting(isLockMeeting);
    }


    /**
     * 将指定参会者设为主持人
     *
     * @param userId 参会者ID
     */
    public void makeHost(long userId) {
        audioServers.makeHost(userId);
    }


    /**
     * 静音或取消静音本地音频
     *
     * @param mute true：静音；false：取消静音
     */
    public void muteMyAudio(boolean mute) {
        audioServers.muteMyAudio(mute);
    }

    /**
     * 撤销参会者的联席主持人身份
     *
     * @param userID 参会者ID
     */
    public void revokeCohost(long userID) {
        audioServers.revokeCohost(userID);
    }


    /**
     * 呼出电话
     *
     * @param name 参会者名字
     * @param numb 对方电话号码
     */
    public boolean dialOutUser(String name, String numb, boolean type) {
        // type is forwarded unchanged; its meaning and the returned result both come from
        // audioServers.
        return audioServers.dialOutUser(name, numb, type);

    }

    /**
     * 设置是否启用720p视频
     *
     * @param setHD true 是，false 否
     */
    public void setVideoQuality720p(boolean setHD) {
        audioServers.setVideoQuality720p(setHD);
    }

    public void setAutoConnectVoIPWhenJoinMeeting(boolean isice) {
        audioServers.setAutoConnectVoIPWhenJoinMeeting(isice);
    }

    /**
     * 设置加入会议时是否静音麦克风
     */
    public void setMuteMyMicrophoneWhenJoinMeeting(boolean NotsetSound) {
        audioServers.setMuteMyMicrophoneWhenJoinMeeting(NotsetSound);
    }

    /**
     * Builds a Context for another installed package and reads zm_app_name by name from that
     * package's resources. Returns false only when the text contains uppercase ZOOM; it returns
     * true for any other name, including an empty one.
     */
    public boolean SetMyAppResourse(Context context, String mPkgName) {
        Context context1 = null;
        try {
            // CONTEXT_INCLUDE_CODE together with CONTEXT_IGNORE_SECURITY asks Android to load the
            // target package's code even where it would otherwise refuse.
            context1 = context.createPackageContext(mPkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }

        int nameId = context1.getResources().getIdentifier("zm_app_name", "string", mPkgName);
        String appName = nameId == 0 ? null : context1.getResources().getString(nameId);
        if (!TextUtils.isEmpty(appName)) {
            // The match is case-sensitive: a name of Zoom or zoom does not match, so the method
            // returns true for it.
            if (appName.contains("ZOOM")) {
                return false;
            }
        }
        return true;
    }


    /**
     * 最小化当前会议
     */
    public void setMiniWindows(Activity videoActivity) {
        // Takes the meeting Activity to be minimized; the work is done in audioServers.
        audioServers.setMiniWindows(videoActivity);
    }


    public void setIsShowStream(Context context, boolean isShow) {
        // Fetches MxAudioServers through its own getInstance with the passed context, so this call
        // does not depend on the static audioServers field having been set.
        MxAudioServers.getInstance(context).setShowStream(isShow);
    }


    public boolean getIsShowStream(Context context) {
        return MxAudioServers.getInstance(context).isShowStream();
    }

    /**
     * 会议中添加直播流
     */
    public MobileRTCSDKError addLiveStreamingURL(String streamUrl, String streamKey, String streamBackupUrl) {
        // The SDK error code from audioServers is returned unchanged, so callers must check it
        // themselves.
        return audioServers.addLiveStreamingURL(streamUrl, streamKey, streamBackupUrl);
    }

    /**
     * 会议中停止直播
     */
    public MobileRTCSDKError stopLiveStream() {
        return audioServers.stopLiveStream();
    }


    public void setInviteOptions_DATA(int dataVersion) {
        audioServers.setInviteOptions_DATA(dataVersion);
    }

    @Deprecated
    private void setDisablePromptTime(Context context, boolean isDisated) {
        MxAudioServers.getInstance(context).setDisablePromptTime(isDisated);
    }

    @Deprecated
    private boolean isDisablePromptTime(Context context) {
        return MxAudioServers.getInstance(context).isDisablePromptTime();
    }

    /***
     *  显示或隐藏 加入会议的时候的时间提示
     * @param disated
     * @param context

     */
    public void setDisplayPromptTime(Context context, boolean disated) {
        // disated is passed through unchanged, so true here becomes setDisablePromptTime(true);
        // isDisplayPromptTime returns that same stored value.
        setDisablePromptTime(context, disated);
    }

    public boolean isDisplayPromptTime(Context context) {
        return isDisablePromptTime(context);
    }

    /**
     * 通过链接开始会议，uname参数可省略
     *
     * @param context
     * @param url
     */
    public void startMeetingUrl(Context context, String url) {
        String str = url;
        Uri uri = null;
        try {
            // The whole link is URL-decoded before parsing. After decoding, an encoded & or =
            // inside a value acts as a separator, and a literal plus sign becomes a space.
            if (!TextUtils.isEmpty(str))
                uri = Uri.parse(URLDecoder.decode(str, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only a path of exactly /start goes on. Any other path, including /join, shows the
        // format-error toast; for example, /start?confno=123&token=t1 passes this check.
        if (uri != null && "/start".equals(uri.getPath())) {
            String uname = uri.getQueryParameter("uname");
            if (TextUtils.isEmpty(uname)) {
                // A missing or empty uname falls back to the fixed test-account name rather than
                // failing.
                uname = "测试账号";
            }
            String confno = uri.getQueryParameter("confno");
            String uid = uri.getQueryParameter("uid");
            // confno is the one required parameter; without it the method shows a toast and
            // returns before any SDK call.
            if (TextUtils.isEmpty(confno)) {
                Toast.makeText(context, "格式错误", Toast.LENGTH_SHORT).show();
                return;
            }

            String zm_token = uri.getQueryParameter("token");
            String cuid = uri.getQueryParameter("cuid");
            String zak = uri.getQueryParameter("zak");
            // zak falls back to the token value. For example, /start?confno=123&token=t1 has no
            // zak, so zak becomes t1 and both the token and zak slots carry t1.
            if (TextUtils.isEmpty(zak)) {
                zak = zm_token;
            }

            // With a logged-in SDK user the meeting starts through startMeetingWaterMark using
            // uname, confno and cuid. Otherwise startMeeting receives uid, uname, token, confno,
            // cuid and zak, matched by position to its token, userName, confNo, waiting,
            // accessToken and number parameters.
            if (ZoomSDK.getInstance().isLoggedIn())
                startMeetingWaterMark(context, uname, confno, cuid);

            else
                startMeeting(context,uid, uname, zm_token, confno, cuid, zak);

        } else {
            Toast.makeText(context, "格式错误", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 通过链接加入会议，uname和pwd参数可省略
     *
     * @param context
     * @param url
     */
    public void joinMeetingUrl(Context context, String url) {
        String str = url;
        Uri uri = null;
        try {
            // Same decode-then-parse step as startMeetingUrl, with the same effect on encoded
            // separators and plus signs.
            if (!TextUtils.isEmpty(str))
                uri = Uri.parse(URLDecoder.decode(str, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Requires the path /join, so a /start link is rejected here with the same toast.
        if (uri != null && "/join".equals(uri.getPath())) {
            String uname = uri.getQueryParameter("uname");
            if (TextUtils.isEmpty(uname)) {
                uname = "测试账号";
            }
            String confno = uri.getQueryParameter("confno");

            if (TextUtils.isEmpty(confno)) {
                Toast.makeText(context, "格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // Clears any webinar token left over from an earlier join, so a link without tk does
            // not reuse it; a non-empty tk then replaces it.
            setWebinar_token("");
            if (!TextUtils.isEmpty(uri.getQueryParameter("tk"))) {
                setWebinar_token(uri.getQueryParameter("tk"));
            }

            // A non-empty pwd selects the password overload, otherwise the no-password one. Both
            // read confno from the URI again and pass confid, with cuid landing in the watermark
            // parameter. For example, /join?confno=9&pwd=abc uses the password overload, with
            // confid and cuid null.
            if (!TextUtils.isEmpty(uri.getQueryParameter("pwd")))
                joinMeeting(context, uname, uri.getQueryParameter("confno"), uri.getQueryParameter("pwd"), uri.getQueryParameter("confid"), uri.getQueryParameter("cuid"));
            else
                joinMeeting(context, uname, uri.getQueryParameter("confno"), uri.getQueryParameter("confid"), uri.getQueryParameter("cuid"));
        } else {
            Toast.makeText(context, "格式错误", Toast.LENGTH_SHORT).show();
        }
    }

    //更新APP本地多语言
    public void setAppLanguage(Context context, String appLanguage) {
        //保存当前选择的语言简写
        this.appLanguage = appLanguage;
        //设置多语言
        LanguageUtil.setAppLocale(context, new Locale(appLanguage));
    }

    /**
     * Returns the code stored by setAppLanguage, or null if it was never called on this singleton.
     */
    public String getAppLanguage() {
        return appLanguage;
    }

    public void addActionListener(ActionListener actionListener) {
        // This and the later add/remove listener methods hand the listener to audioServers; this
        // class keeps no reference to them.
        audioServers.addActionListener(actionListener);
    }


    /**
     * 获取当前会议链接
     */
    public String getjoinMeetingURL() {
        String url = ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingUrl();
        return url;
    }

    /**
     * 获取当前会议主题
     */
    public String getMeetingTopic() {
        // Concatenating with an empty string always yields a String, so a null topic comes back as
        // the text null instead of a null reference.
        String theam = ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingTopic() + "";
        return theam;
    }


    public void setChangeNameData(Context context, String newName) {
        // Saves the name in the BizconfConstant.SPFILENAME preferences under the key
        // BizconfConstant.SPUNAME.
        SharedPreferences sharedPreferences = context.getSharedPreferences(BizconfConstant.SPFILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BizconfConstant.SPUNAME, newName);
        // commit() writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        editor.commit();
    }

    public String getChangeNameData(Context context, String userName) {
        // Reads through SharedPreferencesTools using the caller's userName as the key, not
        // BizconfConstant.SPUNAME, so the lookup key is whatever the caller passes.
        return SharedPreferencesTools.INSTANCE.getMyString(context, userName);
    }

    //获取当前会议ID
    public String getMeetingID() {

        // Same String conversion as getMeetingTopic: the ID becomes text, and a null becomes the
        // text null.
        String confID = ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingID() + "";

        return confID;
    }


    public void setNo_webinar_register_dialog(Context context, boolean no_webinar_register_dialog) {
        // Like setIsShowStream, this uses MxAudioServers.getInstance(context) instead of the
        // cached field.
        MxAudioServers.getInstance(context).setNo_webinar_register_dialog(no_webinar_register_dialog);
    }

    public boolean isNo_webinar_register_dialog(Context context) {
        return MxAudioServers.getInstance(context).isNo_webinar_register_dialog();
    }

    /**
     * 获取当前会议号
     */
    public String getMeetingNumber() {
        // The empty-string concatenation renders the number as text, so 123456789 is returned as
        // the String 123456789.
        return ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingNumber() + "";
    }


    //设置提示文字

    public void setPromptText(Context context, String promptText) {
        // Stored on the MxAudioServers instance obtained from the passed context; getPromptText
        // reads it back from there.
        MxAudioServers.getInstance(context).setPromptText(promptText);
    }

    public String getPromptText(Context context) {
        return MxAudioServers.getInstance(context).getPromptText();
    }

    /**
     * 发送会议配对码
     */
    public boolean sendMeetingPairingCode(long meetingNumber, String inviteResult) {
        // meetingNumber and inviteResult are forwarded unchanged, and the boolean result comes
        // from audioServers.
        return audioServers.sendMeetingPairingCode(meetingNumber, inviteResult);
    }

    /**
     * 设置是否禁止呼入
     *
     * @param isNo true 禁止；false 不禁止;
     */
    public void setDisableCallIn(boolean isNo) {
        audioServers.setDisableCallIn(isNo);
    }

    /**
     * 设置是否禁止呼出
     *
     * @param isNo true 禁止；false 不禁止;
     */
    public void setDisableCallOut(boolean isNo) {
        audioServers.setDisableCallOut(isNo);
    }

    //是否自定义使用会议错误信息
    public void setCustomBizConfMeetingError(boolean isCustomBizConfMeetingError) {
        // Only audioServers is updated; the isCustomBizConfMeetingError field on this class keeps
        // its value, so read the setting through the getter.
        audioServers.setCustomBizConfMeetingError(isCustomBizConfMeetingError);
    }

    public boolean isCustomBizConfMeetingError() {
        return audioServers.isCustomBizConfMeetingError();
    }


    public void setCustomBizConfMeetingEndReason(boolean enable) {
        // Likewise this updates audioServers but not this class's setCustomBizConfMeetingEndReason
        // field.
        audioServers.setCustomBizConfMeetingEndReason(enable);
    }

    public boolean isCustomBizConfMeetingEndReason() {
        return audioServers.isCustomBizConfMeetingEndReason();
    }




    public void addBizInMeetingServiceListener(BizInMeetingServiceListener bizInMeetingServiceListener) {
        audioServers.addBizInMeetingServiceListener(bizInMeetingServiceListener);
    }


    public void addDialOutListener(BizDialOutListener bizDialOutListener) {
        audioServers.addDialOutListener(bizDialOutListener);
    }

    public void addIDirectShareStatusUpdate(BizConfIDirectShareServiceHelperEvent bizConfIDirectShareServiceHelperEvent) {
        audioServers.addIDirectShareStatusUpdate(bizConfIDirectShareServiceHelperEvent);
    }

    public void startDirectShare(String token) {
        // Only forwards the token. canStartDirectShare, isDirectShareInProgress and
        // stopDirectShare below query the SDK's direct-share service directly instead of going
        // through audioServers.
        audioServers.setDirectShareService(token);
    }

    public void setDisableViewerAnnotation(boolean disableViewerAnnotation) {
        this.disableViewerAnnotation = disableViewerAnnotation;
        // A local copy is kept, but isDisableViewerAnnotation reads audioServers, not this field.
        audioServers.setDisableViewerAnnotation(disableViewerAnnotation);
    }

    public boolean isDisableViewerAnnotation() {
        return audioServers.isDisableViewerAnnotation();
    }

    public void setDisableTopBar(boolean disableTopBar) {
         // Only audioServers changes here; the disableTopBar field keeps its previous value.
         audioServers.setDisableTopBar(disableTopBar);
    }


    /**
     * @param disableDriverMode true 禁用驾驶模式
     */
    public void setDisableDriverMode(boolean disableDriverMode) {
        // Forwarded only; the disableDriverMode field on this class is not updated.
        audioServers.setDisableDriverMode(disableDriverMode);
    }

    public boolean isClaimHostWithHostKeyActionEnabled() {
        return claimHostWithHostKeyActionEnabled;
    }

    public void setClaimHostWithHostKeyActionEnabled(boolean claimHostWithHostKeyActionEnabled) {
        // The field changes only when the SDK settings helper exists, so the getter never reports
        // a value that the SDK did not receive.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.claimHostWithHostKeyActionEnabled = claimHostWithHostKeyActionEnabled;
            ZoomSDK.getInstance().getMeetingSettingsHelper().setClaimHostWithHostKeyActionEnabled(claimHostWithHostKeyActionEnabled);
        }
    }

    public boolean canStartDirectShare() {
        // Returns false when the SDK has no pre-meeting service, instead of querying further.
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            return ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().canStartDirectShare();
        }
        return false;
    }

    public boolean isDirectShareInProgress() {
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            return ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().isDirectShareInProgress();
        }
        return false;
    }


    public void stopDirectShare() {
        // When the pre-meeting service is absent this does nothing.
        if (ZoomSDK.getInstance().getPreMeetingService() != null) {
            ZoomSDK.getInstance().getPreMeetingService().getDirectShareService().stopDirectShare();
        }
    }

    public boolean isDisableAuthFailedPrompt() {
        return audioServers.isDisableAuthFailedPrompt();
    }

    public void setDisableAuthFailedPrompt(boolean disableAuthFailedPrompt) {
        audioServers.setDisableAuthFailedPrompt(disableAuthFailedPrompt);
    }


    public boolean isDisableShowVideoPreviewWhenJoinMeeting() {
        // Refreshes the cached field from the SDK whenever the settings helper is available;
        // otherwise it returns the last value set here, which is false by default.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            disableShowVideoPreviewWhenJoinMeeting = ZoomSDK.getInstance().getMeetingSettingsHelper().isDisableShowVideoPreviewWhenJoinMeeting();
        }
        return disableShowVideoPreviewWhenJoinMeeting;
    }

    public void setDisableShowVideoPreviewWhenJoinMeeting(boolean disableShowVideoPreviewWhenJoinMeeting) {
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.disableShowVideoPreviewWhenJoinMeeting = disableShowVideoPreviewWhenJoinMeeting;
            ZoomSDK.getInstance().getMeetingSettingsHelper().disableShowVideoPreviewWhenJoinMeeting(disableShowVideoPreviewWhenJoinMeeting);
        }
    }


    public boolean isEnableMinimizeMeeting() {
        return audioServers.isEnableMinimizeMeeting();
    }

    public void setEnableMinimizeMeeting(boolean enableMinimizeMeeting) {
        // A local copy is kept, but isEnableMinimizeMeeting reads audioServers, not this field.
        this.enableMinimizeMeeting = enableMinimizeMeeting;
        audioServers.setEnableMinimizeMeeting(enableMinimizeMeeting);
    }


    public void setVideoOnWhenMyShare(boolean videoOnWhenMyShare) {
        // Unlike the neighbouring setters, this updates the field before the helper check, so it
        // records the request even when the SDK helper is unavailable.
        this.videoOnWhenMyShare = videoOnWhenMyShare;
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            ZoomSDK.getInstance().getMeetingSettingsHelper().setVideoOnWhenMyShare(videoOnWhenMyShare);
        }
    }

    public boolean isEnableShowMyMeetingElapseTime() {
        // Same refresh-then-return pattern as isDisableShowVideoPreviewWhenJoinMeeting, falling
        // back to the cached value.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            enableShowMyMeetingElapseTime = ZoomSDK.getInstance().getMeetingSettingsHelper().isShowMyMeetingElapseTimeEnabled();
        }
        return enableShowMyMeetingElapseTime;
    }

    public void setEnableShowMyMeetingElapseTime(boolean enableShowMyMeetingElapseTime) {
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.enableShowMyMeetingElapseTime = enableShowMyMeetingElapseTime;
            ZoomSDK.getInstance().getMeetingSettingsHelper().enableShowMyMeetingElapseTime(enableShowMyMeetingElapseTime);
        }
    }

    public void setGalleryVideoViewDisable(boolean galleryVideoViewDisable) {
        // The field and the SDK setting change together, and only when the settings helper exists.
        if (ZoomSDK.getInstance().getMeetingSettingsHelper() != null) {
            this.galleryVideoViewDisable = galleryVideoViewDisable;
            ZoomSDK.getInstance().getMeetingSettingsHelper().setGalleryVideoViewDisabled(galleryVideoViewDisable);
        }
    }

    public void addMeetingFinishedListener(BizMeetingFinishedListener meetingFinishedListener) {
        audioServers.addMeetingFinishedListener(meetingFinishedListener);
    }

    public List<Long> getInMeetingUserIdList() {
        // Pair the returned IDs with getInMeetingUsername to get display names; both come from
        // audioServers.
        return audioServers.getInMeetingUserIdList();
    }

    public String getInMeetingUsername(long useId) {
        return audioServers.getInMeetingUsername(useId);
    }

    public void addBizInMeetingLiveStreamController(BizInMeetingLiveStreamListener bizInMeetingLiveStreamListener) {
        audioServers.addBizInMeetingLiveStreamController(bizInMeetingLiveStreamListener);
    }

    /**
     * 设置会议页面视图选项
     *
     * @param value
     */
    public void setMeetingViewOptions(int value) {
        // value is passed through unchanged; its meaning is defined in audioServers.
        audioServers.setMeetingViewOptions(value);
    }

    public String[] getBizConfH323Address() {
        return audioServers.getBizConfH323Address();
    }

    public String getBizConfH323Password() {
        return audioServers.getBizConfH323Password();
    }

    public List<RoomSystemDevice> getBizConfRoomDevices() {
        return audioServers.getBizConfRoomDevices();
    }

    public boolean bizConfcallOutRoomSystem(RoomSystemDevice roomSystemDevice) {
        // The chosen device comes from getBizConfRoomDevices; the call and its cancellation both
        // go through audioServers.
        return audioServers.bizConfcallOutRoomSystem(roomSystemDevice);
    }

    public boolean bizConfCancelCallOutRoomSystem() {
        return audioServers.bizConfCancelCallOutRoomSystem();
    }

    public void addBizConfInviteRoomSystemListener(BizConfInviteRoomSystemListener bizConfInviteRoomSystemListener) {
        audioServers.addBizConfInviteRoomSystemListener(bizConfInviteRoomSystemListener);
    }

    public void removeBizConfInviteRoomSystemListener() {
        // Takes no listener argument, so which listener is removed is decided inside audioServers.
        audioServers.removeBizConfInviteRoomSystemListener();
    }

    public void addBizConfLoginWithUseridAndSiteListener(BizConfLoginWithUseridAndSiteListener bizConfLoginWithUseridAndSiteListener) {
        audioServers.addBizConfLoginWithUseridAndSiteListener(bizConfLoginWithUseridAndSiteListener);
    }

    public void removeBizConfLoginWithUseridAndSiteListener() {
        audioServers.removeBizConfLoginWithUseridAndSiteListener();
    }

    public void addBizConfMeetingServiceListener(BizConfMeetingServiceListener bizConfMeetingServiceListener) {
        audioServers.addBizConfMeetingServiceListener(bizConfMeetingServiceListener);
    }

    public void addBizConfMeetingInfoListener(BizConfMeetingInfoListener bizConfMeetingInfoListener) {
        audioServers.addBizConfMeetingInfoListener(bizConfMeetingInfoListener);
    }

    public void addBizConfEndButtonClickListener(BizConfEndClickListener bizConfEndButtonClickListener, boolean showEndButton) {
        // A null listener is ignored entirely, so showEndButton then has no effect. Otherwise the
        // listener is registered before the end-button visibility is set.
        if (bizConfEndButtonClickListener != null) {
            audioServers.addBizConfEndButtonClickListener(bizConfEndButtonClickListener);
            audioServers.setEndButtonStatus(showEndButton);
        }
    }

    public void addBizConfMeetingEndReasonListener(BizConfMeetingEndReasonListener bizConfMeetingEndReasonListener) {
        audioServers.addBizConfMeetingEndReasonListener(bizConfMeetingEndReasonListener);
    }

    public void addBizConfMeetingErrorListener(BizConfMeetingErrorListener bizConfMeetingErrorListener) {
        audioServers.addBizConfMeetingErrorListener(bizConfMeetingErrorListener);
    }

    public void setDisableBottomBar(boolean isDisableBottomBar) {
        // Forwarded only; no bottom-bar state is kept on this class.
        audioServers.setDisableBottomBar(isDisableBottomBar);
    }

    public void setShouldShowConnectingUI(boolean isShouldShowConnectingUI) {
        // Forwarded only; the shouldShowConnectingUI field here is not updated, and
        // isShouldShowConnectingUI reads audioServers.
        audioServers.setShouldShowConnectingUI(isShouldShowConnectingUI);
    }

    public boolean isShouldShowConnectingUI() {
        return audioServers.isShouldShowConnectingUI();
    }

    public void setMeetingSettingConnectAudio(boolean isConnectAudio) {
        audioServers.setMeetingSettingConnectAudio(isConnectAudio);
    }

    public void setMeetingSettingCloseCamera(boolean isCloseCamera) {
        audioServers.setMeetingSettingCloseCamera(isCloseCamera);
    }
}

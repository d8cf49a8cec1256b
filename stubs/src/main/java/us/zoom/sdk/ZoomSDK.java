// Stand-in for the Zoom Android meeting SDK (us.zoom.sdk, the mobilertc library), which is not
// served: the members the meeting code (meeting.confcloud.cn.bizaudiosdk, com.drarezo.meeting)
// calls, over a meeting engine without media. It keeps the state that code reads (initialised,
// logged in, the meeting status, the meeting and its users, the in-meeting controllers) and calls
// the code's listeners back on the main thread, as the real SDK does.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine: initialised with the app's credentials (a JWT, or key and secret; ZoomSDK has no
 * cloud to check them against, so any non-empty ones pass), the login of a meeting account, and
 * the services.
 */
public class ZoomSDK {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The answers of initialize. */
    static final int SUCCESS = 0;
    static final int ERROR_INVALID_ARGUMENTS = 1;

    /** The answers of loginWithZoom. */
    static final int LOGIN_NO_SUCH_USER = 2;
    static final int LOGIN_WRONG_PASSWORD = 3;

    private static final String VERSION = "5.0.0-stand-in";
    private static final ZoomSDK INSTANCE = new ZoomSDK();

    private final MeetingService meetingService = new MeetingService(this);
    private final InMeetingService inMeetingService = new InMeetingService(this);
    private final PreMeetingService preMeetingService = new PreMeetingService(this);
    private final MeetingSettingsHelper settings = new MeetingSettingsHelper();
    private final ZoomUIService uiService = new ZoomUIService();
    private final List<ZoomSDKAuthenticationListener> authListeners = new CopyOnWriteArrayList<>();
    private boolean initialized;
    private String domain = "";
    private String loginName;

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        boolean valid = params != null
                && (!TextUtils.isEmpty(params.jwtToken) || !TextUtils.isEmpty(params.appKey) && !TextUtils.isEmpty(params.appSecret));
        initialized = valid;
        if (valid) {
            domain = params.domain == null ? "" : params.domain;
        }
        MAIN.post(() -> listener.onZoomSDKInitializeResult(valid ? SUCCESS : ERROR_INVALID_ARGUMENTS, 0));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getVersion(Context context) {
        return VERSION;
    }

    String domain() {
        return domain;
    }

    String loginName() {
        return loginName;
    }

    /** Logs a meeting account in; the answer goes to the authentication listeners. */
    public int loginWithZoom(String userName, String password) {
        if (!initialized) {
            return ERROR_INVALID_ARGUMENTS;
        }
        int result = TextUtils.isEmpty(userName) ? LOGIN_NO_SUCH_USER : TextUtils.isEmpty(password) ? LOGIN_WRONG_PASSWORD : SUCCESS;
        if (result == SUCCESS) {
            loginName = userName;
        }
        MAIN.post(() -> {
            for (ZoomSDKAuthenticationListener listener : authListeners) {
                listener.onZoomSDKLoginResult(result);
            }
        });
        return SUCCESS;
    }

    public boolean isLoggedIn() {
        return loginName != null;
    }

    public boolean logoutZoom() {
        if (loginName == null) {
            return false;
        }
        loginName = null;
        MAIN.post(() -> {
            for (ZoomSDKAuthenticationListener listener : authListeners) {
                listener.onZoomSDKLogoutResult(SUCCESS);
            }
        });
        return true;
    }

    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        if (listener != null && !authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authListeners.remove(listener);
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }

    public PreMeetingService getPreMeetingService() {
        return preMeetingService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return settings;
    }

    public ZoomUIService getZoomUIService() {
        return uiService;
    }
}

/*
 * Implements the account session for the SDK: password and automatic login, logout, an IDM single
 * sign-on token, signature and photo updates, and user detail and meeting-room queries. Login
 * requests are packed into sorted, signed parameter maps and sent through a lazily built Retrofit
 * client on the IO scheduler. The results are validated, cached in loginInfo and passed to every
 * registered MucAuthListener through handlerListener. Persistent values go through MucStore, while
 * loginInfo, isAutoLogin and idmUpdateTime are in-memory state shared by the login pipeline,
 * logout and the token refresh. The callback overloads wrap the Observable variants and deliver
 * their results on the Android main thread.
 */
package com.drarezo.muc.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.interceptor.McLanguageInterceptor;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McFunction;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucCore;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.MeetingRoomModule;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.api.rest.MucRestClient;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.AppUtils;
import com.drarezo.util.DeviceHelper;
import com.drarezo.util.DeviceUtils;

import app.common.bundle.BundleHelper;
import app.core.http.client.HttpClientFactory;
import app.core.network.retrofit.SignUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Response;

public class MucCoreImpl implements MucCore {
    /**
     * Minimum gap between IDM token refreshes in updateIdmToken: 30 * 60 * 1000 = 1,800,000 ms,
     * which is 30 minutes.
     */
    public static final long IDM_TOKEN_TIMEOUT = 30 * 60 * 1000;
    public final Context mContext;
    public final MucOption mOption;
    /**
     * Built on first use by provideMucRestClient against mOption.host, then reused for every
     * account request.
     */
    public MucRestClient mucRestClient;
    /**
     * Separate client for meeting-room queries, built once by provideAiMaRestClient with the first
     * base URL it receives.
     */
    public MucRestClient aimaRestClient;
    /**
     * In-memory copy of the last successful login. It is null until a login succeeds or
     * getLoginInfo reloads it from MucStore, and logout sets it back to null.
     */
    public LoginInfo loginInfo;

    /**
     * Time in ms of the last IDM refresh attempt. A value of 0 means no attempt yet, so the next
     * updateIdmToken call always proceeds.
     */
    public long idmUpdateTime = 0;

    /**
     * Receives the result of getMeetingRooms on the main thread.
     */
    public interface OnGetMeetingRoomListenner {
        void getMeetingRoomSucceed(MeetingRoomModule mrm);

        void getMeetingRoomFail(int code, String msg) throws McHttpException;
    }

    public MucCoreImpl(Context context, MucOption option) {
        this.mContext = context;
        this.mOption = option;
        // Field initializers run before the constructor body, so mListeners already exists here
        // even though it is declared below. The core's own listener is always first in the list.
        mListeners.add(new CoreAuthListener());
    }

    /**
     * Copy-on-write, so listeners can be added while handlerListener iterates the list on the
     * listener scheduler.
     */
    public final List<MucAuthListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Set by each login call and read by onLoginStart, which tells listeners whether the current
     * attempt is automatic.
     */
    public boolean isAutoLogin = false;

    @NonNull
    @Override
    public Collection<MucAuthListener> getAuthListener() {
        // Returns the live list, so callers that add to it register new auth listeners.
        return mListeners;
    }

    @NonNull
    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public MucOption getOption() {
        return mOption;
    }

    @Override
    public Observable<Boolean> updateSignature(String signature) {
        Map<String, String> parm = new HashMap<>(1);
        parm.put("signature", signature);
        // Emits true only when the server result reports success; transport errors arrive as
        // Observable errors instead.
        return provideMucRestClient(mContext).updateSignature(parm).map(Result::isSuccess);
    }

    @Override
    public Observable<Result<UploadPhotoInfo>> uploadPhoto(String fieldKey, String path) {
        // The whole file at path is sent as one multipart part named "file", under the file's own
        // name.
        File file = new File(path);
        RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), photoBody);
        return provideMucRestClient(mContext).uploadPhoto(body);
    }

    @Override
    public void logout() {
        // Clears the session from memory and stores an empty IDM entry, which lastIdmInfo then
        // reads as absent. Resetting the clock makes the next updateIdmToken refresh at once.
        loginInfo = null;
        MucStore.storeIdmInfo("");
        idmUpdateTime = 0;
        // The listeners come from the SDK singleton rather than this instance's list, and they are
        // called synchronously on the caller's thread.
        for (MucAuthListener li : MucSdk.getInstance().getAuthListener()) {
            li.onLogout();
        }
    }

    @Override
    public Observable<Result<LoginInfo>> pwdLogin(String account, String password) {
        // The account is stored as typed and the password is stored through MucStore's cipher
        // before the request is sent, so a failed login still overwrites them. Only the request
        // uses the lower-cased account.
        MucStore.storeLastAccount(account);
        MucStore.storePassword(password);
        return login(packLoginParams(account.toLowerCase(), password), false);
    }

    @Override
    public Observable<Result<LoginInfo>> autoLogin() {
        // Sends the stored account and token password instead of user input; see packAutoParams.
        return login(packAutoParams(), true);
    }

    @Override
    public Observable<Result<IdmInfo>> fetchIdmToken(Context context, String account, String password, String appKey) {
        return provideMucRestClient(context).getIDMSingleSignOnInfo(packIdmParams(account, password, appKey))
                .doOnNext(result -> {
                    // Throwing inside doOnNext turns a server-side failure into an Observable
                    // error, so subscribers see it in onError.
                    if (!result.isSuccess()) {
                        throw new McHttpException(result.getCode(), result.getMsg());
                    }
                    IdmInfo idmInfo = result.getData();
                    // Only a non-empty siamtgt replaces the stored IDM info. Otherwise the
                    // previous token stays in MucStore and no cookie or event is produced.
                    if (!TextUtils.isEmpty(idmInfo.getSiamtgt())) {
                        MucStore.storeIdmInfo(new Gson().toJson(idmInfo));
                        // Looks up the cookie helper by class name at runtime and calls its static
                        // setCookie(name, value), which is why the receiver is null.
                        Class.forName("com.drarezo.hybird.CookieExtBean").getMethod("setCookie", String.class, String.class).invoke(null, "SIAMTGT", idmInfo.getSiamtgt());
                        // the open web pages take the new token into their cookies
                        EventBus.getDefault().post(new IdmInfo.Companion.RefreshEvent(idmInfo));
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    @Nullable
    @Override
    public String idmToken() {
        IdmInfo idmInfo = MucStore.lastIdmInfo();
        // Falls back to an empty string when no IDM info is stored, for example after logout.
        return idmInfo != null ? idmInfo.getSiamtgt() : "";
    }

    @Override
    @Nullable
    public String lastAccount() {
        return MucStore.lastAccount();
    }

    @Nullable
    @Override
    public String lastPassword() {
        return MucStore.lastPassword();
    }

    @NonNull
    @Override
    public LoginInfo getLoginInfo() {
        // Lazily restores the session from MucStore. lastLoginInfo throws MucAuthException when
        // nothing valid is stored, which is how the NonNull contract holds.
        if (loginInfo == null) {
            loginInfo = MucStore.lastLoginInfo();
        }
        return loginInfo;
    }

    @Nullable
    @Override
    public UserDetail getUserInfo() {
        // Reads the copy cached by getUserInfo(callback) and makes no network call.
        return MucStore.userInfo();
    }

    @Override
    public void pwdLogin(String account, String password, MucLoginCallback callback) {
        // Same bookkeeping as the Observable variant; the outcome reaches callback on the main
        // thread.
        MucStore.storeLastAccount(account);
        MucStore.storePassword(password);
        login(packLoginParams(account.toLowerCase(), password), callback, false);
    }

    @Override
    public void autoLogin(MucLoginCallback callback) {
        login(packAutoParams(), callback, true);
    }

    @Override
    public void getMeetingRooms(OnGetMeetingRoomListenner onGetMeetingRoomListenner, String url) {
        // The url only matters on the first call, because provideAiMaRestClient keeps the client
        // it builds.
        provideAiMaRestClient(MucSdk.getInstance().getContext(), url).getMeetingRoom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<Result<MeetingRoomModule>>(MucSdk.getInstance().getContext()) {
                    @Override
                    public void onSuccess(Result<MeetingRoomModule> result) throws Exception {
                        if (onGetMeetingRoomListenner != null) {
                            onGetMeetingRoomListenner.getMeetingRoomSucceed(result.getData());
                        }
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public void onFailed(Throwable e) {

                        if (onGetMeetingRoomListenner != null) {
                            try {
                                // A failure is always reported with code 0 and the throwable's
                                // text. An McHttpException thrown by the listener is only printed.
                                onGetMeetingRoomListenner.getMeetingRoomFail(0, e.toString());
                            } catch (McHttpException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Nullable
    @Override
    public Disposable getUserInfo(MucUserInfoCallback mucUserInfoCallback) {
        // The observer is returned as the Disposable so the caller can cancel the request.
        McObserver<Result<UserDetail>> mcObserver = new McObserver<Result<UserDetail>>(mContext) {
            @Override
            public void onSuccess(Result<UserDetail> userDetailResult) {
                if (mucUserInfoCallback != null) {
                    // The detail is cached only when a callback is given and the data is non-null.
                    // With null data, neither the cache nor the callback is touched.
                    if (userDetailResult.getData() != null) {
                        MucStore.storeUserInfo(userDetailResult.getData());
                        mucUserInfoCallback.success(userDetailResult.getData());
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (mucUserInfoCallback != null) {
                    mucUserInfoCallback.error(e);
                }
            }

            @Override
            public void report(Context context, Throwable e) {
            }
        };
        provideMucRestClient(mContext).userInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mcObserver);
        return mcObserver;
    }

    /**
     * Callback adapter over the Observable login: it switches to the main thread, forwards the
     * emitted result or error, and also logs errors through report.
     */
    private void login(Map<String, String> loginParams, MucLoginCallback callback, boolean fromAuto) {
        McObserver<Result<LoginInfo>> mcObserver = new McObserver<Result<LoginInfo>>(mContext) {
            @Override
            public void onSuccess(Result<LoginInfo> loginInfoResult) {
                if (callback != null) {
                    callback.success(loginInfoResult.getData());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.error(e);
                }
            }

            @Override
            public void report(Context context, Throwable e) {
                MLog.e(e);
            }
        };
        login(loginParams, fromAuto).observeOn(AndroidSchedulers.mainThread()).subscribe(mcObserver);
    }

    /**
     * 处理密码登录和自动登录,统一走此方法
     *
     * @param loginParams 登录的参数map
     */
    private Observable<Result<LoginInfo>> login(Map<String, String> loginParams, boolean fromAuto) {
        // Must be set before subscription, because doOnSubscribe triggers onLoginStart, which
        // reads this flag.
        isAutoLogin = fromAuto;
        // The blocking call runs inside create, so it happens on the IO scheduler. doOnSubscribe
        // tells every listener that the login has started. Because doOnError sits upstream of the
        // maps, it reports only transport and HTTP errors from create. An incomplete success
        // rejected by validateLoginResult therefore errors the stream without a listener callback
        // here.
        return Observable.<Result<LoginInfo>>create(emitter -> {
            Response<Result<LoginInfo>> response = getLoginResponse(loginParams);
            // A 2xx response emits its body even when the server result reports failure; the maps
            // below handle that case.
            if (response.isSuccessful()) {
                emitter.onNext(response.body());
            } else {
                // A non-2xx status becomes an HttpException that carries the response.
                emitter.onError(new HttpException(response));
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError(throwable -> handlerListener(throwable, (e, listener) -> onLoginError(throwable, listener)))
                .doOnSubscribe(disposable -> handlerListener(loginParams, (loginParam, mucAuthListener) -> onLoginStart(loginParam, mucAuthListener)))
                .map(result -> (Result<LoginInfo>) validateLoginResult(result))
                .map(loginResult -> {
                    // Only a successful result replaces the cached loginInfo; a failed one leaves
                    // the previous session in memory.
                    if (loginResult.isSuccess()) {
                        loginInfo = loginResult.getData();
                    }
                    MLog.i("muc result.isSuccess():" + loginResult.isSuccess());
                    return loginResult;
                })
                .map(loginResult -> {
                    // Listeners hear about failures and automatic logins here. For example, a
                    // pwdLogin with correct credentials reaches its subscriber without
                    // onLoginSuccess having fired, and callers can broadcast it with
                    // handlerResultListener.
                    if (!loginResult.isSuccess() || fromAuto) {
                        return handlerListener(loginResult, (result, listener) -> onLoginResult(result, listener));
                    }
                    return loginResult;
                })
                .concatMap(new McFunction(mContext));
    }

    /**
     * 处理结果
     *
     * @param loginResult 结果
     */
    @Override
    public void handlerResultListener(Result<LoginInfo> loginResult) {
        MLog.d("handlerResultListener");
        // Lets code outside the login pipeline broadcast a login result to all listeners, such as
        // a successful password login that the pipeline does not announce.
        handlerListener(loginResult, (result, listener) -> onLoginResult(result, listener));
    }

    /**
     * The repeated element is zipped with the listener collection, and zip ends when the
     * collection runs out. With three listeners, biFunction therefore runs three times, once per
     * listener. The work runs on the option's listener scheduler and is not awaited, so element is
     * returned at once and the method can sit inside a map.
     */
    private <T> T handlerListener(T element, BiFunction<T, MucAuthListener, MucAuthListener> biFunction) {
        MLog.d("handlerListener");
        Observable.just(element).repeat()
                .subscribeOn(MucSdk.getInstance().getOption().getListenerScheduler())
                .zipWith(getAuthListener(), biFunction)
                .doOnError(MLog::e)
                .subscribe();
        return element;
    }

    private MucAuthListener onLoginStart(Map<String, String> loginParam, MucAuthListener listener) {
        try {
            // Exceptions from one listener are caught so they cannot end the zip and skip the
            // remaining listeners.
            listener.onStartLogin(isAutoLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listener;
    }

    private MucAuthListener onLoginError(Throwable throwable, MucAuthListener listener) {
        try {
            listener.onLoginFail(throwable);
        } catch (Exception e) {
            MLog.e("onLoginError:" + e.getMessage());
        }
        return listener;
    }

    private MucAuthListener onLoginResult(Result<LoginInfo> loginResult, MucAuthListener listener) {
        try {
            MLog.i("muc onLoginResult:" + loginResult.isSuccess());
            if (loginResult.isSuccess()) {
                listener.onLoginSuccess(loginResult.getData());
            } else {
                // A server-side failure becomes an McHttpException with the server's code and
                // message. Listeners thus get onLoginFail with a throwable, the same as for
                // transport errors.
                listener.onLoginFail(new McHttpException(loginResult.getCode(), loginResult.getMsg()));
            }
        } catch (Throwable throwable) {
            MLog.e(throwable);
        }
        return listener;
    }

    private void update4AToken() {
    }

    @Override
    public void updateIdmToken() {
        // Refreshes at most once per IDM_TOKEN_TIMEOUT. The timestamp is taken before the request,
        // so a failed fetch also waits the full 30 minutes. With idmUpdateTime at 0, any current
        // time exceeds the 1,800,000 ms gap, so the first call always fetches.
        if (MucSdk.canLogin()) {
            long currentMillis = System.currentTimeMillis();
            if (currentMillis - idmUpdateTime >= IDM_TOKEN_TIMEOUT) {
                idmUpdateTime = currentMillis;
                update4AToken();
                // Uses the stored account and the decrypted stored password; the result is only
                // logged.
                fetchIdmToken(mContext, MucStore.lastAccount(), MucStore.lastPassword(), mOption.appKey)
                        .subscribe(idmInfo -> MLog.i("fetchIdmToken " + idmInfo.isSuccess()), MLog::e);

            }
        }
    }


    private MucRestClient provideAiMaRestClient(Context context, String baseURL) {
        if (aimaRestClient == null) {

            // Unlike the account client, this one takes no interceptors from MucOption, only the
            // two network interceptors.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.addNetworkInterceptor(new MucRestInterceptor())
                    .addNetworkInterceptor(new McLanguageInterceptor(context));

            aimaRestClient = new HttpClientFactory.Builder()
                    .client(builder)
                    .baseUrl(baseURL)
                    .create(MucRestClient.class);
        }
        return aimaRestClient;
    }

    private MucRestClient provideMucRestClient(Context context) {
        // Created once, so the context of the first caller is the one captured by the language
        // interceptor.
        if (mucRestClient == null) {

            String baseUrl = mOption.host;

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            List<Interceptor> interceptors = mOption.interceptors;
            // MucOption interceptors are added as application interceptors, ahead of the network
            // interceptors below.
            if (interceptors != null) {
                for (Interceptor tmpInterceptor : interceptors) {
                    builder.addInterceptor(tmpInterceptor);
                }
            }

            builder.addNetworkInterceptor(new MucRestInterceptor())
                    .addNetworkInterceptor(new McLanguageInterceptor(context));

            mucRestClient = new HttpClientFactory.Builder()
                    .client(builder)
                    .baseUrl(baseUrl)
                    .create(MucRestClient.class);
        }
        return mucRestClient;
    }

    private Response<Result<LoginInfo>> getLoginResponse(Map<String, String> step1Params) throws IOException {
        // Synchronous call that must run off the main thread; login ensures this by calling it
        // inside create on the IO scheduler.
        return provideMucRestClient(mContext).loginCall(step1Params).execute();
    }

    private Map<String, String> packLoginParams(String account, String password) {
        // The TreeMap keeps keys in alphabetical order, so SignUtils sees the parameters in a
        // stable order. sign is computed over every other field and added last, so it is not part
        // of its own input.
        Map<String, String> step1Params = new TreeMap<>(String::compareTo);
        step1Params.put("account", account);
        // Password login sends the password DES-encrypted with the app key, which is why
        // passwordType is 0 and encrypt is true.
        step1Params.put("password", AlgorithmUtils.DES.encryptString(mOption.appKey, password));
        step1Params.put("appName", AppUtils.getAppName(mContext));
        step1Params.put("appKey", mOption.appKey);
        step1Params.put("appVersion", AppUtils.getVersionName(mContext));
        step1Params.put("platform", String.valueOf(2));
        step1Params.put("osVersion", Build.VERSION.RELEASE);
        step1Params.put("deviceId", DeviceHelper.deviceId(mContext));
        step1Params.put("deviceName", Build.MODEL);
        step1Params.put("passwordType", String.valueOf(0));
        step1Params.put("encrypt", String.valueOf(true));
        step1Params.put("createTokenPwd", String.valueOf(true));
        step1Params.put("sign", SignUtils.sign(step1Params));
        return step1Params;
    }

    private Map<String, String> packAutoParams() {
        BundleHelper.openWithBundle("log_automatic", null);
        Map<String, String> step1Params = new TreeMap<>(String::compareTo);
        step1Params.put("account", MucStore.lastAccount());
        // Automatic login sends the token password saved from the last login as it is stored, so
        // passwordType is 1 and encrypt is false.
        step1Params.put("password", MucStore.lastAutoPassword());
        step1Params.put("appName", AppUtils.getAppName(mContext));
        step1Params.put("appKey", mOption.appKey);
        step1Params.put("appVersion", AppUtils.getVersionName(mContext));
        step1Params.put("platform", String.valueOf(2));
        step1Params.put("osVersion", Build.VERSION.RELEASE);
        step1Params.put("deviceId", DeviceHelper.deviceId(mContext));
        step1Params.put("deviceName", Build.MODEL);
        step1Params.put("passwordType", String.valueOf(1));
        step1Params.put("encrypt", String.valueOf(false));
        step1Params.put("createTokenPwd", String.valueOf(true));
        step1Params.put("sign", SignUtils.sign(step1Params));
        return step1Params;
    }

    /**
     * Unlike the login maps, the IDM request sends the password exactly as passed, signed over
     * account, password and appKey.
     */
    public static Map<String, String> packIdmParams(String account, String password, String appKey) {
        Map<String, String> idmParams = new TreeMap<>(String::compareTo);
        idmParams.put("account", account);
        idmParams.put("password", password);
        idmParams.put("appKey", appKey);
        idmParams.put("sign", SignUtils.sign(idmParams));
        return idmParams;
    }

    public static void clearLoginInfo() {
        MucStore.clearLoginInfo();
    }

    /**
     * Checks only successful results. A success that lacks data, user info, empId or access token
     * throws IllegalArgumentException, which becomes an Observable error inside the login map. A
     * failed result passes through unchanged.
     */
    public static Result validateLoginResult(Result result) throws Exception {
        if (result.isSuccess()) {
            if (result.getData() == null) {
                throw new IllegalArgumentException("getUserInfo is null");
            }
            LoginInfo loginInfo = (LoginInfo) result.getData();
            if (loginInfo.getUserInfo() == null) {
                throw new IllegalArgumentException("getUserInfo is null");
            }

            if (loginInfo.getUserInfo().getEmpId() == null) {
                throw new IllegalArgumentException("empId is null");
            }

            if (loginInfo.getAccessToken() == null) {
                throw new IllegalArgumentException("accessToken is null");
            }
        }
        return result;
    }
}

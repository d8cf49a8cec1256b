/*
 * Coordinates the app's reaction to session-level outcomes: IM connection results, being kicked,
 * bind errors, a server-ordered data erase and a failed messaging login. The companion's intent
 * helpers route the user to the main or lock screen and carry the StatusCode as an extra. The
 * dialog helpers first run logout() off the main thread. Then, in doFinally, they hide the loading
 * tip and show a non-cancelable AlertDialog wrapped in McDialogFragment, whose button or dismissal
 * either closes the other activities or unlocks the lock screen. onImResult dispatches on
 * StatusCode and posts a system notification instead of navigating when the app is in the
 * background.
 */
package com.drarezo.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat

import app.core.im.config.common.CommonConfig

import com.drarezo.UserStatusHelper
import com.drarezo.aop.AOPPoint
import com.drarezo.base.AppManager
import com.drarezo.base.BaseActivity
import com.drarezo.base.BaseApplication
import com.drarezo.base.McLifecycleProvider
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.type.StatusCode
import com.drarezo.log.MLog
import app.core.im.sdk.manager.TeamManager
import com.drarezo.main.activity.MainActivity
import com.drarezo.main.event.MucFailedEvent
import com.drarezo.mam.MamSdk
import com.drarezo.meeting.MeetingSdk
import com.drarezo.muc.api.MucSdk
import com.drarezo.notification.V5NotificationHelper
import com.drarezo.session.bean.GroupMarkHelper
import com.drarezo.start.activity.LockActivity
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.DeviceHelper
import com.drarezo.util.PushUtil
import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.bean.ChatBean
import com.branoro.bean.ConfigBean
import com.branoro.bean.ErrorTipBean
import com.branoro.bean.SettingBean
import com.branoro.bean.SplashAdBean
import com.branoro.connect.R
import com.branoro.events.AidlKickedEvent
import com.branoro.events.AidlLoginFailedEvent
import com.branoro.events.McLoginEvent
import com.branoro.fragment.McDialogFragment
import com.branoro.job.SyncCalendarToPhone
import com.branoro.map.sdk.event.LogoutEvent
import com.branoro.map.sdk.rest.result.DataEraseInfo
import com.branoro.type.MainFromType
import com.branoro.utils.AppUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * When built through getInstance, context is the application context. It is used here only to read
 * the device id for the data-erase check.
 */
class MainHelper(var context: Context) {
    var isUpdateDialogShow = false

    init {
        // Every construction registers the new object. A MainHelper created outside getInstance
        // therefore also receives the sticky McLoginEvent.
        EventBus.getDefault().register(this)
    }

    /**
     * Builds a "package:" URI from the activity's own package name, so the system settings page
     * opened is this app's details page, where notifications can be re-enabled.
     */
    private class SettingFirstTimeGoListener(private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null))
            activity.startActivity(intent)
        }

    }

    /**
     * The listener holds no state, so one shared object serves every dialog; it only closes the
     * dialog.
     */
    private object SettingFirstTimeCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The tip appears at most once. The ConfigBean flag is written before the dialog is shown, so
     * it stays suppressed even if the user leaves without pressing either button. Nothing happens
     * while notifications are enabled.
     */
    private fun checkSettingFirstTime(activity: Activity) {
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled() &&
                !ConfigBean.getInstance().getBoolean("user_show_notification_disable_tips")
        ) {
            ConfigBean.getInstance().config("user_show_notification_disable_tips", true)
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.mc_show_notification_disable_tips)
                    .setPositiveButton(R.string.go_setting,
                            SettingFirstTimeGoListener(activity))
                    .setNegativeButton(android.R.string.cancel,
                            SettingFirstTimeCancelListener
                    ).show()
        }
    }

    /**
     * Asks the server for pending erase orders for this device id and app key. The request runs on
     * the io scheduler and is bound to the activity's lifecycle, so it is dropped when the
     * activity ends. The result is delivered on the main thread. onFailed and report have empty
     * bodies, so a failed check shows nothing and the user stays where they are.
     */
    fun checkForDataErase(activity: BaseActivity<ConnectApplication>) {
        MamSdk.restClient().waitingExecute(DeviceHelper.deviceId(context), MucSdk.appKey()).subscribeOn(Schedulers.io()).compose(activity.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : McObserver<Result<List<DataEraseInfo>>>(activity) {
            override fun onSuccess(result: Result<List<DataEraseInfo>>) {
                // A null or empty list means nothing is pending. Otherwise only the first entry's
                // id is used.
                if (result.data == null || result.data.isEmpty()) {
                    return
                }
                // The erase id, the current uid and that uid's last session value are all saved
                // before logout begins. The last-session key embeds the uid: uid "u1" gives
                // "erase_data_last_session_u1", so entries for different accounts never overwrite
                // each other.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("DataErase", result.data[0].id).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("erase_data_uid",
                        MucSdk.uid()).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("erase_data_last_session_" + MucSdk.uid(),
                        CommonConfig.getInstance().getLocalCommon("lastSessionSq")).apply()
                activity.showLoading()
                // doFinally runs on both success and error of the logout. LogoutEvent is therefore
                // always posted, the loading tip hidden and the activity finished.
                ConnectApplication.getInstance().logout().doFinally {
                    EventBus.getDefault().post(LogoutEvent())
                    activity.hideTipsDialog()
                    activity.finish()
                }.subscribe()
            }

            override fun onFailed(throwable: Throwable?) {

            }

            override fun report(context: Context?, throwable: Throwable?) {

            }
        })
    }

    /**
     * Because the subscription is sticky, an McLoginEvent posted before this object registered is
     * still delivered when it registers. Priority 6 places it ahead of lower-priority main-thread
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 6, sticky = true)
    fun onEvent(event: McLoginEvent) {
        val top = AppManager.getCurrentActivity()
        // Work runs only when MainActivity is on top. Any other foreground activity just gets the
        // log line below.
        if (top is MainActivity) {
            SplashAdBean.refreshStartAdvertisement(top as McLifecycleProvider?)
            if (BuildConfigHelper.fGroupType()) {
                // This step only runs when BuildConfigHelper.fGroupType() is true. The returned
                // stream is subscribed with no handlers, so its result is not used here.
                GroupMarkHelper.cacheGroupTypeList(top).subscribe()
            }
        }
        MLog.d("MainHelper McLoginEvent success: " + event.isSuccess)
    }

    companion object {
        const val KEY_UPDATE_TIMESTAMP = "updateDialogTimestamp"

        /**
         * Starting an activity from a non-Activity context, such as the application context that
         * onImResult passes, requires FLAG_ACTIVITY_NEW_TASK. An Activity context starts the
         * screen in its own task.
         */
        @JvmStatic
        fun kickToMainActivity(context: Context, statusCode: StatusCode) {
            val intent = Intent(context, MainActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("kicked", statusCode)
            context.startActivity(intent)
        }

        @JvmStatic
        fun kickToLockActivity(context: Context, statusCode: StatusCode) {
            val intent = Intent(context, LockActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("kicked", statusCode)
            context.startActivity(intent)
        }

        /**
         * Built like kickToMainActivity, but the extra key is "bind_error" instead of "kicked".
         * This lets MainActivity tell the two cases apart.
         */
        @JvmStatic
        fun bindErrorToMainActivity(context: Context, statusCode: StatusCode) {
            val intent = Intent(context, MainActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("bind_error", statusCode)
            context.startActivity(intent)
        }

        /**
         * The target depends on the foreground activity at call time. If LockActivity is on top,
         * the intent goes to LockActivity; otherwise it goes to MainActivity.
         */
        @JvmStatic
        fun executeKick(context: Context, statusCode: StatusCode) {
            val top = AppManager.getCurrentActivity()
            if (top is LockActivity) {
                MLog.d("kickToLockActivity")
                kickToLockActivity(context, statusCode)
            } else {
                MLog.d("kickToMainActivity")
                kickToMainActivity(context, statusCode)
            }
        }

        @JvmStatic
        fun goToMainActivity(activity: BaseActivity<*>) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("from", MainFromType.MAIN)
            activity.startActivity(intent)
        }

        /**
         * Same "from" extra as goToMainActivity. The flags are assigned rather than added, so
         * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK are the only flags set.
         */
        @JvmStatic
        fun restartMainActivity(activity: BaseActivity<*>) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("from", MainFromType.MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }

        @SuppressLint("StaticFieldLeak")
        @JvmField
        @Volatile
        var instance: MainHelper? = null

        /**
         * Uses double-checked locking. The outer check skips the lock once the instance exists.
         * The inner check stops two threads that both saw null from building two instances, each
         * of which would register on EventBus. After the first call, the context argument is
         * ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): MainHelper {
            if (instance == null) {
                synchronized(MainHelper::class) {
                    if (instance == null) {
                        instance = MainHelper(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * The observable is cold: nothing runs until a caller subscribes. The work then runs on
         * AppUtil.appPool and emits an empty string on the main thread as a completion marker.
         * Errors outside the inner try reach doOnError and are logged; callers rely on doFinally
         * so their UI proceeds either way.
         */
        @JvmStatic
        fun logout(): Observable<String> {
            return Observable.fromCallable {
                MeetingSdk.logout()
                MIMClient.disconnect()
                // The SDK logout runs only when MucSdk.canLogin() is true. An exception there is
                // logged and swallowed, so the release, calendar-sync cancel and user-status
                // clearing below still run.
                if (MucSdk.canLogin()) {
                    try {
                        MucSdk.getInstance().logout()
                        AOPPoint.loginOut()
                    } catch (e: Exception) {
                        MLog.e(e)
                    }
                }
                GroupMarkHelper.release()
                SyncCalendarToPhone.cancel()
                UserStatusHelper.clearAll()
                ""
            }.subscribeOn(AppUtil.appPool()).observeOn(AndroidSchedulers.mainThread()).doOnError { MLog.e(it) }
        }

        /**
         * Both the OK button and dismissal of the wrapping fragment call
         * AppManager.finishAllWithout(). Leaving the bind-error dialog either way takes the same
         * path.
         */
        private class BindErrorOkListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                AppManager.finishAllWithout()
            }
        }

        private class BindErrorDialogFragmentCallback : McDialogFragment.DialogFragmentCallback {
            override fun dismissed() {
                AppManager.finishAllWithout()
            }
        }

        /**
         * The dialog is built inside doFinally, so it appears only after logout has finished,
         * whether logout succeeded or failed. Both the dialog and the fragment are non-cancelable,
         * so back and outside taps cannot skip the OK path.
         */
        @JvmStatic
        fun showBindErrorDialog(baseActivity: BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            baseActivity.showLoading(false)
            logout()
                    .doFinally {
                        baseActivity.hideTipsDialog()
                        val msg: String = ErrorTipBean.getErrMsg(baseActivity, statusCode)

                        val dialog = AlertDialog.Builder(baseActivity)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, BindErrorOkListener())
                                .setCancelable(false)
                                .create()
                        if (dialog != null) {
                            // Wrapping the dialog in McDialogFragment hands it to the activity's
                            // FragmentManager. The callback fires when the fragment is dismissed.
                            val frag = McDialogFragment.newInstance(dialog, BindErrorDialogFragmentCallback())
                            frag.setCancelable(false)
                            frag.show(baseActivity.supportFragmentManager)
                        }
                    }
                    .subscribe()
        }

        /**
         * The choice is made at click time, from whichever activity is on top then, not when the
         * dialog was built. LockActivity gets unlock(true); anything else ends with
         * finishAllWithout.
         */
        private class KickedOkListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val activity = AppManager.getCurrentActivity()
                if (activity is LockActivity) {
                    activity.unlock(true)
                } else {
                    AppManager.finishAllWithout()
                }
            }
        }

        private class KickedDialogFragmentCallback : McDialogFragment.DialogFragmentCallback {
            override fun dismissed() {
                val activity = AppManager.getCurrentActivity()
                if (activity is LockActivity) {
                    activity.unlock(true)
                } else {
                    AppManager.finishAllWithout()
                }
            }
        }


        /**
         * Follows the same sequence as showBindErrorDialog: loading tip, logout, then a
         * non-cancelable dialog in doFinally. Only the kicked listeners, which may unlock the lock
         * screen, differ.
         */
        @JvmStatic
        fun showKickedDialog(baseActivity: BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            baseActivity.showLoading(false)
            logout()
                    .doFinally {
                        baseActivity.hideTipsDialog()
                        val msg: String = ErrorTipBean.getErrMsg(baseActivity, statusCode)

                        val dialog = AlertDialog.Builder(baseActivity)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, KickedOkListener())
                                .setCancelable(false)
                                .create()
                        if (dialog != null) {
                            val frag = McDialogFragment.newInstance(dialog, KickedDialogFragmentCallback())
                            frag.setCancelable(false)
                            frag.show(baseActivity.supportFragmentManager)
                        }
                    }
                    .subscribe()
        }

        /**
         * Restarts the connection service, so a failed login can be retried without logging out.
         */
        private class ReconnectListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                ConnectApplication.startConnectService()
            }
        }

        private class FailedCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                AppManager.finishAllWithout()
            }
        }

        /**
         * No logout happens here, so the session state is kept for the Reconnect button. The
         * activity stack is first brought back to MainActivity, then the dialog is shown. The
         * fragment has no dismissal callback, so only the two buttons take any action.
         */
        @JvmStatic
        fun showFailedDialog(baseActivity: BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            baseActivity.hideTipsDialog()
            val msg: String = ErrorTipBean.getErrMsg(baseActivity, statusCode)

            AppManager.goBackToActivity(MainActivity::class.java)
            val dialog = AlertDialog.Builder(baseActivity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.reconnect, ReconnectListener())
                    .setNegativeButton(android.R.string.cancel, FailedCancelListener())
                    .setCancelable(false)
                    .create()
            if (dialog != null) {
                val frag = McDialogFragment.newInstance(dialog)
                frag.setCancelable(false)
                frag.show(baseActivity.supportFragmentManager)
            }
        }

        private class MucLoginFailedOkListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val activity = AppManager.getCurrentActivity()
                if (activity is LockActivity) {
                    activity.unlock(true)
                } else {
                    AppManager.finishAllWithout()
                }
            }
        }

        @JvmStatic
        fun mucLoginFailed(baseActivity: BaseActivity<ConnectApplication>, event: MucFailedEvent) {
            // Removing the sticky event first stops it from being redelivered to subscribers that
            // register later, which would show this dialog again. AidlLoginFailedEvent is posted
            // before logout begins.
            EventBus.getDefault().removeStickyEvent(event)
            EventBus.getDefault().post(AidlLoginFailedEvent())
            MeetingSdk.release()
            logout()
                    .doFinally {
                        baseActivity.hideTipsDialog()
                        // The message comes from the event's own code and text, resolved with the
                        // application instance rather than the activity.
                        val msg: String = ErrorTipBean.getErrorMsg(BaseApplication.getInstance(), event.code, event.msg)
                        // When the app is in the background, a system notification is posted as
                        // well. The dialog below is still shown in either case.
                        if (BaseApplication.getInstance().isAppBackground) {
                            V5NotificationHelper.getInstance(baseActivity).notify(baseActivity.getString(android.R.string.dialog_alert_title)
                                    , msg)
                        }
                        AppManager.goBackToActivity(MainActivity::class.java)

                        val dialog = AlertDialog.Builder(baseActivity)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, MucLoginFailedOkListener())
                                .setCancelable(false)
                                .create()
                        if (dialog != null) {
                            val frag = McDialogFragment.newInstance(dialog)
                            frag.setCancelable(false)
                            frag.show(baseActivity.supportFragmentManager)
                        }
                    }
                    .subscribe()
        }

        @JvmStatic
        fun onImResult(application: ConnectApplication, statusCode: StatusCode) {
            // baseContext is not an Activity, so the kick and bind-error helpers add
            // FLAG_ACTIVITY_NEW_TASK when starting screens from here.
            val context = application.baseContext
            when (statusCode) {
                StatusCode.LOGIN_SUCCESS -> {
                    // On success, the settings client cache is reloaded and chat is initialised
                    // before push registration.
                    SettingBean.getInstance().reloadClientCache()
                    ChatBean.init()
                    PushUtil.register(context)
                    // the user's teams, so that group sessions show their names
                    Schedulers.io().scheduleDirect { runCatching { TeamManager.getInstance().loadTeams() }.onFailure { MLog.e(it) } }
                }
                StatusCode.DISCONNECT -> {
                    PushUtil.unregister(context)
                }
                StatusCode.LOGIN_FAILED -> {
                    if (statusCode.isInvalidToken) {
                        // Invalid token: log in again silently, without tips
                        MucSdk.getInstance().autoLogin().subscribeOn(Schedulers.io()).subscribe()
                    } else {
                        val msg: String = ErrorTipBean.getErrMsg(application, statusCode)
                        // A bind error in the foreground opens MainActivity with the "bind_error"
                        // extra. In the background it only posts a notification. Every other
                        // failure is shown as a short toast.
                        if (statusCode.isBindError) {
                            if (!application.isAppBackground) {
                                bindErrorToMainActivity(context, statusCode)
                            } else {
                                V5NotificationHelper.getInstance(context).notify(context.getString(android.R.string.dialog_alert_title)
                                        , msg)
                            }
                        } else {
                            ToastUtils.showShort(application, msg)
                        }
                    }
                }
                StatusCode.KICKED -> {
                    MLog.d("onImResult kicked")
                    MeetingSdk.kickedOut()
                    // AidlKickedEvent is posted whether or not the app is in the foreground.
                    // Navigation happens only in the foreground; otherwise a notification is
                    // posted.
                    EventBus.getDefault().post(AidlKickedEvent())
                    if (!application.isAppBackground) {
                        executeKick(context, statusCode)
                    } else {
                        val msg: String = ErrorTipBean.getErrMsg(context, statusCode)
                        V5NotificationHelper.getInstance(context).notify(context.getString(android.R.string.dialog_alert_title)
                                , msg)
                    }
                }
                else -> {
                    // Status codes not handled above are only logged, by their numeric code.
                    MLog.d("onImResult {" + statusCode.code + "}")
                }
            }
        }

        /**
         * Reports the result of an update check through the single onSuccess(hasNew) callback.
         * There is no failure method, so implementers are told only of checks that complete.
         */
        interface UpdateCheckListener {
            fun onSuccess(hasNew: Boolean)
        }
    }
}

/*
 * Takes over once a login has succeeded: it registers the device and employee id suppliers with
 * MopManager, asks the user to agree to device binding when the login requires it, and then routes
 * to the lock-pattern or main screen. attach adds the fragment without a view. If onLoginSuccess
 * arrives before the fragment is added, the login info is stored and replayed from
 * onActivityCreated. Agreeing runs MdmHelper.bindDevice on the io scheduler with a wait dialog and
 * continues to next on success. Refusing, or any bind error, goes to cancel, which sends the user
 * back to LoginActivity.
 */
package com.drarezo.start.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.core.mop.manager.MopManager
import com.drarezo.MdmApiException
import com.drarezo.MdmHelper
import com.drarezo.base.BaseFragment
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.main.activity.MainActivity
import com.drarezo.mop.api.MopFetcher
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.start.activity.LockActivity
import com.drarezo.start.activity.LoginActivity
import com.drarezo.util.DeviceHelper
import com.branoro.ConnectApplication
import com.branoro.bean.ErrorTipBean
import com.branoro.bean.SettingBean
import com.branoro.fragment.McDialogFragment
import com.branoro.type.MainFromType
import com.branoro.wrap.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DeviceBindFragment : BaseFragment() {

    /**
     * Set once the bind dialog is added and cleared in cancel and next, so repeated login
     * callbacks add at most one dialog.
     */
    private var hasShowDialog = false

    /**
     * Only filled when onLoginSuccess arrives before the fragment is added; onActivityCreated
     * replays it.
     */
    private var mLoginInfo: LoginInfo? = null

    /**
     * FROM_LOGIN or FROM_MAIN; next only passes the result to MucSdk for FROM_LOGIN.
     */
    private var fromWhere = FROM_MAIN

    /**
     * Every McObserver callback is left empty here, so subclasses only supply next.
     */
    abstract class Observer(context: Context?) : McObserver<Result<*>>(context) {

        abstract fun next(loginInfo: LoginInfo)

        public override fun onSuccess(result: Result<*>?) {

        }

        public override fun onFailed(e: Throwable) {

        }

        public override fun report(context: Context, e: Throwable) {
        }
    }

    /**
     * fromWhere is stored before the isAdded check, so a replay later in onActivityCreated keeps
     * the original source.
     */
    fun onLoginSuccess(loginInfo: LoginInfo, from: Int) {
        fromWhere = from
        if (!isAdded) {
            mLoginInfo = loginInfo
            return
        }
        // The fetchers are read from DeviceHelper and MucSdk when MopManager calls them, not when
        // setup runs.
        MopManager.getInstance().setup(object : MopFetcher{
            override fun fetchDeviceId(context: Context): String? {
                return DeviceHelper.deviceId(context)
            }
            override fun fetchEmpId(): String? {
                return MucSdk.empId()
            }
        })
        MopManager.getInstance().onLogin()

        if (loginInfo.isDoDeviceBind) {
            // 需要绑定设备
            if (hasShowDialog) {
                // A dialog is already showing from an earlier call, so this call adds nothing
                // more.
                return
            }

            val bindDialogFragment = BindDialogFragment()
            bindDialogFragment.isCancelable = false
            // Wait dialog shown on subscribe and closed in doFinally on both success and error;
            // bindToLifecycle ties the request to this fragment.
            bindDialogFragment.setPositiveClickListener { dialog, which ->
                // 同意绑定
                MdmHelper.bindDevice()
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(Consumer<Disposable> { showLoading() })
                    .compose<Result<Any>>(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(Action { hideTipsDialog() })
                    .subscribe(Consumer<Result<Any>> { next(loginInfo) }, Consumer<Throwable> { e ->
                        if (e is MdmApiException) {
                            // API errors carry a code, message and data that showErrorDialog turns
                            // into a localized message; its OK runs cancel.
                            showErrorDialog(
                                e.code, e.msg,
                                e.data
                            )
                        } else {
                            showTips(3, e.message)
                            cancel()
                        }
                    })
            }
            // Refusing the binding leaves the login flow.
            bindDialogFragment.setNegativeClickListener { dialog, which ->
                // 不同意绑定
                cancel()
            }
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state.
            childFragmentManager.beginTransaction().add(bindDialogFragment, "DeviceBindFragment").commitAllowingStateLoss()
            hasShowDialog = true
        } else {
            next(loginInfo)
        }
    }

    /**
     * Resets the dialog guard and, unless the host is already LoginActivity or gone, opens
     * LoginActivity and finishes the current one.
     */
    private fun cancel() {
        hasShowDialog = false
        if (activity is LoginActivity || activity == null) {
            return
        }
        LoginActivity.intent(activity).start()
        activity!!.finish()
    }

    fun logout() {
        ConnectApplication.getInstance().logout().doFinally { }.subscribe()
    }

    /**
     * Clears the dialog guard so a later login can show the bind dialog again.
     */
    private fun next(loginInfo: LoginInfo) {
        hasShowDialog = false
        // Only logins that began on the login screen receive the result through MucSdk, as code 0
        // with an empty message.
        if (fromWhere == FROM_LOGIN) {
            val result = Result<LoginInfo>()
            result.data = loginInfo
            result.code = 0
            result.msg = ""
            MucSdk.getInstance().handlerResultListener(result)
        }

        //需要手势密码,且没设置手势密码时,弹出去手势密码页
        if ((loginInfo.isSignUnlockEnabled || !SettingBean.getInstance().isSkipLockPattern)
            && !SettingBean.getInstance().isLockPatternSet) {
            // Reached when no lock pattern is set and either the login requires sign unlock or
            // skipping was not chosen; force is true only when sign unlock is required.
            LockActivity.intent(context).mode(1).force(loginInfo.isSignUnlockEnabled).start()
        } else if (activity !is MainActivity) {
            // When the host is already MainActivity, no new main screen is started.
            MainActivity.intent(activity).from(MainFromType.LOGIN).start()
        }

        // LoginActivity is finished on both routes, so back does not return to it.
        if (activity is LoginActivity) {
            activity?.finish()
        }
    }

    /**
     * Builds the message from ErrorTipBean, using the code as a string, and shows it through
     * McDialogFragment; OK runs cancel.
     */
    fun showErrorDialog(code: Int?, msg: String?, data: Any?) {
        var errorMsg = ErrorTipBean.getErrorMsg(requireContext(), code.toString(), msg)
        // For code 60010 the message is a format template: data 3.0 has the text "3.0", which
        // matches the numeric pattern, so it becomes 3; data that is null or not numeric fills in
        // "0".
        if (code != null && code == 60010) {
            val num = if (data != null && data.toString().matches("-?[0-9]+(\\.[0-9]+)?".toRegex()))
                String.format(errorMsg, (data as Double).toInt())
            else
                String.format(errorMsg, "0")
            errorMsg = num
        }

        val dialog = AlertDialog.Builder(requireActivity()).setMessage(errorMsg)
            .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    cancel()
                }
            })
            .create()
        // Not cancellable, so the login flow goes on only through OK.
        McDialogFragment.newInstance(dialog).apply { isCancelable = false }.show(childFragmentManager)
    }

    fun onLoginFail(throwable: Throwable) {
    }

    fun onLogout() {
    }

    // 未添加时收到的登录结果在此补发
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var loginInfo = mLoginInfo
        if (loginInfo != null) {
            onLoginSuccess(loginInfo, fromWhere)
        }
    }

    /**
     * The listeners are read only when onCreateDialog builds the dialog, so they must be set
     * before the dialog is shown.
     */
    class BindDialogFragment : DialogFragment() {
        private var mPositiveClickListener: DialogInterface.OnClickListener? = null
        private var mNegativeClickListener: DialogInterface.OnClickListener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Set again at creation, so the dialog stays non-cancellable even when the framework
            // recreates it.
            isCancelable = false
            if (mPositiveClickListener == null) {
                // recreated by the system: the listeners were not kept
                showsDialog = false
                dismissAllowingStateLoss()
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(context!!)
                .setTitle(com.branoro.connect.R.string.p_start_bind_alert_title)
                .setMessage(com.branoro.connect.R.string.p_start_bind_alert_msg)
                .setPositiveButton(com.branoro.connect.R.string.p_start_bind_agree, mPositiveClickListener)
                .setNegativeButton(com.branoro.connect.R.string.p_start_bind_reject, mNegativeClickListener)
                .create()
        }

        fun setNegativeClickListener(negativeClickListener: DialogInterface.OnClickListener?) {
            mNegativeClickListener = negativeClickListener
        }

        fun setPositiveClickListener(positiveClickListener: DialogInterface.OnClickListener?) {
            mPositiveClickListener = positiveClickListener
        }
    }

    /**
     * Non-cancellable alert showing ErrorTipBean's message for code 60101; its only button starts
     * LoginActivity.
     */
    class RejectTipsFragment : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            isCancelable = false
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val errorMsg = ErrorTipBean.getErrorMsg(requireContext(), "60101", null)
            return AlertDialog.Builder(requireContext())
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(errorMsg)
                .setPositiveButton(com.branoro.connect.R.string.p_start_bind_reject_ensure) { _, _ ->
                    LoginActivity.intent(context).start()
                }
                .create()
        }
    }

    companion object {
        val TAG: String = DeviceBindFragment::class.java.simpleName
        const val FROM_LOGIN = 1
        const val FROM_MAIN = 2

        @JvmStatic
        fun attach(activity: FragmentActivity): DeviceBindFragment {
            val deviceBindFragment = DeviceBindFragment()
            activity.supportFragmentManager.beginTransaction().add(deviceBindFragment, TAG).commitAllowingStateLoss()
            return deviceBindFragment
        }
    }
}

/*
 * Shows the account-and-password login screen, checks the typed input and runs the password login
 * through MucSdk. onCreate reads any prefilled username and password from the arguments, and
 * onViewCreated fills the fields, wires every control through throttled Rx click streams and
 * starts any pending data erase. A login tap goes clickLogin, then login, which tears down earlier
 * session state, calls pwdLogin off the main thread, and either passes the result to
 * deviceBindFragment or shows a dialog, web page or toast chosen by the error code. The text
 * watchers call checkAccountPasswordLength so the login button is enabled only while both fields
 * have text.
 */
package com.drarezo.start.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import com.drarezo.base.BaseApplication
import com.drarezo.base.BaseFragment
import com.drarezo.base.annotation.McAspect
import com.drarezo.http.error.McHttpException
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.start.activity.LoginActivity
import com.drarezo.start.bean.LoginHrefBean
import com.drarezo.start.bean.PocBean
import com.drarezo.start.widget.LanguageOptionAdapter
import com.drarezo.start.widget.LoginPwdTextWatcher
import com.drarezo.start.widget.LoginUserTextWatcher
import com.drarezo.sticker.core.StickerCore
import com.drarezo.util.DeviceHelper
import com.drarezo.util.KeyboardUtils
import com.drarezo.util.LocaleHelper
import com.drarezo.util.NetworkUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.bean.ConfigBean
import com.branoro.bean.ErrorTipBean
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.connect.databinding.PStartLoginBottomBinding
import com.branoro.connect.databinding.PStartLoginHrefBinding
import com.branoro.connect.databinding.PStartLoginInputBinding
import com.branoro.connect.databinding.PStartLoginTopBinding
import com.branoro.core.impl.Organization
import com.branoro.fragment.McDialogFragment
import com.branoro.job.DataEraseJob
import com.branoro.serviceno.bean.ServiceBean
import app.core.LanguageUtils
import app.common.bundle.BundleHelper
import app.message.ImConnect
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 登录Fragment，使用账号密码登录
 */
class LoginFragment : BaseFragment() {
    /**
     * Prefilled password from the arguments; null when the caller gave none.
     */
    private var extraPassword: String? = null
    /**
     * Prefilled username from the arguments; onViewCreated falls back to the last username stored
     * in ConfigBean when this is null.
     */
    private var extraUsername: String? = null

    /**
     * Bindings for the four included layouts are set in onCreateView and read everywhere else
     * through safe calls, so a missing layout turns the related setup into a no-op.
     */
    private var topBinding: PStartLoginTopBinding? = null
    private var inputBinding: PStartLoginInputBinding? = null
    private var hrefBinding: PStartLoginHrefBinding? = null
    private var bottomBinding: PStartLoginBottomBinding? = null
    /**
     * Receives the login result on success; it is attached to the host activity in onAttach,
     * before any login can run.
     */
    var deviceBindFragment: DeviceBindFragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching here, rather than in onViewCreated, makes the instance exist by the time the
        // login subscriber calls onLoginSuccess.
        deviceBindFragment = DeviceBindFragment.attach(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys are written by newInstance, so either value is null when the fragment was
        // built without it.
        extraUsername = arguments?.getString(KEY_EXTRA_USERNAME)
        extraPassword = arguments?.getString(KEY_EXTRA_PASSWORD)
        MLog.i("extraUsername: $extraUsername")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        // The login layout includes four sub-layouts, and each binding is bound to its container
        // found by id in the inflated view.
        topBinding = PStartLoginTopBinding.bind(view.findViewById(R.id.p_start_login_logo_layout))
        inputBinding = PStartLoginInputBinding.bind(view.findViewById(R.id.login_input_layout))
        hrefBinding = PStartLoginHrefBinding.bind(view.findViewById(R.id.href_layout))
        bottomBinding = PStartLoginBottomBinding.bind(view.findViewById(R.id.p_start_login_bottom))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //把window的背景色置白色
        view.rootView.findViewById<View>(android.R.id.content).setBackgroundColor(Color.WHITE)

        bottomBinding?.versionText?.text = "3.1.0.231025002"
        val loginHref = LoginHrefBean(requireContext())

        loginHref.init(hrefBinding?.firstHrefLayout, hrefBinding?.secondHrefLayout, hrefBinding?.thirdHrefLayout).getLoginHref()
        if (extraUsername == null) {
            // This is the username clickLogin saves under the same key, so the last login attempt
            // is prefilled on the next visit.
            extraUsername = ConfigBean.getInstance()["sys_last_login_page_username"]
        }
        // The field starts masked; togglePassword and the delete-key handling below compare
        // against this same shared instance.
        inputBinding?.loginPassword?.setTransformationMethod(PasswordTransformationMethod.getInstance())
        inputBinding?.loginUsername?.let {
            // Each edit re-runs checkAccountPasswordLength, so the button state follows the
            // current text of both fields.
            val loginUserTextWatcher = object : LoginUserTextWatcher(it, inputBinding?.usernameClear) {
                override fun afterTextChanged(s: Editable?) {
                    checkAccountPasswordLength()
                }
            }
            it.addTextChangedListener(loginUserTextWatcher)
        }
        inputBinding?.loginUsername?.setImeOptions(EditorInfo.IME_ACTION_NEXT)
        inputBinding?.loginPassword?.let {

            val loginPwdTextWatcher = object : LoginPwdTextWatcher(it, inputBinding?.passwordClear, inputBinding?.passwordToggle) {
                override fun afterTextChanged(s: Editable?) {
                    checkAccountPasswordLength()
                }
            }

            it.addTextChangedListener(loginPwdTextWatcher)
        }
        inputBinding?.loginPassword?.setImeOptions(EditorInfo.IME_ACTION_GO)
        // IME "Go" on the password field clicks the login button programmatically; that reaches
        // the RxView click stream, so the one-second throttle and clickLogin's checks still apply.
        inputBinding?.loginPassword?.setOnEditorActionListener(OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                inputBinding?.loginButton?.callOnClick()
                return@OnEditorActionListener true
            }
            false
        })
        // The underline view's selected state follows focus, so the active field's underline is
        // highlighted.
        inputBinding?.loginUsername?.setOnFocusChangeListener { view, b -> getView()?.findViewById<View>(R.id.username_underline)?.isSelected = b }

        inputBinding?.loginPassword?.setOnFocusChangeListener { v, b -> getView()?.findViewById<View>(R.id.password_underline)?.isSelected = b }
        inputBinding?.loginUsername?.setText(extraUsername)
        // Puts the cursor after the prefilled username, for example at 6 for a six-character name.
        if (!TextUtils.isEmpty(extraUsername)) inputBinding?.loginUsername?.setSelection(extraUsername?.length ?: 0)
        inputBinding?.loginPassword?.setText(extraPassword)
        // With a username already known, focus goes to the password field with the cursor at its
        // end; otherwise the username field gets focus.
        if (!TextUtils.isEmpty(extraUsername)) {
            inputBinding?.loginPassword?.setSelection(if (!TextUtils.isEmpty(extraPassword)) extraPassword?.length ?: 0 else 0)
            inputBinding?.loginPassword?.requestFocus()
        } else {
            inputBinding?.loginUsername?.setSelection(extraUsername?.length ?: 0)
            inputBinding?.loginUsername?.requestFocus()
        }
        bottomBinding?.pocText?.let {
            PocBean.click(it, requireActivity())
        }
        initLanguageTV(bottomBinding?.languageLayout)

        inputBinding?.loginButton?.let {
            // throttleFirst passes the first tap and drops any others within one second, so a
            // double tap cannot start two logins; bindToLifecycle ends the stream with the
            // fragment's lifecycle.
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).compose(this.bindToLifecycle()).subscribe { clickLogin() }

        }
        bottomBinding?.languageLayout?.let {
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).compose(this.bindToLifecycle()).subscribe { clickLanguage() }
        }
        inputBinding?.passwordToggle?.let {
            // The eye toggle uses a shorter 500 ms window so quick repeated toggles still respond.
            RxView.clicks(it).throttleFirst(500, TimeUnit.MILLISECONDS).compose(this.bindToLifecycle()).subscribe { togglePassword() }
        }
        inputBinding?.usernameClear?.let {
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).compose(this.bindToLifecycle()).subscribe { inputBinding?.loginUsername?.setText("") }
        }
        inputBinding?.passwordClear?.let {
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).compose(this.bindToLifecycle()).subscribe { inputBinding?.loginPassword?.setText("") }
        }
        bottomBinding?.versionText?.let {
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).compose(this.bindToLifecycle()).subscribe { clickVersion() }
        }
        inputBinding?.loginPassword?.let {
            // The predicate decides which key events are consumed: only delete presses while the
            // field is masked and not empty. The subscriber below then removes the characters
            // itself.
            RxView.keys(it, Predicate { keyEvent ->
                (keyEvent.keyCode == KeyEvent.KEYCODE_DEL && (it.transformationMethod != null)
                        && (it.transformationMethod == PasswordTransformationMethod.getInstance()) && !TextUtils.isEmpty(it.text.toString()))
            }).compose(this.bindToLifecycle()).subscribe { keyEvent ->
                // 让EditText可以连续删除
                if (keyEvent.keyCode == KeyEvent.KEYCODE_DEL && (it.transformationMethod != null)
                    && (it.transformationMethod == PasswordTransformationMethod.getInstance())
                    && keyEvent.action == KeyEvent.ACTION_DOWN) {
                    // Deletion is done only on ACTION_DOWN, because the consumed key also arrives
                    // as ACTION_UP and handling both would remove two characters per press. The
                    // last character is removed whatever the cursor position, and an empty field
                    // is left as it is.
                    val psw = it.text
                    val index = psw?.length ?: 0
                    if (index > 0) {
                        it.editableText.delete(index - 1, index)
                    }
                }
            }
        }

        // Runs after the views are wired, because the erase observer shows and hides the loading
        // dialog over this screen.
        checkDataErase()
    }

    private fun clickVersion(){

    }

    /**
     * 密码眼睛
     */
    private fun togglePassword() {
        // Switches between the masked and plain transformation instances; any other transformation
        // set on the field is left unchanged.
        if (inputBinding?.loginPassword?.transformationMethod != null) {
            if (inputBinding?.loginPassword?.transformationMethod == PasswordTransformationMethod.getInstance()) {
                inputBinding?.passwordToggle?.setImageResource(R.drawable.p_start_login_invisible)
                inputBinding?.loginPassword?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Moves the cursor back to the end of the password after the switch, and shows the
                // clear button in both states.
                inputBinding?.loginPassword?.setSelection(inputBinding?.loginPassword?.editableText?.length ?: 0)
                inputBinding?.passwordClear?.visibility = View.VISIBLE
            } else if (inputBinding?.loginPassword?.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                inputBinding?.passwordToggle?.setImageResource(R.drawable.p_start_login_visible)
                inputBinding?.loginPassword?.transformationMethod = PasswordTransformationMethod.getInstance()
                inputBinding?.loginPassword?.setSelection(inputBinding?.loginPassword?.editableText?.length ?: 0)
                inputBinding?.passwordClear?.visibility = View.VISIBLE
            }
        }
    }

    private fun checkDataErase() {
        // Work status is observed with viewLifecycleOwner, so updates stop when the view is
        // destroyed. A null WorkInfo is ignored.
        if (DataEraseJob.hasEraseRequest(context)) {
            DataEraseJob.enqueue2().observe(viewLifecycleOwner, Observer { workInfo ->
                if (workInfo == null) {
                    return@Observer
                }
                // A queued job shows the erasing message, and a running job leaves that dialog up.
                // Any other state hides it, and only SUCCEEDED restarts the app.
                if (workInfo.state == WorkInfo.State.ENQUEUED) {
                    showLoading(getString(R.string.mc_erasing_data), false)
                } else if (workInfo.state == WorkInfo.State.RUNNING) {
                } else {
                    hideTipsDialog()
                    if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        DataEraseJob.restartApp(BaseApplication.getInstance())
                    }
                }
            })
        }
    }

    /**
     * 点击语言切换
     */
    private fun clickLanguage() {
        // 创建当前语言的Data
        val adapter = LanguageOptionAdapter(requireContext()).apply {
            // Choosing a language saves the locale, shows its code in upper case, then relaunches
            // LoginActivity with the current trimmed username and password and
            // FLAG_ACTIVITY_CLEAR_TASK, and finishes this activity so the screen is rebuilt in the
            // new locale.
            setLanguageListener { holder, text, value ->
                LocaleHelper.setLocale(requireContext().applicationContext, value)
                bottomBinding?.languageText?.text = value.uppercase(Locale.getDefault())
                val builder = LoginActivity.intent(requireActivity())
                val user = inputBinding?.loginUsername?.text?.toString()?.trim { it <= ' ' }
                val password = inputBinding?.loginPassword?.text?.toString()?.trim { it <= ' ' }
                builder.user(user).password(password).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK).start()
                requireActivity().finish()
            }
        }
        // The sheet is shown with childFragmentManager, so it belongs to this fragment.
        McActionSheet.Builder().setAdapter(adapter).build().show(childFragmentManager)
    }


    /**
     * 点击事件：登录
     */
    private fun clickLogin() {
        // Trimming and then removing every whitespace match collapses input, so " ab c " becomes
        // "abc". The same applies to the password.
        val username = inputBinding?.loginUsername?.text.toString().trim { it <= ' ' }.replace("\\s*".toRegex(), "")
        val password = inputBinding?.loginPassword?.text.toString().trim { it <= ' ' }.replace("\\s*".toRegex(), "")
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(requireContext(), R.string.login_username_cannot_be_empty)
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(requireContext(), R.string.login_password_cannot_be_empty)
            return
        }
        // After whitespace removal the password needs at least 4 characters, so "ab c" (3
        // characters) is rejected here.
        if (password.length < 4) {
            ToastUtils.showShort(requireContext(), R.string.login_password_short)
            return
        }
        if (!NetworkUtils.isConnected(requireContext())) {
            ToastUtils.showShort(requireContext(), com.branoro.wrap.R.string.tips_network_fail)
            return
        }
        // Writes the cleaned values back so the fields show exactly what is sent, with the cursor
        // at the end of the password.
        inputBinding?.loginUsername?.setText(username)
        inputBinding?.loginPassword?.setText(password)
        inputBinding?.loginPassword?.setSelection(password.length)
        inputBinding?.loginPassword?.requestFocus()
        // Stored before the request, so the username is remembered even when the login then fails.
        ConfigBean.getInstance().config("sys_last_login_page_username", username)
        KeyboardUtils.hideSoftInput(requireActivity())
        login(username, password)
    }

    /**
     * Each teardown step runs in its own runCatching, so an exception in one does not skip the
     * rest. Failures are dropped without logging.
     */
    private fun closeDb() {
        runCatching { Organization.getInstance(context).redirect() }
        runCatching { ServiceBean.doLogout() }
        runCatching { MucSdk.clearLoginInfo() }
        runCatching { ImConnect.getInstance().close() }
        runCatching {
            // The sticker core is destroyed only if it was initialized, so destroy() is never
            // called on an uninitialized instance.
            if (StickerCore.isInitialized()) {
                StickerCore.getInstance().destroy()
            }
        }
    }

    @McAspect
    private fun initLanguageTV(languageLayout: View?) {
        // Shows the current language value in the bottom bar; clickLanguage later overwrites it
        // with the upper-cased chosen code.
        bottomBinding?.languageText?.text = LanguageUtils.getCurrentLanguageValue(requireContext())
    }

    /**
     * 使用用户名和密码进行登录
     *
     * @param username    用户名
     * @param oldPassword 用户密码
     */
    private fun login(username: String, oldPassword: String) {
        BundleHelper.openWithBundle("log_manual", null)
        // Saves the username under LOGIN_USERNAME in the private "username_pref" file, apart from
        // the ConfigBean copy.
        requireActivity().getSharedPreferences("username_pref", Context.MODE_PRIVATE).edit()
            .putString("LOGIN_USERNAME", username)
            .apply()

        // A one-shot 100 ms timer starts the chain. The filter drops that tick when the device id
        // is blank, and pwdLogin is then never called. subscribeOn moves the timer's subscription
        // to the io scheduler.
        Observable.timer(100, TimeUnit.MILLISECONDS)
            .filter { !DeviceHelper.deviceId(requireContext()).isBlank()  }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { closeDb() }
            .compose(bindToLifecycle())
            .doOnSubscribe { showLoading() }
            .doOnError { hideTipsDialog() }
            .flatMap {
                // Clears the H5-login flag before the password login, on the same thread that runs
                // the login request.
                ConfigBean.getInstance().config("sys_login_from_h5", false)
                MucSdk.getInstance().pwdLogin(username, oldPassword)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { hideTipsDialog() }
            .subscribe({ result ->
                hideTipsDialog()
                //login success
                deviceBindFragment?.onLoginSuccess(result.data, 1)
            }, { e: Throwable? ->
                MLog.e(e)
                // hideTipsDialog also runs in doOnError upstream, so on error it is called twice,
                // once on each side of observeOn.
                hideTipsDialog()
                // Only McHttpException codes with a branch below get their own dialog or page, and
                // each such branch returns early. Other codes and other exception types fall
                // through to the toast at the end.
                if (e is McHttpException) {
                    when (e.errorCode) {
                        // The message from ErrorTipBean is used as a format pattern, and the
                        // exception's message is put into it.
                        60010 -> {
                            val message =
                                String.format(ErrorTipBean.getErrorMsg(appContext, e), e.message)
                            val errAlert = AlertDialog.Builder(requireContext())
                                .setMessage(message)
                                .setPositiveButton(R.string.p_favorites_known) { dialog1, _ ->
                                    dialog1.dismiss()
                                }.create()
                            McDialogFragment.newInstance(errAlert).show(childFragmentManager)
                            return@subscribe
                        }
                        61003 -> {
                            val errPwd = AlertDialog.Builder(requireContext())
                                .setMessage(R.string.p_start_password_error)
                                .setPositiveButton(R.string.p_favorites_known) { dialog1, _ ->
                                    dialog1.dismiss()
                                }.create()
                            McDialogFragment.newInstance(errPwd).show(childFragmentManager)
                            return@subscribe
                        }
                        61008 -> {
                            val errAccount = AlertDialog.Builder(requireContext())
                                .setMessage(R.string.p_start_username_error)
                                .setPositiveButton(R.string.p_favorites_known) { dialog1, _ ->
                                    dialog1.dismiss()
                                }.create()
                            McDialogFragment.newInstance(errAccount).show(childFragmentManager)
                            return@subscribe
                        }
                        // The limit value defaults to 10 and is replaced by loginLimitTime only
                        // when the error data is a LoginInfo. It is then formatted into the
                        // message.
                        61021 -> {
                            var data: Int? = 10
                            if (e.data is LoginInfo) {
                                data = (e.data as LoginInfo?)?.loginLimitTime
                            }
                            val errTime = AlertDialog.Builder(requireContext())
                                .setMessage(getString(R.string.p_start_login_error_time, data))
                                .setPositiveButton(R.string.p_favorites_known) { dialog1, _ ->
                                    dialog1.dismiss()
                                }.create()
                            McDialogFragment.newInstance(errTime).show(childFragmentManager)
                            return@subscribe
                        }
                        // The web page opens only after the user taps the dialog button, not when
                        // the dialog first appears.
                        61013 -> {
                            val pwdExpire = AlertDialog.Builder(requireContext())
                                .setMessage(R.string.p_custom_user_password_expire)
                                .setPositiveButton(R.string.p_favorites_known) { dialog, _ ->
                                    dialog.dismiss()
                                    WebHelper.intent(requireActivity())
                                        .url("https://ids.corp.example/sis/retrieve/main.do?showNav=1&successPageUrl=1")
                                        .from(From.WEB)
                                        .shareRange(-1)
                                        .start()
                                }.create()
                            McDialogFragment.newInstance(pwdExpire).show(childFragmentManager)
                            return@subscribe
                        }
                        // Opens a web page right away, with no dialog, passing the entered
                        // username in its query and using From.WEB_NO_TITLE.
                        961955 -> {
                            WebHelper.intent(requireActivity())
                                .url("https://portal.corp.example/change-passwd/#/changePwd?isChangePwd=1&isBindPhone=1&employeeNumber=$username")
                                .from(From.WEB_NO_TITLE)
                                .shareRange(-1)
                                .start()
                            return@subscribe
                        }
                        else -> {}
                    }
                }
                // Fallback for every error not handled above: a long toast with ErrorTipBean's
                // message for the exception.
                ToastUtils.showLong(requireContext(), ErrorTipBean.getErrorMsg(appContext, e))
            })
    }

    /**
     * Enables the button only when both fields have text. The disabled state uses a fixed
     * translucent color instead of the theme color.
     */
    fun checkAccountPasswordLength() {
        if (inputBinding?.loginUsername?.text.toString().length > 0 && inputBinding?.loginPassword?.text.toString().length > 0) {
            inputBinding?.loginButton?.isEnabled = true
             inputBinding?.loginButton?.setBackgroundColor(ContextCompat.getColor(requireContext(), com.branoro.wrap.R.color.A06))
        } else {
            inputBinding?.loginButton?.isEnabled = false
            inputBinding?.loginButton?.setBackgroundColor(Color.parseColor("#B204A0EE"))
        }
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    companion object {
        const val KEY_EXTRA_USERNAME = "key_extra_username"

        const val KEY_EXTRA_PASSWORD = "key_extra_password"

        /**
         * 建造实例
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(extraUser: String? = null, extraPwd: String? = null): LoginFragment {
            // Null values are stored as is; onCreate then reads them back as null, and the
            // fallbacks in onViewCreated apply.
            val fragment = LoginFragment()
            val bundle = Bundle().apply {
                putString(KEY_EXTRA_USERNAME, extraUser)
                putString(KEY_EXTRA_PASSWORD, extraPwd)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

}

package com.drarezo.start.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.drarezo.base.BaseFragment
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.base.annotation.McAspect
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.main.activity.MainActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.start.activity.GuidePageActivity
import com.drarezo.start.activity.LoginActivity
import com.drarezo.start.activity.LoginSelectActivity
import com.drarezo.start.bean.PwCompat4Aspect
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.bean.ConfigBean
import com.branoro.bean.SettingBean
import com.branoro.bean.SplashAdBean
import com.branoro.bean.UserAppAccess
import com.branoro.common.sdk.util.URL
import com.branoro.connect.R
import com.branoro.connect.databinding.FragmentSplashBinding
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.type.MainFromType
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import kotlin.jvm.JvmStatic

class SplashFragment : BaseFragment() {

    /**
     * Set in onCreateView and read by SplashAdTarget as well as here, so every use checks it for
     * null first.
     */
    var binding: com.branoro.connect.databinding.FragmentSplashBinding? = null
    /**
     * Ad display time in seconds, taken from SplashAdBean. A value of 0 means no countdown, and
     * SplashAdTarget sets it to -1 when the ad link is tapped.
     */
    var duration = 0

    private var navigated = false

    companion object {
        @JvmStatic
        fun newInstance(): SplashFragment {
            val fragment = SplashFragment()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, before any view exists, so the identifier is stored before
        // routing starts.
        ConfigBean.getInstance().config("sys_app_version_identify", "V5")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = com.branoro.connect.databinding.FragmentSplashBinding.d(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the format with the current calendar year and the app name string.
        binding?.p?.text =
            getString(R.string.splash_copyright, Calendar.getInstance()[Calendar.YEAR], getString(R.string.connect))
        showAd()
    }

    private fun showAd() {
        // Navigation is delayed only when the ad is in its time window and the url is non-empty;
        // every other case falls through to start.
        if (SplashAdBean.inExpriedTime()) {
            duration = SplashAdBean.duration()
            val url = SplashAdBean.url()
            if (!TextUtils.isEmpty(url)) {
                GlideApp.with(requireActivity()).asDrawable()
                    .load(url)
                    .into(SplashAdTarget(this))
                // Fades r in over 10 ms. The end callback calls start only when duration is 0,
                // because a positive duration leaves navigation to the countdown in
                // SplashAdTarget.
                binding?.r?.let {
                    ViewCompat.animate(it).setDuration(10).alpha(1f)
                        .setListener(object : ViewPropertyAnimatorListener {
                            override fun onAnimationStart(view: View) {}
                            override fun onAnimationEnd(view: View) {
                                if (duration == 0) {
                                    start()
                                }
                            }
                            override fun onAnimationCancel(view: View) {}
                        })
                        .start()
                }
                // Returning here skips the direct start, so the ad target or the animation end
                // decides when to move on.
                return
            }
        }
        start()
    }

    override fun getTipsDialogDelegate(): TipsDialogDelegate {
        return McTipsDialogDelegate(requireActivity())
    }

    @McAspect
    private fun start() {
        goTo()
    }

    @PwCompat4Aspect.AutoLoginAspect
    fun goTo() {
        if (navigated) {
            return
        }
        navigated = true
        // When the stored version code is below the fixed threshold, GlideUtil.clear runs before
        // any routing.
        if (ConfigBean.getInstance().getInt("sys_version_code") < 220820001) {
            GlideUtil.clear(requireContext())
        }
        // The guide shows only when the access flag allows it and the stored code is older than
        // URL.APP_BUILD. For example, a stored 100 against a build of 200 shows the guide, and
        // saving 200 sends the next launch to login or main.
        val aso = UserAppAccess.getLocalAccessBool(context, com.branoro.connect.R.bool.access_show_guide_page)
        val `is` = ConfigBean.getInstance()
            .getInt("sys_version_code") < URL.APP_BUILD
        if (aso && `is`) {
            ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD)
            ConfigBean.getInstance().config("sys_after_install", true)
            GuidePageActivity.intent(requireActivity()).from("splash").start()
            requireActivity().finish()
        } else {
            // If MucSdk cannot log in, the user goes to login. Otherwise auto-login is started and
            // the main screen opens right away, without waiting for the result.
            if (!MucSdk.canLogin()) {
                goToLogin()
            } else {
                autoLogin()
                gotoMainActivity()
            }
        }
    }

    private fun autoLogin() {
        // Runs on the io scheduler, and the observer's callbacks are empty, so success, failure
        // and the report hook are all ignored.
        MucSdk.getInstance().autoLogin()
            .subscribeOn(Schedulers.io())
            .subscribe(object : McObserver<Result<LoginInfo>>(context) {
                override fun onSuccess(result: Result<LoginInfo>?) {
                }

                override fun onFailed(e: Throwable) {
                }

                override fun report(context: Context, e: Throwable) {
                }
            })
    }

    private fun goToLogin() {
        val setBean = SettingBean.getInstance()
        // With face lock enabled the login choice screen opens, otherwise the plain login screen;
        // in both cases the splash activity then finishes.
        if (setBean.isLockFaceEnable) {
            startActivity(Intent(activity, LoginSelectActivity::class.java))
        } else {
            LoginActivity.intent(activity).start()
        }
        requireActivity().finish()
    }

    private fun gotoMainActivity() {
        // The launch is tagged with MainFromType.SPLASH, and the host is finished so that Back
        // does not return to the splash screen.
        MainActivity.intent(activity).from(MainFromType.SPLASH).start()
        requireActivity().finish()
    }
}

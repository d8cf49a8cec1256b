/*
 * Fragment for the user's own profile screen, showing name, gender icon, avatar and status line,
 * with links to info, favorites, feedback, settings and QR code screens. onViewCreated wires the
 * clicks and registers on EventBus. The sticky login event then arrives on the main thread and
 * triggers the update check and refreshUser, which loads the status line asynchronously.
 * loginSuccessFlag limits this to once per view, and onDestroyView unregisters, resets the flag
 * and drops the binding. Returning from the info screen with request 101 updates the status and
 * reloads the avatar.
 */
package com.drarezo.me.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.bundle.BundleHelper
import app.core.config.ConfigStore
import com.drarezo.base.BaseFragment
import com.drarezo.base.StatusBarUtil
import com.drarezo.favorites.FavoritesActivity
import com.drarezo.main.AppCheckUpdateCallback
import com.drarezo.main.AppUpdateTask
import com.drarezo.me.activity.MyQrCodeActivity
import com.drarezo.me.activity.SettingActivity
import com.drarezo.me.activity.V5MeActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.UserInfo
import com.drarezo.util.McPreferences
import com.drarezo.util.setSafeOnClickListener
import com.branoro.bean.UserAppAccess
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.connect.databinding.FragmentMeBinding
import com.branoro.core.impl.Organization
import com.branoro.events.McLoginEvent
import com.branoro.glide.GlideUtil
import com.branoro.utils.OrgUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class V5MeFragment : BaseFragment(), UserAppAccess.Observer {
    private var _binding: FragmentMeBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window. Async callbacks use _binding?
     * instead.
     */
    val binding: FragmentMeBinding get() = _binding!!
    /**
     * Guards against repeat handling of the sticky login event. It is cleared in onDestroyView so
     * a recreated view refreshes again.
     */
    private var loginSuccessFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMeBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 101 is the info screen started at the status click. Only RESULT_OK carries a new
        // "state", but the avatar reload below runs for any result, including a cancel.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            refreshStateUI(data?.getStringExtra("state"))
        }
        if (requestCode == 101) {
            // the head photo may have been changed there
            GlideUtil.createContactHead(binding.ivAvatar, MucSdk.uid(), MucSdk.appKey())
        }
    }

    /**
     * 登录成功回调
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: McLoginEvent) {
        // Any later success event is ignored until the view is recreated.
        if (event.isSuccess && !loginSuccessFlag) {
            loginSuccessFlag = true
            //检查更新
            checkForUpgrade()
            //刷新个人信息
            runCatching {
                // Any exception from canLogin, curUserInfo or refreshUser is swallowed, leaving
                // the layout's default content.
                if (MucSdk.canLogin()) {
                    refreshUser(MucSdk.curUserInfo())
                }
            }
        }
    }

    /**
     * Throws if the fragment is detached. It is reached only from onEvent, which needs
     * registration in onViewCreated first.
     */
    private fun checkForUpgrade() {
        val context = requireContext()
        AppUpdateTask.checkUpdate(
            context,
            false,
            true,
            object : AppCheckUpdateCallback {
                override fun onSuccess(hasNewVersion: Boolean) {
                    if (hasNewVersion) {
                        // The callback may arrive after the view is gone, hence the null-safe
                        // binding access.
                        _binding?.optionSetting?.setSubtitle("NEW")
                    } else {
                        _binding?.optionSetting?.setSubtitle(null)
                    }
                }
            })
    }

    private fun refreshEmpExtInfo() {
        val organization = Organization.getInstance(context)
        // The fetch runs on the io scheduler, goes through bindToLifecycle(), and is observed on
        // the main thread.
        organization.orgClient.getPersonalExtInfoObservable(MucSdk.appKey(), MucSdk.uid())
            .map { it.data }
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The sign field becomes the status text. A null or empty sign hides the status
                // row.
                if (_binding != null) refreshStateUI(it?.sign)
            }) {
                // On error, a placeholder text is shown without changing the row's visibility.
                _binding?.tvState?.setText(R.string.p_me_my_no_state)
            }
    }

    private fun refreshStateUI(state: String?) {
        // Null and empty both hide the row instead of showing blank text.
        if (!TextUtils.isEmpty(state)) {
            binding.tvState.text = state
            binding.tvState.visibility = View.VISIBLE
        } else {
            binding.tvState.visibility = View.GONE
        }
    }

    @SuppressLint("UsingALog")
    private fun refreshUser(userInfo: UserInfo) {
        // Runs asynchronously. Name, gender and avatar below are set without waiting for it.
        refreshEmpExtInfo()
        binding.tvName.text = OrgUtils.getShowName(userInfo.name, userInfo.nameEn)
        // Male is checked first, then secrecy hides the icon, and any other case shows the female
        // icon.
        if (userInfo.isMale) {
            binding.ivSex.visibility = View.VISIBLE
            binding.ivSex.setImageResource(R.drawable.p_me_male)
        } else if (userInfo.isSecrecy) {
            binding.ivSex.visibility = View.GONE
        } else {
            binding.ivSex.visibility = View.VISIBLE
            binding.ivSex.setImageResource(R.drawable.p_me_female)
        }
        // Stores the last seen head photo URL. If the stored value is "x" and the new one is "y",
        // "y" is saved and the cached image request is cleared so the avatar reloads. Null stored
        // and null new compare equal, so nothing is cleared.
        val spName = "user_head_image_url"
        if (!TextUtils.equals(
                McPreferences.getDefault().getString(spName, null),
                userInfo.headPhoto
            )
        ) {
            McPreferences.getDefault().putString(spName, userInfo.headPhoto)
            GlideUtil.clearRequest(requireContext(), userInfo.uid, MucSdk.appKey())
        }
        GlideUtil.createContactHead(binding.ivAvatar, MucSdk.uid(), MucSdk.appKey())
    }

    /**
     * Changes in app access do not affect this screen.
     */
    override fun refreshAccess() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.optionInfo.setSafeOnClickListener {
            val bundle = Bundle()
            // Logs a page_view analytics event before opening the page. The favorites and settings
            // clicks follow the same pattern.
            bundle.putString("module","我的频道")
            bundle.putString("page_name","我的信息")
            BundleHelper.openWithBundle("page_view", bundle)
            val intent = Intent(activity, V5MeActivity::class.java)
            // Passes the current status so the info screen can edit it. The result returns through
            // onActivityResult.
            intent.putExtra("state", binding.tvState.text)
            startActivityForResult(intent, 101)
        }
        binding.optionFav.setSafeOnClickListener {
            //analytics
            val bundle = Bundle()
            bundle.putString("module","我的频道")
            bundle.putString("page_name","我的收藏")
            BundleHelper.openWithBundle("page_view", bundle)
            startActivity(Intent(context, FavoritesActivity::class.java))
        }
        binding.optionFeedback.setSafeOnClickListener {
            enterFeedback()
        }
        binding.optionSetting.setSafeOnClickListener {
            val bundle = Bundle()
            bundle.putString("module","我的频道")
            bundle.putString("page_name","设置")
            BundleHelper.openWithBundle("page_view", bundle)
            startActivity(Intent(context, SettingActivity::class.java))
        }
        binding.btnQrcode.setSafeOnClickListener {
            val intent = Intent(context, MyQrCodeActivity::class.java)
            intent.putExtra("uid", MucSdk.uid())
            intent.putExtra("appkey", MucSdk.appKey())
            startActivity(intent)
        }
        binding.btnNavigation.setSafeOnClickListener {
            requireActivity().onBackPressed()
        }
        // Pads the header by the status bar height so its content sits below the status bar.
        binding.headerLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0)
        // The sticky login event reaches onEvent once registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        // Mirrors the registration in onViewCreated, so a destroyed view gets no more events.
        EventBus.getDefault().unregister(this)
        loginSuccessFlag = false
        _binding = null
        super.onDestroyView()
    }

    /**
     * Open for subclasses to override. The URL comes from config "pc_feedback"/"url", and if it is
     * missing the click does nothing.
     */
    open fun enterFeedback() {
        ConfigStore.get()
            .getConfigValue("pc_feedback", "url")
            ?.let { url ->
                WebHelper.intent(requireContext()).url(url).from(From.WEB).start()
            }
    }
}

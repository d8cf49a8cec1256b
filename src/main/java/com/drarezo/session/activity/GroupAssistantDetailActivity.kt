/*
 * Shows one group assistant's details and lets a group owner or manager add, remove or mute it, or
 * reset and copy its webhook address. On create, the activity reads its intent extras and starts
 * observing the current user's group membership. The first membership emission both settles the
 * user's role and triggers the first detail load; a pull to refresh reloads without the loading
 * dialog. A successful load stores the detail, binds it to the views and reruns initView, so
 * visibility rules that depend on the detail and the role are applied again. Add, remove and mute
 * all go through actionAssistant; reset goes through resetHook.
 */
package com.drarezo.session.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.drarezo.base.BaseApplication
import com.drarezo.http.result.Result
import com.drarezo.im.api.model.Member
import com.drarezo.im.model.GroupMemberLiveData
import com.drarezo.log.MLog
import com.drarezo.mrm.api.MrmSdk
import com.drarezo.mrm.api.model.GroupAssistantDetailInfo
import com.drarezo.mrm.api.model.ResetAssistantHookRequestBody
import com.drarezo.mrm.api.model.SaveAssistantRequestBody
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.rx.Retry
import com.drarezo.session.events.GroupAssistantFinishEvent
import com.drarezo.session.events.GroupAssistantRefreshEvent
import com.drarezo.util.ResUtils
import com.drarezo.util.RotateUtil
import com.drarezo.util.ToastUtils
import com.drarezo.widget.SettingOptionView
import com.branoro.activity.McBaseActivity
import com.branoro.fragment.McDialogFragment
import com.branoro.commonui.type.From
import com.branoro.commonui.type.UserAgentType
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.glide.GlideUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

/**
 * Also observes the user's own group Member so the role can be refreshed from live data instead of
 * trusting only the launching intent.
 */
class GroupAssistantDetailActivity : McBaseActivity(), Observer<Member> {

    private var groupId: String? = null
    /**
     * Null until the first successful getData; initView reads its isShowWebhook flag and the
     * notice link reads pushMsgInstruction from it.
     */
    private var assistantDetail: GroupAssistantDetailInfo?=null
    /**
     * Local expand state of the developer (webhook) section; it survives reruns of initView, so
     * the arrow angle stays in step with the section.
     */
    private var isShowWebHook = false
    /**
     * Seeded from the intent extra, then overwritten by every membership emission in onChanged.
     */
    private var isOwnerOrManager: Boolean? = false
    private var assistantId: String? = null
    private var from : String? = null
    /**
     * Makes only the first membership emission trigger a load; later emissions just update the
     * role.
     */
    private var isFirstVisibility: Boolean = true


    override fun getActionBarTitle() :Int {
        // With no assistant name in the intent the screen is titled as adding an assistant,
        // otherwise as the assistant's settings.
        return if (TextUtils.isEmpty(intent.getStringExtra(EXTRA_NAME))) R.string.p_session_group_setting_add_assistant else R.string.p_session_group_setting_assistant
    }


    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_assistant_detail)
        initExtra()
        initView()
        // Only the colour and refresh listener are set here; the first load is started by
        // onChanged, not by onCreate.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeColors(ResUtils.getAttrColor(this, com.branoro.oss.R.attr.colorPrimary))
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override
            fun onRefresh() {
                // False keeps the blocking loading dialog hidden, since the swipe spinner already
                // shows progress.
                getData(false)
            }
        })
    }


    private fun initExtra() {
        groupId = intent.getStringExtra(EXTRA_GROUP_ID)
        from = intent.getStringExtra(EXTRA_FROM)
        assistantId = intent.getStringExtra(EXTRA_ID)
        isOwnerOrManager = intent.getBooleanExtra(EXTRA_MANAGER, false)
        // The live data is only built when a group id was passed; without it onChanged never fires
        // and nothing loads until the user pulls to refresh.
        val live = groupId?.let { GroupMemberLiveData(this, it, MucSdk.uid(), MucSdk.appKey()) }
        live?.observe(this, this)

    }


    private fun initView() {
        // Reset asks for confirmation first; resetHook runs only from the dialog's confirm button.
        findViewById<TextView>(R.id.reset_link).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                val title = getString(R.string.p_session_group_assistant_reset_dialog_title)
                val content = getString(R.string.p_session_group_assistant_reset_dialog_content)
                val confirm = getString(R.string.p_session_group_assistant_reset_link)
                showInputDialog(title, confirm, content, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        resetHook(groupId,assistantId)
                    }
                })
            }

        })

        findViewById<TextView>(R.id.copy_link).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                val cm = getActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies whatever the address view currently shows, so after a successful reset it
                // copies the new address.
                val text = findViewById<TextView>(R.id.web_hook_address_tv).text
                val mClipData = ClipData.newPlainText(null, text)
                cm.setPrimaryClip(mClipData)
                ToastUtils.showShort(this@GroupAssistantDetailActivity, resources.getString(R.string.p_session_group_assistant_hook_link_copied))

            }

        })

        findViewById<TextView>(R.id.remove_assistant).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                val title = getString(R.string.p_session_group_assistant_action_remove)
                val content = getString(R.string.p_session_group_assistant_is_remove)
                val confirm = getString(com.branoro.wrap.R.string.confirm)
                showInputDialog(title, confirm, content, object : View.OnClickListener {
                    override
                    fun onClick(view: View) {
                        // The role is checked at confirm time, so a role change delivered by
                        // onChanged after the dialog opened still counts.
                        if (isOwnerOrManager!!) {
                            // Status 0 with type DEL; the success or failure handling and the
                            // finish happen in actionAssistant.
                            actionAssistant(0, "DEL")
                        } else {
                            ToastUtils.showShort(this@GroupAssistantDetailActivity, resources.getString(R.string.p_session_group_assistant_no_access))
                        }

                    }
                })
            }

        })

        findViewById<TextView>(R.id.add_assistant_detail).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                if (isOwnerOrManager!!) {
                    // Adding uses the same status 0 as removal; only the type string differs.
                    actionAssistant(0, "ADD")
                } else {
                    ToastUtils.showShort(this@GroupAssistantDetailActivity, resources.getString(R.string.p_session_group_assistant_no_access))
                }

            }

        })

        // Add mode shows only the add button; developer, remove and both option rows are hidden.
        if (TextUtils.equals(ACTION_ADD, from)) {
            findViewById<TextView>(R.id.add_assistant_detail).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.assistant_developer).visibility = View.GONE
            findViewById<TextView>(R.id.remove_assistant).visibility = View.GONE
            findViewById<SettingOptionView>(R.id.assistant_show_option).visibility = View.GONE
            findViewById<SettingOptionView>(R.id.message_show_option).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.add_assistant_detail).visibility = View.GONE
            // Owners and managers get the remove button and, when the loaded detail has
            // isShowWebhook equal to 1, the developer section. On the first pass from onCreate
            // assistantDetail is still null, so that section stays hidden until viewCreate calls
            // this method again.
            if (isOwnerOrManager == true) {
                if (assistantDetail != null && assistantDetail?.isShowWebhook == 1) {
                    findViewById<RelativeLayout>(R.id.assistant_developer).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.assistant_developer).visibility = View.GONE
                }
                findViewById<SettingOptionView>(R.id.assistant_show_option).visibility = View.GONE
                findViewById<TextView>(R.id.remove_assistant).visibility = View.VISIBLE
            } else {
                // Plain members see only the assistant_show_option row.
                findViewById<RelativeLayout>(R.id.assistant_developer).visibility = View.GONE
                findViewById<SettingOptionView>(R.id.assistant_show_option).visibility = View.VISIBLE
                findViewById<TextView>(R.id.remove_assistant).visibility = View.GONE
            }

        }

        // 0 degrees means expanded and 180 collapsed, matching the angles animated in the toggle
        // below.
        findViewById<AppCompatImageView>(R.id.assistant_developer_arrow).rotation = (if (isShowWebHook) 0 else 180).toFloat()

        findViewById<RelativeLayout>(R.id.assistant_developer).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                // Each tap flips the state, shows or hides assistant_manager, and rotates the
                // arrow over 200 between the same two angles.
                isShowWebHook = !isShowWebHook

                findViewById<RelativeLayout>(R.id.assistant_manager).visibility = if (isShowWebHook) View.VISIBLE else View.GONE

                if (isShowWebHook) {
                    RotateUtil.rotate(findViewById<AppCompatImageView>(R.id.assistant_developer_arrow), 180f, 0f, 200)
                } else {
                    RotateUtil.rotate(findViewById<AppCompatImageView>(R.id.assistant_developer_arrow), 0f, 180f, 200)

                }

            }
        })

        findViewById<RelativeLayout>(R.id.web_hook_notice_push_detail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Null until the detail has loaded; the URL is passed to WebHelper as is.
                val url = assistantDetail?.pushMsgInstruction
                WebHelper.intent(BaseApplication.getInstance()).url(url).from(From.WEB).userAgent(UserAgentType.LINK).start()

            }

        })


    }

    /**
     * Sends one relation entry (assistant id, status, type) in a single-item list, together with
     * the fixed string and the group id, as a JSON body. The callers use type UPDATE for the mute
     * switch and ADD or DEL from the buttons; status is 0 or 1 from the switch and 0 from the
     * buttons.
     */
    internal fun actionAssistant(status: Int, type: String) {
        val relList = SaveAssistantRequestBody.RelList(assistantId, status, type)
        val requestBody = SaveAssistantRequestBody(Collections.singletonList(relList), "7a34aeaa", groupId)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(requestBody))
        MrmSdk.getInstanceLazy().getRestClient(this)
                .saveAssistant(body)
                .subscribeOn(Schedulers.io())
                .compose(Retry())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result<Any>> { normalResult ->
                    when (type) {
                        "UPDATE" -> {
                            EventBus.getDefault().post(GroupAssistantRefreshEvent())
                        }
                        "DEL" -> {
                            if (normalResult.isSuccess) {
                                ToastUtils.showShort(this@GroupAssistantDetailActivity, getResources().getString(R.string.p_session_group_assistant_removed_success))
                                EventBus.getDefault().post(GroupAssistantRefreshEvent())
                            }else {
                                ToastUtils.showShort(this@GroupAssistantDetailActivity, getResources().getString(R.string.p_session_group_assistant_removed_failed))
                                EventBus.getDefault().post(GroupAssistantFinishEvent())
                            }
                            finish()
                        }
                        "ADD" -> {
                            if (normalResult.isSuccess) {
                                ToastUtils.showShort(this@GroupAssistantDetailActivity, getResources().getString(R.string.p_session_group_assistant_added_success))
                                EventBus.getDefault().post(GroupAssistantFinishEvent())
                            }else {
                                ToastUtils.showShort(this@GroupAssistantDetailActivity, getResources().getString(R.string.p_session_group_assistant_added_failed))
                                EventBus.getDefault().post(GroupAssistantRefreshEvent())
                            }
                            finish()
                        }

                    }

                }, Consumer<Throwable> {
                    // On a network error nothing is posted and the screen stays open, for every
                    // type.
                    ToastUtils.showShort(this@GroupAssistantDetailActivity, getResources().getString(R.string.p_session_group_assistant_network_error))
                })

    }

    /**
     * Replaces the detail with the default panel and a network error message; it also hides the
     * add button and stops the swipe spinner.
     */
    private fun errorView() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        findViewById<View>(R.id.assistant_default).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.assistant_detail_info).visibility = View.GONE
        findViewById<TextView>(R.id.add_assistant_detail).visibility = View.GONE
        findViewById<TextView>(R.id.group_assistant_tips).text = resources.getString(R.string.p_session_group_network_error)
    }

    /**
     * Fetches the assistant detail for the current group and assistant ids with the fixed string.
     * On success the result is stored before viewCreate so the initView rerun inside viewCreate
     * can see it.
     */
    private fun getData(isShowLoading: Boolean) {
        MrmSdk.getInstanceLazy().getRestClient(this)
                .getAssistantDetail(groupId, assistantId, "7a34aeaa")
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    if (isShowLoading) showLoading()
                }
                .compose(bindToLifecycle())
                .compose(Retry())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result<GroupAssistantDetailInfo>> { detailResult ->
                    hideTipsDialog()
                    if (detailResult.isSuccess) {
                        assistantDetail = detailResult.data
                        viewCreate(detailResult.data)
                    } else {
                        // A non-success result is handled like a thrown error, except that nothing
                        // is logged.
                        errorView()
                    }

                }, Consumer<Throwable> { throwable ->
                    hideTipsDialog()
                    MLog.e(throwable.message)
                    errorView()
                })


    }


    /**
     * Takes its ids as parameters; the reset button passes the activity's own fields.
     */
    internal fun resetHook(groupId: String?, assistantId: String?) {
        val requestBody = ResetAssistantHookRequestBody("7a34aeaa", groupId, assistantId)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(requestBody))
        MrmSdk.getInstanceLazy().getRestClient(this)
                .resetKey(body)
                .subscribeOn(Schedulers.io())
                .compose(Retry())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result<String>> { normalResult ->
                    if (normalResult.isSuccess) {
                        ToastUtils.showShort(this@GroupAssistantDetailActivity, resources.getString(R.string.p_session_group_assistant_reset_link_success))
                        // On success the returned string becomes the shown webhook address;
                        // assistantDetail.webhook is left unchanged.
                        findViewById<TextView>(R.id.web_hook_address_tv).text = normalResult.data
                    } else{
                        ToastUtils.showShort(this@GroupAssistantDetailActivity, resources.getString(R.string.p_session_group_assistant_reset_link_failed))
                    }
                }, Consumer<Throwable> { throwable ->
                    ToastUtils.showShort(this@GroupAssistantDetailActivity, resources.getString(R.string.p_session_group_assistant_reset_link_failed))

                    // Any error, including a network failure, shows the same failure toast as a
                    // non-success result.
                    MLog.e(throwable.message)
                })

    }

    /**
     * Inflates a custom two-button view, wraps the AlertDialog in an McDialogFragment and shows it
     * through the activity's fragment manager.
     */
    fun showInputDialog(title: String, confirmText: String, content: String, listener: View.OnClickListener) {
        val dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.group_assistant_remove_dialog, null)
        val cancelTV = dialogView.findViewById<TextView>(R.id.dialog_cancel)
        val titleTV = dialogView.findViewById<TextView>(R.id.assistant_dialog_title)
        val confirmTV = dialogView.findViewById<TextView>(R.id.dialog_confirm)
        val contentTV = dialogView.findViewById<TextView>(R.id.dialog_content)
        contentTV.text = content
        titleTV.text = title
        confirmTV.text = confirmText

        val dialog = AlertDialog.Builder(getActivity(), R.style.InputDialog).setView(dialogView).create()

        val mcDialogFragment = McDialogFragment.newInstance(dialog)
        cancelTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Cancel closes the dialog through the fragment, allowing state loss so it also
                // works after state has been saved.
                mcDialogFragment.dismissAllowingStateLoss()
            }
        })
        confirmTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Runs the caller's action before dismissing, so the request has already been
                // started when the dialog closes.
                listener.onClick(view)
                dialog.dismiss()
            }
        })
        mcDialogFragment.show(getActivity().supportFragmentManager)
    }

    /**
     * Binds a loaded detail into the views and stops the refresh spinner. It then reruns initView
     * so the role and isShowWebhook checks use the fresh data.
     */
    private fun viewCreate(assistantDetail : GroupAssistantDetailInfo?) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        findViewById<View>(R.id.assistant_default).visibility = View.GONE
        findViewById<LinearLayout>(R.id.assistant_detail_info).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.assistant_img).let {
            // Dereferenced without a null check; getData only calls this on a success result.
            GlideUtil.loadRobotImgUrl(it, assistantDetail!!.icon, true)
        }
        findViewById<TextView>(R.id.assistant_title_tv).text = assistantDetail?.name
        findViewById<TextView>(R.id.assistant_content_tv).text = assistantDetail?.description
        findViewById<TextView>(R.id.assistant_instructions_tv).text = assistantDetail?.instructions
        findViewById<TextView>(R.id.web_hook_address_tv).text = assistantDetail?.webhook
        // Checked means groupStatus is 0. The state is set before this call attaches its listener,
        // and toggling later sends status 0 when checked and 1 when unchecked as an UPDATE.
        findViewById<SettingOptionView>(R.id.message_show_option).setChecked(assistantDetail?.groupStatus == 0)
        findViewById<SettingOptionView>(R.id.message_show_option).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                actionAssistant(if (isChecked) 0 else 1, "UPDATE")
            }

        })
        // Reapplies visibility and listeners. The setters replace the earlier listeners rather
        // than adding more, so repeated refreshes do not stack click handlers.
        initView()
    }


    companion object {

        const val EXTRA_FROM = "from"
        const val EXTRA_ID = "id"
        const val EXTRA_NAME = "assistantName"
        const val EXTRA_GROUP_ID = "groupId"
        const val EXTRA_MANAGER = "isOwnerOrManager"
        /**
         * EXTRA_FROM values; only ACTION_ADD changes the layout in initView, and any other value
         * gets the detail layout.
         */
        const val ACTION_SHOW = "show"
        const val ACTION_ADD = "add"

        /**
         * Always opens in show mode. Name is not nullable, so the title is the assistant title
         * unless an empty name is passed.
         */
        fun startGroupAssistantDetailActivity(context: Context, id: String?, groupId: String?, name: String, isOwnerOrManager: Boolean?) {
            val intent = Intent(context, GroupAssistantDetailActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            intent.putExtra(EXTRA_FROM, ACTION_SHOW)
            intent.putExtra(EXTRA_NAME, name)
            // A null isOwnerOrManager is stored as a null Boolean extra; initExtra reads it with a
            // default of false.
            intent.putExtra(EXTRA_MANAGER, (isOwnerOrManager))
            context.startActivity(intent)
        }
    }


    /**
     * Each emission recomputes the role as owner or manager. Only the first triggers a load with
     * the loading dialog. Later emissions do not rerun initView, so the visible controls follow
     * the new role only after the next load or refresh.
     */
    override fun onChanged(member: Member?) {
        isOwnerOrManager = (member!!.isOwner || member.isManager)
        if (isFirstVisibility) {
            isFirstVisibility = false
            getData(true)
        }
    }


}

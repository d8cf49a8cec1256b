/*
 * Shows the assistants available to a group and lets the group's owner or managers open one to add
 * it. onCreate reads groupId and observes the current user's membership in that group. The first
 * membership emission records the user's role and starts the first fetch with a loading dialog.
 * fetchAssistantData posts a JSON request, retries it, binds it to the activity lifecycle and
 * delivers the result on the main thread. A non-empty list builds the adapter; an empty list or a
 * failure shows a placeholder with a message instead. Pull-to-refresh, a posted refresh event and
 * the dialog's confirm button all fetch again without the loading dialog, and a finish event
 * closes the screen.
 */
package com.drarezo.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.model.Member
import com.drarezo.im.model.GroupMemberLiveData
import com.drarezo.mrm.api.MrmSdk
import com.drarezo.mrm.api.model.GetAssistantRequestBody
import com.drarezo.mrm.api.model.GroupAssistantManager
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.rx.Retry
import com.drarezo.session.adapter.GroupAssistantAddAdapter
import com.drarezo.session.events.GroupAssistantFinishEvent
import com.drarezo.session.events.GroupAssistantRefreshEvent
import com.drarezo.util.ResUtils
import com.branoro.activity.McBaseActivity
import com.branoro.fragment.McDialogFragment
import com.branoro.connect.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupAssistantManagerActivity : McBaseActivity(), Observer<Member> {

    /**
     * Updated on every membership emission, so click handling always uses the latest role rather
     * than the role seen at first load.
     */
    private var isOwnerOrManager = false
    /**
     * Makes sure only the first membership emission starts the initial fetch with the loading
     * dialog; later emissions only update isOwnerOrManager.
     */
    private var isFirstVisibility = true
    private var groupId: String? = null
    var groupAssistantAddAdapter: GroupAssistantAddAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_assistant_add_list)
        this.groupId = this.intent.getStringExtra("groupId")
        // With no groupId, no membership is observed, so onChanged never runs and nothing loads
        // until the user pulls to refresh.
        groupId?.let {
            GroupMemberLiveData(this,
                    it, MucSdk.uid(), MucSdk.appKey()).observe(this, this)
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.let {
            it.setColorSchemeColors(ResUtils.getAttrColor(this@GroupAssistantManagerActivity, com.branoro.oss.R.attr.colorPrimary))
            // A pull refresh skips the loading dialog because the swipe indicator already shows
            // progress; onSuccess and onFailed both clear isRefreshing.
            it.setOnRefreshListener {
                getData(false)
            }
        }
    }

    override fun getActionBarTitle(): Int {
        return R.string.p_session_group_setting_add_assistant
    }

    /**
     * The flag controls only whether the dialog is shown; onFinal hides it whichever way the
     * request ends.
     */
    private fun getData(isShowLoading: Boolean) {
        if (isShowLoading) showLoading()
        fetchAssistantData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GroupAssistantRefreshEvent) {
        fetchAssistantData()
    }

    override fun onChanged(t: Member?) {
        isOwnerOrManager = t!!.isOwner || t.isManager
        if (isFirstVisibility) {
            isFirstVisibility = false
            getData(true)
        }
    }

    /**
     * Each successful non-empty fetch creates a fresh adapter and layout manager instead of
     * updating the existing ones. It also undoes errorView by showing the list and hiding the
     * placeholder.
     */
    private fun initView(groupAssistantManagers: List<GroupAssistantManager>) {
        findViewById<RecyclerView>(R.id.group_assistant_setting_recycle_view)?.visibility = View.VISIBLE
        findViewById<View>(R.id.assistant_default)?.visibility = View.GONE
        groupAssistantAddAdapter = GroupAssistantAddAdapter()
        findViewById<RecyclerView>(R.id.group_assistant_setting_recycle_view)?.adapter = groupAssistantAddAdapter
        findViewById<RecyclerView>(R.id.group_assistant_setting_recycle_view)?.layoutManager = LinearLayoutManager(this)
        groupAssistantAddAdapter?.setData(groupAssistantManagers)

        groupAssistantAddAdapter?.setOnActionClickListener(object : GroupAssistantAddAdapter.OnActionClickListener {
            override fun onViewClick(view: View, holder: GroupAssistantAddAdapter.ViewHolder, item: GroupAssistantManager) {
                // Clicks on items that are already authorized do nothing. For other items, owners
                // and managers open the detail screen with from set to "add", while other members
                // only get a message dialog.
                if (!item.isAuth) {
                    if (isOwnerOrManager) {
                        val intent = Intent(this@GroupAssistantManagerActivity, GroupAssistantDetailActivity::class.java)
                        intent.putExtra("id", item.id)
                        intent.putExtra("groupId", groupId)
                        intent.putExtra("from", "add")
                        startActivity(intent)
                    } else {
                        showInputDialog(this@GroupAssistantManagerActivity.resources.getString(R.string.p_session_group_add_assistant_master))
                    }
                }
            }

        })
    }

    /**
     * Wraps the message in a dialog held by McDialogFragment that cannot be dismissed by touching
     * outside it. Confirming fetches the list again without the loading dialog and then dismisses
     * the fragment.
     */
    private fun showInputDialog(msg: String) {
        val inflaterView = LayoutInflater.from(activity).inflate(R.layout.group_assistant_remove_role_dialog, null)
        val confirm = inflaterView.findViewById<TextView>(R.id.dialog_confirm)
        val tv = inflaterView.findViewById<TextView>(R.id.dialog_tv)
        tv.text = msg
        val dialog = AlertDialog.Builder(activity, R.style.InputDialog)
                .setView(inflaterView)
                .create()
        dialog.setCanceledOnTouchOutside(false)
        val fragment = McDialogFragment.newInstance(dialog)
        confirm.setOnClickListener {
            getData(false)
            fragment.dismiss()
        }
        fragment.show(activity.supportFragmentManager)
    }

    /**
     * Serializes the app key and groupId to a JSON body with Gson and sends it on the io
     * scheduler. Retry is applied before the lifecycle binding, so disposing the binding also
     * stops any pending retries. Results are observed on the main thread because every callback
     * changes views.
     */
    fun fetchAssistantData() {
        val gson = Gson()
        val json = gson.toJson(GetAssistantRequestBody("YOUR_APP_KEY", groupId))
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        MrmSdk.getInstanceLazy().getRestClient(context)
                .getUserAssistant(body)
                .subscribeOn(Schedulers.io())
                .compose(Retry())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<List<GroupAssistantManager>>>(application) {
                    override fun onSuccess(result: Result<List<GroupAssistantManager>>) {
                        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                        // An empty list shows the "none" message together with three tip views.
                        // onFailed hides those same tips before showing the network error, so a
                        // failure never leaves tips from an earlier empty result on screen.
                        if (result.data.isNotEmpty()) {
                            initView(result.data)
                        } else {
                            errorView(this@GroupAssistantManagerActivity.resources.getString(R.string.p_session_group_assistant_none))
                            findViewById<TextView>(R.id.group_assistant_none_tips_one)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.group_assistant_none_tips_two)?.visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.group_assistant_none_tips)?.visibility = View.VISIBLE
                        }
                    }

                    override fun report(context: Context, throwable: Throwable?) {

                    }

                    override fun onFailed(throwable: Throwable?) {
                        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                        findViewById<LinearLayout>(R.id.group_assistant_none_tips)?.visibility = View.GONE
                        findViewById<TextView>(R.id.group_assistant_none_tips_one)?.visibility = View.GONE
                        findViewById<TextView>(R.id.group_assistant_none_tips_two)?.visibility = View.GONE
                        errorView(this@GroupAssistantManagerActivity.resources.getString(R.string.p_session_group_network_error))
                    }

                    // Runs after both success and failure, so the loading dialog from
                    // getData(true) is always hidden.
                    override fun onFinal() {
                        hideTipsDialog()
                    }

                })
    }

    private fun errorView(msg: String) {
        findViewById<RecyclerView>(R.id.group_assistant_setting_recycle_view)?.visibility = View.GONE
        findViewById<View>(R.id.assistant_default)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.group_assistant_tips)?.text = msg

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GroupAssistantFinishEvent) {
        finish()
    }


}

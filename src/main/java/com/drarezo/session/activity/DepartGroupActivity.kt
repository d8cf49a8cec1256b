/*
 * Lists the user's department groups and opens a chat for one, either directly or after asking the
 * server to create the group. onCreate sets up the adapter and its click listener and then loads
 * the list. Both network calls run on the io scheduler, show a loading dialog when subscribed,
 * hide it in onFinal and are bound to the activity lifecycle. Either successful path launches
 * V5ChatActivity and finishes this screen.
 */
package com.drarezo.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.drarezo.http.rx.McObserver
import app.core.im.sdk.manager.GroupManager
import com.drarezo.im.api.model.TeamInfo
import com.drarezo.im.model.DepartmentGroup
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.adapter.DepartGroupAdapter
import com.drarezo.session.chat.V5ChatActivity
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_department_group.*

/**
 * Describe:选择部门发起群组
 */
class DepartGroupActivity : McBaseActivity() {

    override fun getActionBarTitle(): Int {
        return R.string.session_shortcut_new_department_group
    }

    // Assigned in onCreate before any click or load callback can use it; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var mAdapter: DepartGroupAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_department_group)
        mAdapter = DepartGroupAdapter()
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // onViewClick opens the chat of an existing group, with groupId as both sid and uid;
        // onCreateClick first creates the group for that department.
        mAdapter.onActionClickListener = object : DepartGroupAdapter.OnActionClickListener {
            override fun onViewClick(v: View, holder: DepartGroupAdapter.ViewHolder, item: DepartmentGroup) {
                V5ChatActivity.intent(context)
                        .sid(item.groupId)
                        .name(item.deptName)
                        .uid(item.groupId)
                        .appkey(MucSdk.appKey())
                        .start()
                // Finishing here means back from the chat returns past this picker.
                finish()
            }

            override fun onCreateClick(v: View, holder: DepartGroupAdapter.ViewHolder, item: DepartmentGroup) {
                createDepartGroup(item.deptId)
            }
        }
        getDepartList()
    }


    private fun getDepartList(){
        // doOnSubscribe sits after subscribeOn, so showLoading runs on the subscribing thread, the
        // main thread in onCreate, not on io.
        GroupManager.get().deptGroupList.subscribeOn(Schedulers.io()).doOnSubscribe {
            showLoading()
        }.compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : McObserver<List<DepartmentGroup>>(context) {
            override fun onFinal() {
                hideTipsDialog()
            }

            override fun onFailed(e: Throwable?) {
                MLog.e(e)
            }
            override fun onSuccess(result: List<DepartmentGroup>) {
                mAdapter.setData(result)

            }

            override fun report(context: Context?, e: Throwable?) {

            }
        })
    }
    private fun createDepartGroup(deptId: String) {
        // On success the server's TeamInfo supplies the chat ids, name and app key, so a newly
        // created group opens like an existing one.
        GroupManager.get().createDeptGroup(deptId).subscribeOn(Schedulers.io()).doOnSubscribe {
            showLoading()
        }.compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : McObserver<TeamInfo>(context) {

            override fun onSuccess(result: TeamInfo) {
                V5ChatActivity.intent(context)
                        .sid(result.team_id)
                        .name(result.name)
                        .uid(result.team_id)
                        .appkey(result.app_key)
                        .start()
                finish()
            }


            override fun report(context: Context?, e: Throwable?) {

            }

            override fun onFailed(e: Throwable?) {
                MLog.e(e)
            }
            override fun onFinal() {
                hideTipsDialog()
            }


        })
    }
    // Starts this screen with no extras, since onCreate reads none.
    fun start(context: Context) {
        context.startActivity(Intent(context, DepartGroupActivity::class.java))
    }

}

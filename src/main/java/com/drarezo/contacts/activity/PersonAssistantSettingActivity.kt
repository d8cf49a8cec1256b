/*
 * Lists the assistants the user can configure and opens the detail screen for the one tapped.
 * initData fills PersonAssistantSettingAdapter from the server on create, on pull to refresh and
 * whenever the detail screen returns result 144. A tap first fetches that assistant's single
 * record. Success opens the detail screen with the record; most failed codes open it with only the id and name. Code
 * 67004 shows the unused dialog and closes this screen. A transport error opens the detail screen
 * with only the id and name, so it starts in its error state.
 */
package com.drarezo.contacts.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarezo.contacts.adapter.PersonAssistantSettingAdapter
import com.drarezo.contacts.call.PersonAssistantUnUsedDialog
import com.drarezo.http.result.Result
import com.drarezo.log.MLog
import com.drarezo.mrm.api.MrmSdk
import com.drarezo.mrm.api.model.PersonAssistantSettingInfo
import com.drarezo.muc.rx.Retry
import com.drarezo.util.ResUtils
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.p_person_assistant_setting_activity.*

class PersonAssistantSettingActivity : McBaseActivity() {

    // Created once in onCreate before any load starts and never reset, so the null checks below
    // always pass.
    private var personAssistantSettingAdapter: PersonAssistantSettingAdapter? = null

    override fun getActionBarTitle(): Int {
        return R.string.p_person_assistant_item_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_person_assistant_setting_activity)
        personAssistantSettingAdapter = PersonAssistantSettingAdapter()
        person_assistant_setting_recycle_view.setAdapter(personAssistantSettingAdapter)
        person_assistant_setting_recycle_view.setLayoutManager(LinearLayoutManager(this))
        // Loads once on creation; the refresh listener reuses the same call.
        initData()
        refresh_layout.setColorSchemeColors(ResUtils.getAttrColor(this, com.drarezo.contacts.R.attr.colorPrimary))
        refresh_layout.setOnRefreshListener { initData() }
        if (personAssistantSettingAdapter != null) {
            personAssistantSettingAdapter!!.setOnActionClickListener(object : PersonAssistantSettingAdapter.OnActionClickListener {
                override fun onViewClick(item: PersonAssistantSettingInfo) {
                    getEmpBusinessById(item)
                }
            })
        }
    }

    // Hides the list and shows the group network-error string; only a later successful initData
    // makes the list visible again.
    private fun errorView() {
        person_assistant_setting_recycle_view.visibility = View.GONE
        group_assistant_tips.text = this@PersonAssistantSettingActivity.resources.getString(R.string.p_session_group_network_error)
    }

    // Fetches the tapped assistant's current record before navigating, so the detail screen opens
    // with server data rather than the list item.
    private fun getEmpBusinessById(item: PersonAssistantSettingInfo) {
        MrmSdk.getInstanceLazy().getRestClient(context)
                .getEmpBusinessById(item.id)
                .subscribeOn(Schedulers.io())
                .compose<Result<PersonAssistantSettingInfo>>(Retry<Result<PersonAssistantSettingInfo>>())
                .compose(this.bindToLifecycle<Result<PersonAssistantSettingInfo>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<PersonAssistantSettingInfo>> {
                    override fun accept(result: Result<PersonAssistantSettingInfo>) {
                        if (result.isSuccess) {
                            val intent = Intent(this@PersonAssistantSettingActivity, PersonAssistantDetailActivity::class.java)
                            intent.putExtra("PersonAssistantSettingInfo", result.data)
                            // Request code 145 is not examined in onActivityResult, which only
                            // reacts to the result code.
                            startActivityForResult(intent, 145)
                        } else if (result.code == 67004) {
                            PersonAssistantUnUsedDialog.showUnUsedDialog(this@PersonAssistantSettingActivity) { this@PersonAssistantSettingActivity.finish() }
                        } else {
                            val intent = Intent(this@PersonAssistantSettingActivity, PersonAssistantDetailActivity::class.java)
                            intent.putExtra("assistantId", item.id)
                            intent.putExtra("assistantName", item.name)
                            startActivityForResult(intent, 145)
                        }

                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // the detail screen shows its error view when opened with only the id and name
                        val intent = Intent(this@PersonAssistantSettingActivity, PersonAssistantDetailActivity::class.java)
                        intent.putExtra("assistantId", item.id)
                        intent.putExtra("assistantName", item.name)
                        startActivityForResult(intent, 145)
                        MLog.e(e.message)

                    }

                })
    }

    // Any child returning 144 triggers a full reload, since the request code is not checked.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 144) {
            initData()
        }
    }

    // Loads the full list on the io scheduler with Retry and the lifecycle binding. On success the
    // adapter gets the new data and the list is shown again. On a failed result or an error, the
    // spinner stops and errorView replaces the list.
    fun initData() {
        MrmSdk.getInstanceLazy().getRestClient(context)
                .getEmpAuthBusiness()
                .subscribeOn(Schedulers.io())
                .compose<Result<List<PersonAssistantSettingInfo>>>(Retry<Result<List<PersonAssistantSettingInfo>>>())
                .compose(this.bindToLifecycle<Result<List<PersonAssistantSettingInfo>>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<List<PersonAssistantSettingInfo>>> {
                    override fun accept(result: Result<List<PersonAssistantSettingInfo>>) {
                        refresh_layout.isRefreshing = false
                        if (result.isSuccess) {
                            person_assistant_setting_recycle_view.visibility = View.VISIBLE
                            if (personAssistantSettingAdapter != null) {
                                personAssistantSettingAdapter!!.setData(result.data)
                            }
                        } else {
                            errorView()
                        }
                    }
                },
                        Consumer { throwable ->
                            refresh_layout.isRefreshing = false
                            MLog.e(throwable.message)
                            errorView()
                        })
    }
}

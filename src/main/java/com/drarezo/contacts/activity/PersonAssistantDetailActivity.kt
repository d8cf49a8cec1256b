/*
 * Shows one assistant's description, skill instructions and a reminder switch, and saves the
 * switch state to the server. The screen is opened in one of two ways. With a full
 * PersonAssistantSettingInfo, it is shown at once. With only an id and name, it starts on the
 * network error view and loads the record through initData when the user pulls to refresh.
 * Toggling the switch changes the local status and posts it through setAlarm, while person keeps
 * the status it was loaded with, so onBackPressed can compare the two and tell the caller about a
 * change.
 */
package com.drarezo.contacts.activity

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.drarezo.contacts.call.PersonAssistantUnUsedDialog
import com.drarezo.http.result.Result
import com.drarezo.log.MLog
import com.drarezo.mrm.api.MrmSdk
import com.drarezo.mrm.api.model.BusinessEmpRequestBody
import com.drarezo.mrm.api.model.PersonAssistantSettingInfo
import com.drarezo.muc.rx.Retry
import com.drarezo.util.ResUtils
import com.drarezo.util.ToastUtils
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.p_person_assistant_detail_activity.*
import okhttp3.MediaType
import okhttp3.RequestBody

class PersonAssistantDetailActivity : McBaseActivity() {

    /**
     * Switch state as last set on this screen, 1 for on and 0 for off; initView copies it from
     * person.status, and onBackPressed compares it with that value.
     */
    private var status = 0

    private var assistantId: String? = null
    private var assistantName: String? = null
    private var person: PersonAssistantSettingInfo? = null
    private var changed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.p_person_assistant_detail_activity)

        // The id key picks the path: when it is present, nothing is shown until a refresh
        // succeeds. extras is asserted non-null, so the screen must always be started with at
        // least one extra.
        if (intent.extras!!.containsKey("assistantId")) {
            assistantId = intent.extras!!.getString("assistantId")
            assistantName = intent.extras!!.getString("assistantName")
            showErrorVIew()

        } else {
            person = intent.getSerializableExtra("PersonAssistantSettingInfo") as PersonAssistantSettingInfo?
            assistantId = person?.id
            assistantName = person?.name
            initView()

        }

        setToolbarTitle(assistantName)
        refresh_layout.setColorSchemeColors(ResUtils.getAttrColor(this@PersonAssistantDetailActivity, com.drarezo.contacts.R.attr.colorPrimary))
        refresh_layout.setOnRefreshListener { initData() }
    }

    /**
     * Fetches the record by assistantId on the io scheduler through Retry, and drops the result if
     * the activity's lifecycle ends first. On success it shows the content and rebuilds the views
     * from the new record, which also resets status to the server value. On a failed result or an
     * error, only the spinner stops and the views stay as they were.
     */
    fun initData() {
        MrmSdk.getInstanceLazy().getRestClient(context)
                .getEmpBusinessById(assistantId)
                .subscribeOn(Schedulers.io())
                .compose<Result<PersonAssistantSettingInfo>>(Retry<Result<PersonAssistantSettingInfo>>())
                .compose(this.bindToLifecycle<Result<PersonAssistantSettingInfo>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<PersonAssistantSettingInfo>> {
                    override fun accept(result: Result<PersonAssistantSettingInfo>) {
                        refresh_layout.isRefreshing = false
                        if (result.isSuccess) {
                            person_assistant_detail_lin.visibility = View.VISIBLE
                            if (person != null && person!!.status != status) {
                                changed = true
                            }
                            person = result.data
                            initView()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        refresh_layout.isRefreshing = false
                        MLog.e(e.message)
                    }
                })
    }

    private fun initView() {
        // person must be set before this runs; both callers set it first.
        status = person!!.status
        person_assistant_introduce.text = person?.description
        person_assistant_skill_introduce.text = person?.instructions
        // The switch is shown only when isRemind is 1, but its checked state is applied either
        // way.
        person_assistant_chat_sticky_top.visibility = if (person?.isRemind == 1) View.VISIBLE else View.GONE
        person_assistant_chat_sticky_top.setOnCheckedChangeListener(null)
        person_assistant_chat_sticky_top.isChecked = status == 1
        // isChecked is set above before this listener is attached, so the starting state does not
        // trigger a save.
        person_assistant_chat_sticky_top.setOnCheckedChangeListener { buttonView, isChecked ->
            status = if (isChecked) 1 else 0
            setAlarm(status)
        }
    }

    private fun setAlarm(status: Int) {
        // Sends the id and new status as a JSON body; person.status itself is not changed here,
        // which is what lets onBackPressed see the difference.
        val body = BusinessEmpRequestBody(person?.id, status)
        val jsonReq = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(body))
        MrmSdk.getInstanceLazy().getRestClient(context).saveBusinessEmpRel(jsonReq)
                .subscribeOn(Schedulers.io())
                .compose<Result<String>>(Retry<Result<String>>())
                .compose(this.bindToLifecycle<Result<String>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<String>> {
                    override fun accept(result: Result<String>) {
                        // Code 67004 opens the unused dialog, whose callback closes this screen;
                        // any other code, success included, only toasts the server message.
                        if (result.code == 67004) {
                            PersonAssistantUnUsedDialog.showUnUsedDialog(this@PersonAssistantDetailActivity) { this@PersonAssistantDetailActivity.finish() }
                        } else {
                            ToastUtils.showShort(this@PersonAssistantDetailActivity, result.msg)
                        }

                    }
                }, object : Consumer<Throwable> {
                    // Transport errors are logged and show a fixed failure toast; the switch and
                    // status stay as the user set them.
                    override fun accept(e: Throwable) {
                        MLog.e(e.message)
                        ToastUtils.showShort(this@PersonAssistantDetailActivity, "保存失败")

                    }
                })
    }

    private fun showErrorVIew() {
        // Hides the content and reuses the group network-error string in the tips view; pull to
        // refresh is the way out.
        person_assistant_detail_lin.visibility = View.GONE
        group_assistant_tips.text = this@PersonAssistantDetailActivity.resources.getString(R.string.p_session_group_network_error)
    }

    /**
     * With no record loaded, the list is always asked to reload; otherwise only if the switch ends
     * up different from the loaded value, or differed from it before a refresh, e.g. loaded 0,
     * toggled on then off again gives 0 and no result.
     */
    override fun onBackPressed() {
        // 144 tells the list screen that the setting changed and must be reloaded
        if (changed || person == null || person!!.status != status) {
            setResult(144)
        }

        finish()
    }

}

package com.drarezo.meeting

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.drarezo.base.AppManager
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.MeetingListener
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.log.MLog
import com.drarezo.meeting.callback.RequestCallback
import com.drarezo.meeting.model.MeetingDetail
import com.drarezo.meeting.model.MeetingMember
import com.drarezo.meeting.model.SnMeetingInfo
import com.drarezo.meeting.model.UrlMeetingInfo
import com.drarezo.meeting.rest.MeetingApi
import com.drarezo.meeting.rest.request.MeetingSyncStatusRequest
import com.drarezo.meeting.ui.FloatService
import com.drarezo.meeting.ui.McMeetingActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.callback.MucAuthListener
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.session.adapter.OnlineMeetingAdapter
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.ConnectApplication
import com.branoro.commonui.type.From
import com.branoro.commonui.type.ProcessType
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.serviceno.adapter.helper.ToDoViewHolder
import com.branoro.serviceno.dao.ServicePushDao
import com.branoro.serviceno.event.ServiceMessageChangeEvent
import com.branoro.serviceno.event.ServiceOpenContentEvent
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo
import com.branoro.utils.AppUtil
import com.branoro.utils.AvChatUtil
import com.jakewharton.rxbinding2.view.RxView
import app.core.im.sdk.manager.GroupManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

object MeetingTool {

    /**
     * Cleared and refilled only by refreshOnlineMeeting on the main thread; read by
     * showOnlineStatus.
     */
    @JvmField
    var onlineList: MutableList<MeetingDetail> = mutableListOf()

    /**
     * Serialized so callers on any thread may push into it. Only the init block subscribes, and
     * only in the main process, so callbacks sent from other processes never run.
     */
    @JvmField
    var requestSubject: Subject<RequestCallback> = PublishSubject.create<RequestCallback>().toSerialized()

    /**
     * Meetings the user has already dismissed; showOnlineStatus compares them with onlineList and
     * empties this list once an unseen meeting appears.
     */
    @JvmField
    var closeList: MutableList<MeetingDetail> = mutableListOf()

    /**
     * Computed once when the object initialises; meetingType() always yields BIZ_VIDEO.
     */
    private val meetingType = meetingType()

    var isMeetingActivityShow = false

    var isMeetingFloatShow = false

    @JvmField
    var fromPush = false

    @JvmField
    var needToCheckReturnActivity = true

    init {
        // In any other process the object still exists, but with empty lists and no listeners,
        // event subscriptions or throttled callback stream.
        if (AppUtil.getProcess(ConnectApplication.getInstance()) === ProcessType.MAIN) {
            MLog.i("Meeting type : ${meetingType.name}")
            EventBus.getDefault().register(this)
            FloatService.start(ConnectApplication.getInstance())
            // Only the resume hook does work: every resumed activity and its class name are passed
            // to FloatService.check.
            ConnectApplication.getInstance().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityResumed(activity: Activity) {
                    FloatService.check(activity, activity.javaClass.name)
                }
            })

            // Both start and end notices trigger a full reload of the started-meeting list, not an
            // incremental update.
            MIMClient.listener(object : MeetingListener {
                override fun start(notice: IMMessage) {
                    refreshOnlineMeeting()
                }

                override fun end(notice: IMMessage) {
                   refreshOnlineMeeting()
                }
            }).register()
            MLog.e("Thread ${AppUtil.getProcess(ConnectApplication.getInstance())} ${Thread.currentThread().name}")
            // Reloads on successful login so the list is filled as soon as a session exists;
            // logout and failure are ignored.
            MucSdk.regAuthCallback(object : MucAuthListener {
                override fun onLoginSuccess(loginInfo: LoginInfo?) {
                    refreshOnlineMeeting()
                }

                override fun onLogout() {
                }

                override fun onLoginFail(throwable: Throwable?) {
                }

            }, null)

            // With emitLast true, the first callback runs at once and then only the newest one per
            // 500 ms window. Example: A at 0 ms, B at 100 ms, C at 300 ms runs A immediately and C
            // at about 500 ms, and B is dropped.
            requestSubject.throttleLatest(500, TimeUnit.MILLISECONDS, true).observeOn(AndroidSchedulers.mainThread()).subscribe { callback ->
                callback.onResult()
            }
        }
    }

    /**
     * Touching this method is enough to run the object's initialization.
     */
    @JvmStatic
    fun initTool() {
    }

    @JvmStatic
    fun canCreateMeeting(): Boolean {
        return !AvChatUtil.isAVChatShow()
    }

    private fun meetingType(): MeetingType {
        return MeetingType.BIZ_VIDEO
    }

    fun getMeetingType(): MeetingType {
        return meetingType
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ServiceOpenContentEvent) {
        val currentMeetingStatus = MeetingSdk.currentMeetingStatus()
        when (currentMeetingStatus) {
            MeetingSdk.MeetingStatus.IN_MEETING -> {
                ToastUtils.showShort(ConnectApplication.getInstance(), R.string.meeting_tips_in_meeting)
                FloatService.hideFloat(ConnectApplication.getInstance())
                MeetingSdk.returnMeeting()
            }
            MeetingSdk.MeetingStatus.MINIMIZED -> {
                ToastUtils.showShort(ConnectApplication.getInstance(), R.string.meeting_tips_in_meeting)

            }
            else -> {
                // No holder is passed, so handleClickTodoItem posts ServiceMessageChangeEvent
                // instead of updating a row.
                handleClickTodoItem(event.info, event.info.servicePush, null, event.action)
            }
        }
    }

    @JvmStatic
    fun copy(context: Context, info: ServiceMessageInfo?) {
        // A one-item action sheet. The clip uses the message title as label and the summary as
        // text; both are null when info is null.
        val itemData = mutableListOf<String>()
        itemData.add(context.getString(R.string.vcard_copy))
        val adapter = McActionSheet.ListAdapter(itemData)
        adapter.setOnItemClickListener { mcActionSheet, holder, s ->
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(info?.title, info?.summary))
            ToastUtils.showShort(context, R.string.vcard_copy_success)
        }

        // The sheet only appears over a live FragmentActivity; in any other case the call does
        // nothing.
        val activity = AppManager.getCurrentActivity()
        if (activity != null && !activity.isFinishing) {
            if (activity is FragmentActivity) {
                val actionSheet = McActionSheet.Builder()
                        .setAdapter(adapter)
                        .build()
                actionSheet.show(activity.supportFragmentManager)
            }
        }
    }

    @JvmStatic
    fun handleClickTodoItem(messageInfo: ServiceMessageInfo?, push: ServicePushInfo?, holder: ToDoViewHolder?, action: Int? = -1) {
        // Extras are parsed only when they mention "vmmOperationType". Any other extras skip
        // navigation, but the push reload below still runs.
        messageInfo?.extras?.let { body ->
            if (body.isNotEmpty() && body.contains("vmmOperationType")) {
                Gson().fromJson(body, SnMeetingInfo::class.java).run {
                    // Action 1 opens the meeting info page and 2 joins. Any other value, including
                    // the default -1 or null, picks by isImmediate.
                    when (action) {
                        1 -> { //查看会议资料
                            WebHelper.intent(AppManager.getCurrentActivity())
                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .from(From.WEB_NO_TITLE)
                                    .url(meetingUrl() + "?rname=meeting&rq_meetingId=" + mxMeetingInfoId)
                                    .start()
                        }
                        2 -> { //发起会议
                            McMeetingActivity.joinMeetingSn(AppManager.getCurrentActivity(), videoMeetingId, "", true, true, "$mxMeetingInfoId")
                        }
                        else -> {
                            if (isImmediate) {
                                McMeetingActivity.joinMeetingSn(AppManager.getCurrentActivity(), videoMeetingId, "", true, true, "$mxMeetingInfoId")
                            } else {
                                WebHelper.intent(AppManager.getCurrentActivity())
                                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .from(From.WEB_NO_TITLE)
                                        .url(meetingUrl() + "?rname=meeting&rq_meetingId=" + mxMeetingInfoId)
                                        .start()
                            }
                        }
                    }
                }
            }
        }

        // Looks the push up by pushId on an io thread. RxJava 2 treats a null from fromCallable as
        // an error, so when no row matches, only the error logger runs.
        Observable.fromCallable {
            val betweenDao = ServicePushDao(ConnectApplication.getInstance())
            val qb = betweenDao.getDao().queryBuilder()
            qb.where().eq("pushId", push?.pushId)
            qb.queryForFirst()
        }.doOnNext { }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // With a holder, the row title is set straight from the message; the queried row
            // itself is not used.
            holder?.itemView?.findViewById<TextView>(R.id.title)?.let {
                it.text = messageInfo?.title
            }
            if (holder == null) {
                EventBus.getDefault().post(ServiceMessageChangeEvent())
            }
        }, {
            MLog.e(it)
        })
    }

    private fun meetingUrl(): String {
        with(ConnectApplication.getInstance()) {
            // For the one package name listed, every "https" in the API base becomes "http"; other
            // packages use the base as is.
            return when {
                "com.drarezo.mx.test" == packageName -> BuildConfigHelper.meetingApi().replace("https", "http")
                else -> BuildConfigHelper.meetingApi()
            }
        }
    }

    @JvmStatic
    fun longClickTodoItem(view: View, messageInfo: ServiceMessageInfo?) {
        // throttleFirst lets the first event through and ignores the rest for one second, so a
        // burst opens a single copy sheet.
        RxView.longClicks(view).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext { copy(view.context, messageInfo) }.subscribe()
    }

    @JvmStatic
    fun checkUrl(url: String?): UrlMeetingInfo {
        val info = UrlMeetingInfo()
        info.url = url
        url?.takeIf { it.isNotEmpty() }?.apply {
            val uri = Uri.parse(url)
            val meetingId = uri.lastPathSegment
            // Example: a link on that host ending in "/123456?pwd=ab" gives meetingId "123456" and
            // password "ab". isEmpty runs first, so isDigitsOnly never sees null.
            if (TextUtils.equals(uri.host, "meeting.bizvideo.cn") && !TextUtils.isEmpty(meetingId) && TextUtils.isDigitsOnly(meetingId)) {
                info.meetingUrl = true
                info.meetingId = meetingId
                info.meetingPwd = uri.getQueryParameter("pwd")
            } else {
                // Second shape: the query must contain both "meetingInfoId" and "meetingId" as
                // substrings. For "meetingInfoId=9&meetingId=77&pwd=x" this gives id "77" and
                // password "x".
                uri.query?.takeIf {
                    it.contains("meetingInfoId")
                }?.apply {
                    uri.query?.takeIf {
                        it.contains("meetingId")
                    }?.apply {
                        info.meetingUrl = true
                        info.meetingId = uri.getQueryParameter("meetingId")
                        info.meetingPwd = uri.getQueryParameter("pwd")
                    }
                }
            }
        }
        return info
    }

    @JvmStatic
    fun clickShortCutViewMeeting(context: Context) {
        WebHelper.intent(context)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .from(From.WEB_NO_TITLE)
                .url(meetingUrl())
                .start()
    }

    @JvmStatic
    fun clickTodoItem(view: View, messageInfo: ServiceMessageInfo?, push: ServicePushInfo?, holder: ToDoViewHolder) {
        // Clicks within one second of the last accepted click are dropped. While an AV chat is
        // showing, or when the message has no extras, the click does nothing.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            val canCreateMeeting = canCreateMeeting()
            if (!canCreateMeeting) {
                return@doOnNext
            }
            messageInfo?.extras?.let {
                handleClickTodoItem(messageInfo, push, holder)
            }
        }.subscribe()
    }

    @JvmStatic
    fun getMembers(uids: java.util.ArrayList<String>, names: java.util.ArrayList<String>, groups: java.util.ArrayList<String>): List<MeetingMember>? {
        // names must line up by index with uids. The current user is skipped there and appended
        // once at the end with an empty name, so the result is never null and never empty.
        val AT_LIST = mutableListOf<MeetingMember>()
        if (uids.isNotEmpty()) {
            uids.forEachIndexed { index, s ->
                if (!TextUtils.equals(s, MucSdk.uid())) {
                    AT_LIST.add(MeetingMember(s, MucSdk.appKey(), names[index]))
                }
            }
        }
        if (groups.isNotEmpty()) {
            groups.forEach { teamId ->
                try {
                    // A failing group lookup is logged and skipped so the remaining groups still
                    // contribute members.
                    val members = GroupManager.get().getMembers(teamId, DataFetchType.LOCAL_REMOTE)
                    if (members.isNotEmpty()) {
                        members.forEach { teamMember ->
                            if (!TextUtils.equals(teamMember.account, MucSdk.uid())) {
                                AT_LIST.add(MeetingMember(teamMember.account, teamMember.accountApp, teamMember.nick_in_team))
                            }
                        }
                    }
                } catch (e: Exception) {
                    MLog.e(e)
                }
            }
        }
        AT_LIST.add(MeetingMember(MucSdk.uid(), MucSdk.appKey(), ""))
        MLog.d("Meeting join members: "+AT_LIST.size)
        return AT_LIST
    }

    @JvmStatic
    fun refreshOnlineAdapter() {
        EventBus.getDefault().post(OnlineMeetingAdapter.Companion.OnlineMeetingEvent())
    }

    @JvmStatic
    fun refreshOnlineMeeting() {
        // On success the list is replaced, and null data leaves it empty. On error it is kept.
        // doFinally refreshes the adapter in both cases.
        MeetingApi.client.userStartedMeeting().subscribeOn(AppUtil.appPool()).observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    MLog.i("McMeeting refreshOnlineMeeting onlineList size: " + onlineList.size)
                    refreshOnlineAdapter()
                }
                .subscribe({ result ->
                    onlineList.clear()
                    result.data?.let { onlineList.addAll(it) }
                }) {
                    MLog.e(it)
                }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OnlineMeetingAdapter.Companion.OnlineMeetingRefreshEvent) {
        // The adapter asks for a reload through this event rather than calling the API itself.
        refreshOnlineMeeting()
    }

    @JvmStatic
    fun showOnlineStatus() :Boolean{
        //判断当前会议是否都已被关闭过,决定状态是否显示
        return if (closeList.size >= onlineList.size) {
            // Uses MeetingDetail equality. Online [A,B] with closed [A,B] gives false. Online
            // [A,C] with closed [A,B] clears closed and gives true. Online [A,B,C] with closed
            // [A,B] takes the else branch with the same result.
            onlineList.forEach { new ->
                if (closeList.indexOf(new) == -1) {
                    closeList.clear()
                    // Returns from showOnlineStatus itself, because forEach is inlined.
                    return !onlineList.isNullOrEmpty()
                }
            }
            false
        } else {
            closeList.clear()
            !onlineList.isNullOrEmpty()
        }
    }

    fun syncMeetingStatus(meetingId: String?) {
        // Fire and forget: the result is ignored and errors are only logged.
        MeetingApi.client.syncStatus(MeetingSyncStatusRequest(meetingId)).subscribeOn(AppUtil.chatPool()).subscribe({ }, { MLog.e(it) })
    }

    fun addCreatedOrJoinedRequest(callback: RequestCallback) {
        // Passes through the 500 ms throttle in init, so a callback can be dropped when a newer
        // one follows within the window.
        requestSubject.onNext(callback)
    }
}

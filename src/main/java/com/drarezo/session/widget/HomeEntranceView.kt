/*
 * Shows the session list's header row of entry points: a PC-online icon, @-me and to-do message
 * counts, service-number and starred-session buttons, and a grid of up to three mini-app widgets
 * (mail, schedule, to-do) with their own task counts. Counts are loaded on the IO scheduler and
 * applied on the main thread, and refreshViews is the single place that writes the counters and
 * the PC icon. The host must call setData after inflation; it ties this view to a lifecycle,
 * registers IM, config and login listeners and does the first widget load. From then on, resume,
 * login, message and EventBus events reload the widgets, their task counts or the message counts.
 */
package com.drarezo.session.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import com.drarezo.base.McLifecycleProvider
import com.drarezo.base.annotation.McAspect
import com.drarezo.http.result.Result
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.ImSetCacheListener
import com.drarezo.im.api.listener.ImTodoMsgSyncListener
import com.drarezo.im.api.listener.MessageListener
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.api.manager.SettingManager
import com.drarezo.im.api.manager.UserManager
import com.drarezo.im.api.model.DiffCacheInfo
import com.drarezo.im.api.model.IMMessage
import com.drarezo.log.MLog
import com.drarezo.mam.MamSdk
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.callback.MucAuthListener
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.session.activity.AtMeListActivity
import com.drarezo.session.activity.MuteAlertsActivity
import com.drarezo.session.activity.ServerNoSessionListActivity
import com.drarezo.session.activity.StarSessionListActivity
import com.drarezo.todo.TodoListNewActivity
import com.branoro.bean.ModuleUIHelper
import com.branoro.connect.R
import com.branoro.connect.databinding.PSessionViewHomeEntrancesBinding
import com.branoro.events.McLoginEvent
import com.branoro.events.RefreshModuleTaskCountEvent
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.database.dao.ModuleDao
import com.branoro.map.sdk.model.ModuleInfo
import app.common.bundle.BundleHelper
import app.core.config.ConfigStore
import app.data.manager.MessageDao
import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HomeEntranceView : ConstraintLayout, OnlineStatusListener, ImSetCacheListener, LifecycleObserver {

    /**
     * Unread to-do message count, set by refreshTodoMsgCount; refreshViews shows it as "99+" above
     * 99 and as empty text at zero or below.
     */
    private var todoCount: Long = 0
    /**
     * Count of @-me messages newer than the clear interval, set by refreshAtMeCount.
     */
    private var atMeCount: Long = 0
    /**
     * Last PC-online state from pcChange, used only to skip redundant refreshes.
     */
    private var isOnline = false
    /**
     * Mute-alerts setting, read on inflation and re-read in onResult, which refreshes only when
     * the value changes.
     */
    private var isMuteAlerts = false
    private var layoutBinding: PSessionViewHomeEntrancesBinding? = null
    private var homeEntranceAdapter: HomeEntranceAdapter? = null

    /**
     * Kept so getWidgetEntrances can set the span count to the number of widgets shown.
     */
    private var gridLayoutManager: GridLayoutManager? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 微应用的权重：邮件 1、日程 2、待办 3，其他为 0
     */
    private fun ModuleInfo.getModulePriority(): Int {
        // Writes the priority into the module's tag as a side effect, so later sorting and
        // distinctBy on tag depend on this having run first for the same object.
        when (identifier) {
            "com.branoro.mission.mail" -> {
                tag = 1
            }
            "com.drarezo.staff.schedule" -> {
                tag = 2
            }
            "com.production.todo" -> {
                tag = 3
            }
            else -> {
                tag = 0
            }
        }
        // The tag was just assigned an Int in every branch, so this cast always succeeds.
        return tag as Int
    }

    /**
     * Loads the locally stored modules off the main thread and keeps only those with a known
     * priority and a non-empty identifier. Visibility is refreshed in doFinally, so the list is
     * hidden or shown even when the query fails.
     */
    private fun getWidgetEntrances() {
        Observable.fromCallable {
            val modules = mutableListOf<ModuleInfo>()
            // If context is null the callable returns an empty list, and the adapter is left
            // untouched.
            context?.run {
                ModuleDao.getInstance(this).queryAll()?.filter {
                    it.getModulePriority() > 0
                }?.filter {
                    it.identifier.isNullOrEmpty().not()
                }?.forEach {
                    modules.add(it)
                }
            }
            modules
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                refreshAdapterVisibility()
            }
            .subscribe({
                getWidgetEntrances(it)
            }, {
                MLog.e(it)
            })
    }

    /**
     * Sorts by priority, highest first, and keeps one module per priority. A list holding mail,
     * to-do and a second to-do becomes [to-do(3), mail(1)].
     */
    private fun getWidgetEntrances(entrances: List<ModuleInfo>?) {
        entrances?.filter { it.getModulePriority() > 0 }?.apply {
            val newList = sortedByDescending { it.tag as Int }.distinctBy { it.tag }
            MLog.i("getWidgetEntrances：size ${newList.size}")
            // With distinct priorities of 1 to 3 the list holds at most three modules, so this
            // check always passes here.
            if (newList.size <= 3) {
                // One column per widget; the value is at least 1 because GridLayoutManager rejects
                // a span count below 1, including for an empty list.
                gridLayoutManager?.spanCount = newList.size.coerceAtLeast(1)
                homeEntranceAdapter?.setData(newList.toMutableList())
            }
        }
        //刷新待办数值
        getTaskCount()
    }

    private fun initViews() {
        // Binds to views already in this layout, so it must run after inflation has added the
        // children.
        layoutBinding = PSessionViewHomeEntrancesBinding.bind(this)
        layoutBinding?.ivPc?.setOnClickListener(onClickListener)
        layoutBinding?.tvAt?.setOnClickListener(onClickListener)
        layoutBinding?.tvLaterOn?.setOnClickListener(onClickListener)
        layoutBinding?.ivServerNo?.setOnClickListener(onClickListener)
        layoutBinding?.ivStar?.setOnClickListener(onClickListener)
        homeEntranceAdapter = HomeEntranceAdapter()
        homeEntranceAdapter?.onItemClickListener = object : HomeEntranceAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, info: ModuleInfo, position: Int) {
                // Grid items reuse the same listener as the fixed buttons; the item view's id
                // picks the branch below.
                onClickListener.onClick(itemView)
            }
        }
        // Scrolling is turned off in both directions, so the grid stays fixed inside the header.
        gridLayoutManager = object : GridLayoutManager(context, 1) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        val decoration = HomeEntranceDecoration(
            context,
            ContextCompat.getDrawable(context, R.drawable.p_session_view_home_entrance_divider)
        )
        layoutBinding?.rvEntrances?.addItemDecoration(decoration)
        layoutBinding?.rvEntrances?.layoutManager = gridLayoutManager
        layoutBinding?.rvEntrances?.adapter = homeEntranceAdapter
    }

    /**
     * Hides the grid when the adapter is empty, so no blank row is left in the header.
     */
    private fun refreshAdapterVisibility() {
        homeEntranceAdapter?.let { adapter ->
            layoutBinding?.rvEntrances?.visibility =
                if (adapter.itemCount <= 0) View.GONE else View.VISIBLE
        }
    }

    private fun refreshAtMeCount() {
        Observable.fromCallable {
            // Default window of 3 days: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
            var duration = 3 * 24 * 60 * 60 * 1000L
            try {
                ConfigStore.get()
                    .getConfigValue("clearAtMsgInterval", "interval")
                    ?.also {
                        // The config value is in seconds; "86400" becomes 86,400,000 ms. If the
                        // value is not a number, the exception is logged and the 3-day default
                        // stays.
                        duration = it.toLong() * 1000L
                    }
            } catch (e: Exception) {
                MLog.d(e)
            }
            // 获取时间间隔内的 at 我消息
            MessageDao.getInstance().queryAtMsgCount(false, 0,
                System.currentTimeMillis() - duration)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                atMeCount = it
                refreshViews()
            }, {
                // On failure the counter is cleared, so the badge disappears instead of showing a
                // stale number.
                atMeCount = 0L
                refreshViews()
            })
    }

    /**
     * Public so the inflation path and the to-do listeners can trigger it; failure resets the
     * count to zero.
     */
    fun refreshTodoMsgCount() {
        Observable.fromCallable {
            // 查询待办消息数量
            MessageDao.getInstance().getTodoMsgCount(0)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                todoCount = it
                refreshViews()
            }, {
                todoCount = 0L
                refreshViews()
            })
    }

    private fun refreshViews() {
        // Posted to the view's queue, so the writes happen on the main thread after pending
        // layout, whichever thread calls this.
        post {
            // The PC icon and its online marker both follow UserManager's live PC state, not the
            // cached isOnline field.
            layoutBinding?.ivPc?.visibility = if (UserManager.get()
                    .isPcOnline()
            ) View.VISIBLE else View.GONE
            layoutBinding?.viewPcOnline?.visibility = if (UserManager.get()
                    .isPcOnline().not()
            ) View.GONE else View.VISIBLE
            // 120 shows "99+", 0 shows empty text, and 42 shows "42".
            layoutBinding?.tvAt?.text = when {
                atMeCount > 99 -> "99+"
                atMeCount <= 0L -> ""
                else -> atMeCount
            }.toString()
            layoutBinding?.tvLaterOn?.text = when {
                todoCount > 99 -> "99+"
                todoCount <= 0L -> ""
                else -> todoCount
            }.toString()
        }
    }

    /**
     * Shared click handler for the fixed buttons and the grid items. Each branch opens its screen
     * and then passes a tracking bundle with a "page_view" or "card_click" event name to
     * BundleHelper.openWithBundle.
     */
    val onClickListener = OnClickListener { v ->
        when (v?.id) {
            R.id.tv_at -> {
                // @ 我的消息
                val intent = Intent(v.context, AtMeListActivity::class.java)
                v.context.startActivity(intent)
                val eventBundle = Bundle().apply {
                    putString("module", "消息频道")
                    putString("sub_module", "会话列表")
                    putString("page_name", "@我消息")
                }
                BundleHelper.openWithBundle("page_view", eventBundle)
            }
            R.id.tv_later_on -> {
                val context = v.context
                // 待处理
                TodoListNewActivity.start(context)
                val eventBundle = Bundle().apply {
                    putString("module", "消息频道")
                    putString("sub_module", "会话列表")
                    putString("page_name", "稍后处理")
                }
                BundleHelper.openWithBundle("page_view", eventBundle)
            }
            R.id.iv_pc -> {
                // 弹出勿扰模式
                val intent = Intent(v.context, MuteAlertsActivity::class.java)
                // The cast needs the view's context to be an Activity, so that the mute screen
                // slides up instead of using the default transition.
                v.context.startActivity(intent)
                (v.context as Activity).overridePendingTransition(
                        com.branoro.wrap.R.anim.matisse_slide_in_up,
                        android.R.anim.fade_out)

                val eventBundle = Bundle().apply {
                    putString("module", "消息频道")
                    putString("sub_module", "会话列表")
                    putString("page_name", "消息频道_会话列表")
                    putString("card_content", "桌面端登录通知图标")
                }
                BundleHelper.openWithBundle("card_click", eventBundle)
            }
            R.id.iv_server_no -> {
                // 服务号
                val intent = Intent(v.context, ServerNoSessionListActivity::class.java)
                v.context.startActivity(intent)
                val eventBundle = Bundle().apply {
                    putString("module", "消息频道")
                    putString("sub_module", "会话列表")
                    putString("page_name", "服务号")
                }
                BundleHelper.openWithBundle("page_view", eventBundle)
            }
            R.id.iv_star -> {
                // 星标会话
                val intent = Intent(v.context, StarSessionListActivity::class.java)
                v.context.startActivity(intent)
                val eventBundle = Bundle().apply {
                    putString("module", "消息频道")
                    putString("sub_module", "会话列表")
                    putString("page_name", "星标会话")
                }
                BundleHelper.openWithBundle("page_view", eventBundle)
            }
            R.id.layout_backlog, R.id.layout_schedule -> {
                // The module is read from the clicked view's tag. Without a FragmentActivity
                // context the module is not opened, but the event is still sent.
                if (v.context is FragmentActivity) {
                    val context = v.context as FragmentActivity
                    ModuleUIHelper.handleModuleClick(context, v.tag as ModuleInfo)
                }
                if (v.id == R.id.layout_backlog) {
                    val eventBundle = Bundle().apply {
                        putString("module", "消息频道")
                        putString("sub_module", "会话列表")
                        putString("page_name", "消息频道_会话列表")
                        putString("card_content", "待办")
                    }
                    BundleHelper.openWithBundle("card_click", eventBundle)
                } else {
                    val eventBundle = Bundle().apply {
                        putString("module", "消息频道")
                        putString("sub_module", "会话列表")
                        putString("page_name", "消息频道_会话列表")
                        putString("card_content", "日程")
                    }
                    BundleHelper.openWithBundle("card_click", eventBundle)
                }
            }
            R.id.layout_email -> {
                ModuleUIHelper.openMail(v.context)
                val eventBundle = Bundle().apply {
                    putString("module", "消息频道")
                    putString("sub_module", "会话列表")
                    putString("page_name", "消息频道_会话列表")
                    putString("card_content", "邮箱")
                }
                BundleHelper.openWithBundle("card_click", eventBundle)
            }
        }
    }

    /**
     * For each module with a task-count URL, fetches the count and stores it in the module's
     * taskCount. Modules without a URL are dropped from the stream.
     */
    inner class GetTaskCount : ObservableTransformer<ModuleInfo, ModuleInfo> {

        override fun apply(upstream: Observable<ModuleInfo>): ObservableSource<ModuleInfo> {
            return upstream.filter {
                it.taskCountUrl.isNullOrEmpty().not()
            }.flatMap { moduleInfo ->
                val postFix = if (moduleInfo.taskCountUrl.contains("?")) "&" else "?"
                val url = getTaskCountUrl(moduleInfo.taskCountUrl, postFix)
                // A network error is turned into an empty Result, so one failing module does not
                // end the whole stream.
                MamSdk.restClient().getFromUrl(url).onErrorResumeNext(Observable.just(Result.empty()))
                    .filter {
                        MLog.i("GetTaskCount:$it")
                        // Only results that report success or carry code 1 or 0 go on to parsing;
                        // other results drop the module from the output.
                        it.isSuccess || it.code == 1 || it.code == 0
                    }.map {
                        // Parses the result's string form as JSON and reads its "data" object. The
                        // count is data.count when present, else data.data, else 0 when there is
                        // no data object.
                        val jsonObject = JSONObject(it.toString()).optJSONObject("data")
                        val weatherCount: Int = when {
                            jsonObject != null -> {
                                if (jsonObject.has("count")) {
                                    jsonObject.optInt("count")
                                } else {
                                    jsonObject.optInt("data")
                                }
                            }
                            else -> {
                                0
                            }
                        }
                        // Changes the shared ModuleInfo in place, so the adapter's own item gets
                        // the new count as well.
                        moduleInfo.taskCount = weatherCount
                        moduleInfo
                    }
            }
        }

    }

    /**
     * With an identifier, only that module is queried from the database; with none, the adapter's
     * current items are refreshed. The fetched counts are saved as badge counts, and the adapter
     * is updated once toList has collected every result.
     */
    fun getTaskCount(identifier: String? = null) {
        Observable.fromCallable {
            if (identifier.isNullOrEmpty().not()) {
                mutableListOf(
                    ModuleDao.getInstance(context!!).queryForIdentifier(identifier)
                )
            } else {
                homeEntranceAdapter?.list
            }
        }.subscribeOn(Schedulers.io())
            .concatMap { it ->
                Observable.fromIterable(it)
            }
            .compose(GetTaskCount())
            .doOnNext {
                // Saves the count to the database on the worker thread before the result moves to
                // the main thread.
                ModuleDao.getInstance(context!!).updateBadgeCount(it.identifier, it.taskCount)
            }
            .compose(lifecycleProvider?.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
            .subscribe({
                it.forEach {
                    homeEntranceAdapter?.refreshModuleCount(it)
                }
                refreshViews()
            }, {
                MLog.e(it)
            })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering here also delivers any sticky McLoginEvent at once, so a login that happened
        // earlier still loads the widgets.
        EventBus.getDefault().register(this)
        MLog.i("HomeEntranceView onAttachedToWindow")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Paired with the register call above, so the bus holds no reference to a detached view.
        EventBus.getDefault().unregister(this)
        MLog.i("HomeEntranceView onDetachedFromWindow")
    }

    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: McLoginEvent) {
        // After a successful login, asks for the to-do, schedule and mail widgets together. zip
        // waits until all three sources have emitted.
        if (event.isSuccess) {
            context?.apply {
                listOf(
                    ModuleBean.getInstance(this).getWidget("com.production.todo"),
                    ModuleBean.getInstance(this).getWidget("com.drarezo.staff.schedule"),
                    ModuleBean.getInstance(this).getWidget("com.branoro.mission.mail")

                ).run {
                    Observable.zip(this, { t ->
                        val moduleInfos = arrayListOf<ModuleInfo>()
                        t.forEach {
                            it?.apply {
                                // Only successful results whose data is a ModuleInfo are kept, so
                                // a missing widget just leaves a smaller list.
                                if (this is Result<*> && isSuccess && data != null && data is ModuleInfo) {
                                    moduleInfos.add(data as ModuleInfo)
                                }
                            }
                        }
                        moduleInfos
                    }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            refreshAdapterVisibility()
                        }
                        .subscribe({
                            getWidgetEntrances(it)
                        }, {
                            MLog.e(it)
                        })
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshModuleTaskCountEvent) {
        // Refreshes the task count only for the module named in the event, or for all adapter
        // items when the identifier is empty.
        getTaskCount(event.identifier)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        MLog.i("HomeEntranceView onFinishInflate")
        // Views exist only from this point, so setup is done here and not in the constructors.
        initViews()

        Observable.fromCallable {
            // Without an employee id the mute flag is treated as false and the settings store is
            // not read.
            isMuteAlerts = if (MucSdk.empId() != null) {
                SettingManager.get().isMuteAlerts
            } else {
                false
            }
            isMuteAlerts
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs whether or not the read succeeds, so the header and the to-do count always
                // fill in after inflation.
                refreshViews()
                refreshTodoMsgCount()
            }.subscribe({
                MLog.i("isMuteAlerts :$it")
            }, {
                MLog.e(it)
            })
    }

    /**
     * Null until setData runs, and getTaskCount uses it to bind its stream to a lifecycle.
     */
    private var lifecycleProvider: LifecycleProvider<Lifecycle.Event>? = null

    /**
     * Called on cache changes; re-reads the mute setting off the main thread and redraws only when
     * it changed.
     */
    override fun onResult(event: DiffCacheInfo?) {
        Observable.fromCallable {
            SettingManager.get().isMuteAlerts
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (isMuteAlerts != it) {
                    isMuteAlerts = it
                    refreshViews()
                }
            }, {
                MLog.e(it)
            })
    }

    /**
     * Delivered only after setData has added this view as an observer; it reloads the widgets and
     * the @-me count on each resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
        getWidgetEntrances()
        refreshAtMeCount()
    }

    override fun pcChange(isOnline: Boolean) {
        // Refreshes only when the state actually changes.
        if (this.isOnline != isOnline) {
            this.isOnline = isOnline
            refreshViews()
        }
    }

    /**
     * Must be called once after inflation. It adds this view as a lifecycle observer and registers
     * the config, to-do, IM status, message and login listeners against the owner's lifecycle,
     * then does the first widget load.
     */
    fun setData(lifecycleProvider: McLifecycleProvider) {
        lifecycleProvider.lifecycleOwner.lifecycle.addObserver(this)
        this.lifecycleProvider = lifecycleProvider
        // Config changes can change the clear interval, so the @-me count is computed again.
        ConfigStore.get().observe(lifecycleProvider.lifecycleOwner, Observer {
            refreshAtMeCount()
        })
        // 待办消息计数更新监听
        MIMClient.registerListener(lifecycleProvider.lifecycleOwner.lifecycle, imTodoMsgSyncListener)

        //注册im连接状态
        MIMClient.listener(this)
            .lifecycle(lifecycleProvider.lifecycleOwner.lifecycle)
            .register()

        // 新消息监听
        MIMClient.registerListener(lifecycleProvider.lifecycleOwner.lifecycle, object : MessageListener{
                // Any message event can change which messages count as @-me, so each of these
                // callbacks recomputes the count.
                override fun avNotice(m: IMMessage?) {
                    refreshAtMeCount()
                }

                override fun hasRead(vararg mid: String) {
                    refreshAtMeCount()
                }

                override fun clear(sid: String?) {
                    refreshAtMeCount()
                }

                override fun delete(m: IMMessage?) {
                    refreshAtMeCount()
                }

                override fun mineRead(mids: Array<out String>?, sIds: Array<out String>?) {
                    refreshAtMeCount()
                }

                override fun notify(message: IMMessage?) {
                    refreshAtMeCount()
                }

                override fun readStatusChange(message: IMMessage?) {
                    refreshAtMeCount()
                }

                override fun received(msg: MutableList<IMMessage>?) {
                    refreshAtMeCount()
                }

                override fun recall(msgs: MutableList<IMMessage>?) {
                    refreshAtMeCount()
                }

                override fun roamingSyncDone() {
                    refreshAtMeCount()
                }

                override fun syncOffMsgDone() {
                    refreshAtMeCount()
                }

                override fun unhandled(m: MutableList<IMMessage>?) {
                    refreshAtMeCount()
                }

                override fun onReceiveTodoMsgNotice(notice: IMMessage, innerMsg: MutableList<IMMessage>?) {
                    // Only the to-do notice changes the to-do count, not the @-me count.
                    refreshTodoMsgCount()
                }

            })
        val authListener = object : MucAuthListener {
            override fun onStartLogin(auto: Boolean) {

            }

            override fun onLoginFail(throwable: Throwable) {
            }

            override fun onLoginSuccess(loginInfo: LoginInfo) {
                getWidgetEntrances()
            }

            // On logout every widget's count is set to zero and the header is redrawn.
            override fun onLogout() {
                homeEntranceAdapter?.list?.forEach {
                    it.taskCount = 0
                }
                post { homeEntranceAdapter?.notifyDataSetChanged() }
                refreshViews()
            }

        }
        MucSdk.regAuthCallback(authListener, lifecycleProvider.lifecycleOwner.lifecycle)
        getWidgetEntrances()
    }

    /**
     * Joins the base URL and the separator chosen in GetTaskCount.
     */
    @McAspect
    fun getTaskCountUrl(taskCountUrl: String, postFix: String) = "$taskCountUrl$postFix"


    /**
     * Created during construction, so it already exists when setData registers it; each sync
     * success reloads the to-do count.
     */
    private val imTodoMsgSyncListener: ImTodoMsgSyncListener = object : ImTodoMsgSyncListener {
        override fun success(list: List<IMMessage>?) {
            super.success(list)
            // 待办消息数量更新
            refreshTodoMsgCount()
        }
    }
}

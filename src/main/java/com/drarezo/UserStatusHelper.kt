/*
 * Keeps a per-page cache of users' online status, refreshes it by polling and by pushed events,
 * and draws online badges from it. attach ties a cache to an activity or fragment lifecycle: a
 * listener merges pushed OnlineStatus changes into the cache, and a coroutine loop re-queries the
 * page's notifyUsers every five seconds. Lifecycle observers flip PageCache.isStop so polling and
 * redraws pause while the page is stopped, and they remove the cache on destroy. The icon helpers
 * look a uid up across all live caches, or in the legacy onlineStatusMap, and update an ImageView,
 * CheckBox or TextView drawable.
 */
package com.drarezo

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.core.UserOnlineDefaults
import app.core.chat.session.sid.SidManager2
import com.drarezo.base.BaseFragment
import com.drarezo.contacts.activity.OrganizationActivity
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.api.manager.UserManager
import com.drarezo.im.api.model.OnlineStatus
import com.drarezo.im.api.model.UserOnlineStatus
import com.drarezo.im.api.type.StatusCode
import com.drarezo.im.rest.ImRestHelper
import com.drarezo.log.MLog
import com.drarezo.main.activity.MainActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.activity.GroupMemberActivity
import com.drarezo.session.chat.V5ChatActivity
import com.drarezo.util.BuildConfigHelper
import com.branoro.connect.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

/**
 * 按页面缓存并定时刷新用户在线状态，并负责渲染在线图标
 */
object UserStatusHelper {

  private const val TAG = "UserStatusHelper"

  /**
   * Starts as true, so pages refresh until a caller reports the app is in the background; it is
   * read by notifyUserOnlineIfForeground on whatever thread runs it.
   */
  private val isAppForeground = AtomicBoolean(true)

  @JvmStatic
  fun setAppForeground(isForeground: Boolean) {
    isAppForeground.set(isForeground)
  }

  /**
   * Holds one entry per page name. A uid is looked up across all entries in list order, so the
   * first attached page holding an online status for it wins.
   */
  private val pageCaches = mutableListOf<PageCache>()

  /**
   * Status store for one page. cache maps a uid to its latest OnlineStatus, and isStop pauses that
   * page's polling and redraw. name is the lookup key, so two pages with the same name share one
   * instance.
   */
  data class PageCache(
    var name: String
  ) {
    val cache = hashMapOf<String, OnlineStatus>()
    var isStop = false
  }

  /**
   * Reuses the cache with a matching name or appends a new one, and clears it either way, so a
   * reattached page starts empty; for example, a second activity with the same simple class name
   * empties the first one's statuses.
   */
  private fun getOrCreatePageCache(pageName: String): PageCache {
    var pageCache = pageCaches.firstOrNull { it.name == pageName }
    if (pageCache == null) {
      pageCache = PageCache(pageName)
      pageCaches.add(pageCache)
    }
    pageCache.cache.clear()
    return pageCache
  }

  /**
   * Observer for the group member page. It subscribes to the group's status on create using
   * teamId, unsubscribes and drops the page cache on destroy, and toggles isStop on stop and
   * resume.
   */
  class GroupMemberPageListener(
    private var pageName: String,
    private var teamId: String,
    private var pageCache: PageCache
  ) :
    LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(owner: LifecycleOwner) {
      pageCache.isStop = true
      MLog.i("$TAG $pageName onStop sync::subscribeGroupStatus")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
      MLog.i("$TAG $pageName onCreate sync::unsubscribeGroupStatus")
      pageCache.isStop = true
      // Unsubscribes with the same uid, app key and teamId as the subscribe call in onCreate.
      UserManager.get().unsubscribeGroupStatus(MucSdk.uid(), MucSdk.appKey(), teamId)
      // After removal, getOnlineStatus and isUserOnline no longer see this page's entries.
      removePageCache(pageCache = pageCache)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
      pageCache.isStop = false
      MLog.i("$TAG $pageName teamId:$teamId onCreate sync::subscribeGroupStatus")
      UserManager.get().subscribeGroupStatus(MucSdk.uid(), MucSdk.appKey(), teamId)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
      // Clears the flag set in onStop, so the polling loop queries again within its one-second
      // idle wait.
      pageCache.isStop = false
      MLog.i("$TAG $pageName onCreate sync::subscribeGroupStatus")
    }
  }

  private fun removePageCache(pageCache: PageCache) {
    pageCaches.remove(pageCache)
  }

  @JvmStatic
  fun attach(activity: FragmentActivity, userOnlineContext: UserOnlineContext, sid: String) {
    // The simple class name is the cache key here, while the fragment overload uses the fully
    // qualified name of the host activity together with the fragment's identity.
    val pageName = activity.run { javaClass.simpleName }
    val pageCache = getOrCreatePageCache(pageName)
    if (activity is GroupMemberActivity) {
      // Here sid serves as the group teamId for the subscription.
      activity.lifecycle.addObserver(GroupMemberPageListener(pageName, sid, pageCache = pageCache))
    } else if (activity is V5ChatActivity) {
      // The chat partner's id is cut out of sid using the build's sid delimiter and then
      // registered as a focus friend.
      UserManager.get()
        .addFocusFriend(
          MucSdk.uid(),
          MucSdk.appKey(),
          SidManager2.getInstance().getToId(sid, BuildConfigHelper.sidDelimiter()),
          MucSdk.appKey()
        )
      activity.lifecycle.addObserver(ChatPageListener(pageName = pageName, pageCache = pageCache))
      // Draws once right away instead of waiting for the first poll.
      activity.notifyUserOnline()
    } else {
      activity.lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
          removePageCache(pageCache = pageCache)
        }
      })
    }
    // Pushed changes are posted to the UI thread, which writes them into this page's cache and
    // then redraws. The listener is bound to the activity lifecycle.
    MIMClient.listener(object : OnlineStatusListener {
      @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
      override fun remove() {
        super.remove()
      }

      override fun change(status: List<OnlineStatus>?) {
        activity.runOnUiThread {
          // A null list writes nothing but still triggers the redraw below.
          status?.forEach { onlineStatus ->
            pageCache.cache[onlineStatus.id] = onlineStatus
          }
          // isStop is read when the posted block runs, so a page that stopped in between is
          // skipped.
          notifyUserOnlineIfForeground(pageName, pageCache.isStop, userOnlineContext)
        }
      }
    }).lifecycle(activity.lifecycle).register()

    // lifecycleScope cancels this loop when the activity is destroyed, so Int.MAX_VALUE just means
    // no fixed end.
    activity.lifecycleScope.launchWhenCreated {
      repeat(Int.MAX_VALUE) {
        // Queries every five seconds while logged in and not stopped, and otherwise rechecks every
        // second. For example, after a 3.5 s stop, the next query starts within about one second
        // of resume.
        if (isLoggedIn() && !pageCache.isStop) {
          val requester = if (isNewStatusEnabled()) {
            getUserListStatusNew(userOnlineContext, pageCache)
          } else {
            getUserListStatus(userOnlineContext)
          }
          // subscribe returns at once: the request runs on the io scheduler and its result arrives
          // on the main thread. The 5 s delay therefore counts from the start of the request, not
          // from its end.
          requester.subscribe(
            {
              notifyUserOnlineIfForeground(pageName, pageCache.isStop, userOnlineContext)
            },
            {
              // A failed request is only logged, and the loop keeps polling.
              MLog.e(it)
            }
          )
          delay(5000)
        } else {
          delay(1000)
        }
      }
    }
  }

  /**
   * Observer for the chat page. It toggles isStop on stop, create and resume, and on destroy it
   * stops and drops the page cache. Unlike the group observer, it makes no subscribe calls.
   */
  class ChatPageListener(private var pageName: String, private var pageCache: PageCache) :
    LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(owner: LifecycleOwner) {
      pageCache.isStop = true
      MLog.i("$TAG $pageName onStop sync::subscribeGroupStatus")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {

      pageCache.isStop = true
      MLog.i("$TAG $pageName onCreate sync::unsubscribeGroupStatus")
      removePageCache(pageCache = pageCache)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
      pageCache.isStop = false
      MLog.i("$TAG $pageName onCreate sync::subscribeGroupStatus")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
      pageCache.isStop = false
      MLog.i("$TAG $pageName onCreate sync::subscribeGroupStatus")
    }
  }

  /**
   * Fragment variant of attach. It does nothing unless the host is MainActivity or
   * OrganizationActivity. The cache key is the host's fully qualified class name with the
   * fragment's identity hash, so each fragment has a cache of its own, which it clears when it
   * attaches again. Pause and resume come from fragment callbacks rather than lifecycle observers.
   */
  @JvmStatic
  fun attach(fragment: BaseFragment, userOnlineContext: UserOnlineContext) {
    val activity = fragment.requireActivity()
    if (activity is MainActivity || activity is OrganizationActivity) {
      val pageName = "${activity.javaClass.name}@${System.identityHashCode(fragment)}"
      val pageCache = getOrCreatePageCache(pageName)
      // Same push handling as the activity variant, but bound to the fragment's lifecycle.
      MIMClient.listener(object : OnlineStatusListener {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        override fun remove() {
          super.remove()
        }

        override fun change(status: List<OnlineStatus>?) {
          fragment.runOnUiThread {
            status?.forEach { onlineStatus ->
              pageCache.cache[onlineStatus.id] = onlineStatus
            }
            notifyUserOnlineIfForeground(pageName, pageCache.isStop, userOnlineContext)
          }
        }
      }).lifecycle(fragment.lifecycle).register()

      // Same polling loop as the activity variant, cancelled along with the fragment's
      // lifecycleScope.
      fragment.lifecycleScope.launchWhenCreated {
        repeat(Int.MAX_VALUE) {
          if (isLoggedIn() && !pageCache.isStop) {
            val requester = if (isNewStatusEnabled()) {
              getUserListStatusNew(userOnlineContext, pageCache)
            } else {
              getUserListStatus(userOnlineContext)
            }
            requester.subscribe(
              {
                notifyUserOnlineIfForeground(pageName, pageCache.isStop, userOnlineContext)
              },
              {
                MLog.e(it)
              }
            )
            delay(5000)
          } else {
            delay(1000)
          }
        }
      }

      // The recursive flag (true) makes nested fragments report to these callbacks as well; the
      // callbacks then act only for this fragment.
      fragment.parentFragmentManager.registerFragmentLifecycleCallbacks(StatusFragmentLifecycleCallbacks(fragment, pageCache =  pageCache), true)
    }
  }

  /**
   * Maps fragment lifecycle events onto PageCache.isStop. Created, started and resumed clear it;
   * view destroyed and stopped set it; destroyed sets it, removes the cache and unregisters these
   * callbacks. Each callback
   * first checks that it is called for the attached fragment, so other fragments in the manager,
   * even of the same class, leave this cache alone.
   */
  class StatusFragmentLifecycleCallbacks
  constructor(
    var fragment: Fragment,
    var pageCache: PageCache
  ) :
    FragmentManager.FragmentLifecycleCallbacks() {
    private val fragmentName = fragment.javaClass.name

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
      if (fragment === f) {
        MLog.i("$TAG $fragmentName onFragmentDestroyed")
        pageCache.isStop = true
        removePageCache(pageCache = pageCache)
        fm.unregisterFragmentLifecycleCallbacks(this)
      }
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
      if (fragment === f) {
        MLog.i("$TAG $fragmentName onFragmentViewDestroyed")
        pageCache.isStop = true
      }
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
      if (fragment === f) {
        MLog.i("$TAG $fragmentName onFragmentCreated")
        pageCache.isStop = false
      }
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
      if (fragment === f) {
        MLog.i("$TAG $fragmentName onFragmentStarted")
        pageCache.isStop = false
      }
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
      if (fragment === f) {
        MLog.i("$TAG $fragmentName onFragmentResumed")
        pageCache.isStop = false
      }
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
      if (fragment === f) {
        MLog.i("$TAG $fragmentName onFragmentStopped")
        pageCache.isStop = true
      }
    }
  }

  /**
   * isStop is a snapshot taken by the caller. The redraw runs only when the app is in the
   * foreground and the page is not stopped; a skipped redraw is only logged.
   */
  private fun notifyUserOnlineIfForeground(pageName: String, isStop: Boolean, context: UserOnlineContext) {
    if (isAppForeground.get() && !isStop) {
      MLog.i("$pageName notifyUserOnline after 5s isAppForeground: ${isAppForeground.get()}, isStop: ${isStop}")
      context.notifyUserOnline()
    } else {
      MLog.w("$pageName notifyUserOnline after 5s isAppBackground: ${isAppForeground.get()}, isStop: $isStop")
    }
  }

  /**
   * Implemented by pages. notifyUsers lists the uids to query on each poll, and notifyUserOnline
   * redraws the page using the icon helpers.
   */
  interface UserOnlineContext {
    /**
     * 通知用户在线
     */
    fun notifyUserOnline()

    /**
     * 通知用户哪些在线
     */
    val notifyUsers: List<String>

    /**
     * 是否有在线人员
     */
    @Deprecated("")
    fun hasOnline(): Boolean {
      return UserOnlineDefaults.hasOnline(this)
    }
  }

  /**
   * Legacy status store keyed by user_id. Only getUserListStatus fills it, and the icon helpers
   * read it on their legacy branch.
   */
  private val onlineStatusMap = hashMapOf<String, UserOnlineStatus>()

  @Deprecated("旧接口，暂时保留")
  private fun getUserListStatus(context: UserOnlineContext): Observable<List<String>> {
    // Runs on the io scheduler. When login is not possible, no request is made but the list is
    // still emitted, so the caller redraws from the old data.
    return Observable.fromCallable {
      val notifyUsers = context.notifyUsers
      if (MucSdk.canLogin()) {
        val userListStatusResponse = UserManager.get().refreshOnlineStatus(notifyUsers.toTypedArray(), arrayOf(MucSdk.appKey()))
        userListStatusResponse?.users?.forEach {
          // Entries with a null or blank user_id are skipped, and a later entry overwrites an
          // earlier one with the same id.
          if (it != null && !it.user_id.isNullOrBlank()) {
            onlineStatusMap[it.user_id] = UserOnlineStatus(it.app, it.mobile_online_status, it.pc_online_status, it.user_id)
          }
        }
      }
      notifyUsers
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * 一个页面，应该维护一个在线状态的缓存
   */
  private fun getUserListStatusNew(context: UserOnlineContext, cache: PageCache): Observable<List<String>> {
    // Each uid gets an @ and the app key appended before the request.
    return Observable.fromCallable {
      val notifyUsers = context.notifyUsers
      notifyUsers.map { user -> "${user}@YOUR_APP_KEY" }
    }
      .filter {
        // When login is not possible, the item is dropped and the stream completes with no value,
        // so the poll's success redraw does not fire.
        return@filter MucSdk.canLogin()
      }
      .flatMap {
        ImRestHelper.getInstance().onlineStatus(
          MucSdk.accessToken(),
          "sessions",
          it
        )
      }
      .observeOn(AndroidSchedulers.mainThread())
      .map {
        // Statuses that carry a uid are written into this page's cache. The emitted list stays
        // empty, because callers only use the emission as a signal to redraw.
        arrayListOf<String>().apply {
          it.list?.forEach {
            val uid = it.uid
            if (uid != null) {
              cache.cache[uid] = it
            }
          }
        }.toList()
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }

  private fun isLoggedIn(): Boolean {
    // Only the exact LOGIN_SUCCESS status counts; in any other state the polling loops wait one
    // second and check again.
    return MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS
  }

  /**
   * Decides whether uid is online, then updates the badge. The signed-in user always counts as
   * online. Other users are looked up across the page caches, or on the legacy branch in
   * onlineStatusMap, where PC, mobile or all-online each count.
   */
  @JvmStatic
  fun updateUserOnlineIcon(image: ImageView, uid: String, showIcon: Boolean) {
    var isExist = false
    val selfUid = MucSdk.uid()
    val isSelf = TextUtils.equals(uid, selfUid)

    if (!isSelf) {
      isExist = if (isNewStatusEnabled()) {
        isUserOnline(uid)
      } else {
        (onlineStatusMap.isNotEmpty() && onlineStatusMap.containsKey(uid)).let {
          if (it) {
            val userOnlineStatus = onlineStatusMap[uid]
            userOnlineStatus != null && (userOnlineStatus.isPcOnline || userOnlineStatus.isMobileOnline || userOnlineStatus.isAllOnline)
          } else {
            false
          }
        }
      }
    } else {
      isExist = true
    }
    if (isExist) {
      MLog.i("notifyUserOnline user: $uid isOnline: $isExist")
    }
    renderItemIconOnline(image, isOnline = isExist, showIcon = showIcon)
  }

  /**
   * Sets textView's right compound drawable by priority: all-online first, then PC, then mobile.
   * If no status matches, or anything throws, the drawable is cleared. A null textView is left
   * untouched.
   */
  @JvmStatic
  fun setTextOnlineIcon(textView: TextView?, uid: String?) {
    try {
      if (textView != null) {
        if (isNewStatusEnabled()) {
          val onlineStatus = getOnlineStatus(uid = uid)
          if (onlineStatus != null) {
            onlineStatus.let {
              if (it.isAllOnline) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                  null, null, ContextCompat.getDrawable(
                    textView.context,
                    R.drawable.p_session_chat_all_online_icon
                  ), null
                )
                return
              }
              if (it.isPcOnline) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                  null, null, ContextCompat.getDrawable(
                    textView.context,
                    R.drawable.p_session_chat_pc_online_icon
                  ), null
                )
                return
              }
              if (it.isMobileOnline) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                  null, null, ContextCompat.getDrawable(
                    textView.context,
                    R.drawable.p_session_chat_mobile_online_icon
                  ), null
                )
                return
              }
            }
          }
          // Reached when no cache holds an online status for uid, or when none of the three flags
          // is set.
          textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
          return
        } else if (uid != null && uid.isNotEmpty() && onlineStatusMap.containsKey(uid)) {
          val onlineStatus = onlineStatusMap[uid]
          onlineStatus?.let {
            if (it.isAllOnline) {
              textView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(
                  textView.context,
                  R.drawable.p_session_chat_all_online_icon
                ), null
              )
              return
            }
            if (it.isPcOnline) {
              textView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(
                  textView.context,
                  R.drawable.p_session_chat_pc_online_icon
                ), null
              )
              return
            }
            if (it.isMobileOnline) {
              textView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, ContextCompat.getDrawable(
                  textView.context,
                  R.drawable.p_session_chat_mobile_online_icon
                ), null
              )
              return
            }
          }
        }
      }
    } catch (t: Throwable) {
      // 出错时清空图标
    }
    // Shared fallback for a legacy-path miss and for the catch block.
    textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
  }
  /**
   * Scans the caches in attach order and returns the first entry for uid that reports isOnline, so
   * an offline entry in one page does not hide an online entry in another. A null or blank uid
   * returns null.
   */
  private fun getOnlineStatus(uid: String?): OnlineStatus? {
    if (uid.isNullOrBlank()) {
      return null
    }
    pageCaches.forEach {
      val cacheMap = it.cache
      val filterCacheMap = cacheMap.filter { it.key == uid }
      filterCacheMap.forEach { (_, onlineStatus) ->
        if (onlineStatus.isOnline) {
          return onlineStatus
        }
      }
    }
    return null
  }
  /**
   * 用于判断是否在线
   */
  private fun isUserOnline(uid: String): Boolean {
    // Same scan as getOnlineStatus, reduced to a boolean; a uid missing from every cache counts as
    // offline.
    pageCaches.forEach {
      val cacheMap = it.cache
      val filterCacheMap = cacheMap.filter { it.key == uid }
      filterCacheMap.forEach { (_, onlineStatus) ->
        if (onlineStatus.isOnline) {
          return true
        }
      }
    }
    return false
  }

  /**
   * Returns true, so every caller takes the page-cache branch.
   */
  private fun isNewStatusEnabled(): Boolean {

    return true
  }

  /**
   * Must run on the UI thread. On the page-cache branch, the image's parent must be a
   * RelativeLayout, or the cast throws. The first CheckBox child with id online_icon is shown
   * checked when the user is online, and nothing changes if no such child exists. On the other
   * branch, an offline icon is drawn grayscale with zero saturation, and an online or hidden icon
   * has its filter removed.
   */
  @JvmStatic
  @UiThread
  fun renderItemIconOnline(
    image: ImageView,
    isOnline: Boolean,
    showIcon: Boolean = true
  ) {
    if (isNewStatusEnabled()) {
      val parent = image.parent as RelativeLayout
      val onlineIcon = parent.children.filterIsInstance<CheckBox>().firstOrNull { it.id == R.id.online_icon }
      if (showIcon) {
        onlineIcon?.visibility = View.VISIBLE
        onlineIcon?.isChecked = isOnline
      } else {
        onlineIcon?.visibility = View.GONE
      }
    } else {
      if (showIcon) {
        if (isOnline) {
          image.colorFilter = null
        } else {
          val colorMatrix = ColorMatrix()
          colorMatrix.setSaturation(0f)
          val colorFilter = ColorMatrixColorFilter(colorMatrix)
          image.colorFilter = colorFilter
        }
      } else {
        image.colorFilter = null
      }
    }

  }

  /**
   * Drops both stores; any page attached afterwards gets a fresh cache from getOrCreatePageCache.
   */
  @JvmStatic
  fun clearAll() {
    onlineStatusMap.clear()
    pageCaches.clear()
  }


}

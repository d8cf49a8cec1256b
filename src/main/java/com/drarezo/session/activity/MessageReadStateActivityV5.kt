/*
 * Shows which recipients of one message have read it, on two ViewPager pages (unread, then read),
 * each a RecyclerView with its own adapter. Setup builds the pages, takes the message id from the
 * intent and loads the state. The load queries MessageDao on an io thread and fills mUnreadList
 * and mReadList. Back on the main thread it refreshes the tab titles, toolbar title and both
 * adapters. A read-status listener tied to the lifecycle reruns the load whenever the same message
 * changes, and tapping an entry opens V5VCardActivity.
 */
package com.drarezo.session.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.drarezo.contacts.activity.V5VCardActivity
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.MessageListener
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.session.adapter.MessageReadAdapterV5
import com.drarezo.util.SizeUtils
import com.drarezo.util.ToastUtils
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import app.data.manager.MessageDao
import app.core.im.util.JidHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MessageReadStateActivityV5 : McBaseActivity() {
  /**
   * Index 0 is the unread page and index 1 the read page; the pager adapter and getReadStateTitle
   * rely on the same order.
   */
  lateinit var recyclerViews: List<RecyclerView>
  lateinit var unreadAdapter: MessageReadAdapterV5
  lateinit var readAdapter: MessageReadAdapterV5
  var msgId: String? = null
  var mUnreadList: List<String> = emptyList()
  var mReadList: List<String> = emptyList()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_message_state_v5)
    afterView()
    MIMClient.registerListener(lifecycle, object : MessageListener {
      override fun readStatusChange(message: IMMessage?) {
        // Ignores updates for other messages and does nothing while msgId is empty.
        if (TextUtils.equals(message?.mid, msgId) && !TextUtils.isEmpty(msgId)) {
          loadMessageState(msgId!!)
        }
      }
    })
  }

  private fun afterView() {
    initRecyclerViews()
    findViewById<ViewPager>(R.id.pager)
      .adapter = object : PagerAdapter() {
      override fun getCount(): Int {
        return 2
      }

      override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
      }

      override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(recyclerViews[position])
      }

      override fun getPageTitle(position: Int): CharSequence? {
        return getReadStateTitle(position)
      }

      // Pages are the prebuilt views from recyclerViews, so the view itself is added and returned
      // as the key that isViewFromObject compares against.
      override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(recyclerViews[position])
        return recyclerViews[position]
      }
    }
    findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.pager))
    findViewById<TabLayout>(R.id.tab_layout).post {
      reduceMarginsInTabs(findViewById<TabLayout>(R.id.tab_layout), SizeUtils.dp2px(this, 50F))
    }
    // A missing extra becomes an empty id, which the check below handles like a blank one by
    // showing a toast and closing.
    msgId = intent?.extras?.getString(MSG_ID_EXTRA) ?: ""
    if (TextUtils.isEmpty(msgId)) {
      ToastUtils.showShort(this, R.string.msg_exist)
      finish()
      return
    }
    loadMessageState(msgId!!)
  }

  private fun getReadStateTitle(position: Int): String {
    if (position == 0) {

      // Titles carry the current counts, so they change only when the pager is told its data
      // changed.
      return getString(R.string.unread, mUnreadList.size)
    } else if (position == 1) {
      return getString(R.string.readed, mReadList.size)
    }
    return ""
  }

  private fun initRecyclerViews() {
    val unreadView = RecyclerView(this).also {
      unreadAdapter = MessageReadAdapterV5()
      it.adapter = unreadAdapter
      it.layoutManager = LinearLayoutManager(this)
      // The first two elements of the clicked item are passed on as the user id and the app key.
      unreadAdapter.setOnItemClick { _, item -> toVCard(item[0], item[1]) }
    }
    val readView = RecyclerView(this).also {
      readAdapter = MessageReadAdapterV5()
      it.adapter = readAdapter
      it.layoutManager = LinearLayoutManager(this)
      readAdapter.setOnItemClick { _, item -> toVCard(item[0], item[1]) }
    }
    recyclerViews = listOf(unreadView, readView)
  }

  private fun loadMessageState(msgId:String) {
    // The map step runs on an io thread and writes both lists there; the subscriber reads them
    // back on the main thread.
    Observable.just(msgId).map {
      var message =MessageDao.getInstance().queryByMid(msgId)

      if (message != null) {
        val atIds = splitId(message.atIds)
        val readIds = splitId(message.readIds)
        val atListWithAppKey = atIds.map { id ->
          "$id${JidHelper.separator()}${MIMClient.getAppKey()}"
        }
        val readListWithAppKey = readIds.map { id ->
          "$id${JidHelper.separator()}${MIMClient.getAppKey()}"
        }
        mReadList = readListWithAppKey
        // Both lists get the same app-key suffix so they compare equal, and unread is every
        // mentioned id minus those that read it: at [a,b,c] and read [b] give read [b] and unread
        // [a,c].
        mUnreadList = atListWithAppKey - readListWithAppKey
      }
      message
    }
      .compose(bindToLifecycle())
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnError { it.printStackTrace() }
      .subscribe({
        if (it.messageSubType == MessageType.SubType.MESSAGE_CHAT_BULLETIN) {
          setToolbarTitle(R.string.p_session_title_bulletin_read_state)
        } else {
          setToolbarTitle(R.string.p_session_title_read_state)
        }
        // Makes the TabLayout rebuild its tabs from getPageTitle so the counts update; the rebuilt
        // tab views lose their margins, so the margins are applied again below.
        findViewById<ViewPager>(R.id.pager).adapter?.notifyDataSetChanged()
        findViewById<TabLayout>(R.id.tab_layout).post {
          reduceMarginsInTabs(findViewById<TabLayout>(R.id.tab_layout), SizeUtils.dp2px(this, 50F))
        }
        // Adapters get the lists only after the titles are refreshed, so counts and rows come from
        // the same load.
        unreadAdapter.setData(mUnreadList)
        readAdapter.setData(mReadList)

      }, { })
  }

  // Clears the tabs' padding and gives each tab the given horizontal margin
  private fun reduceMarginsInTabs(tabLayout: TabLayout, marginOffset: Int) {
    // The TabLayout's first child holds one view per tab; if it isn't a ViewGroup, nothing is
    // changed.
    val tabStrip = tabLayout.getChildAt(0)
    if (tabStrip is ViewGroup) {
      val tabStripGroup = tabStrip
      val childCount: Int = tabStripGroup.childCount
      for (i in 0 until childCount) {
        val tabView: View = tabStripGroup.getChildAt(i)
        //leave space between tab views
        if (tabView.layoutParams is ViewGroup.MarginLayoutParams) {
          tabView.setPadding(0, 0, 0, 0)
          (tabView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = marginOffset
          (tabView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = marginOffset
        }
      }
      // Margins were changed on the existing layout params in place, so a new layout pass is
      // needed before they show.
      tabLayout.requestLayout()
    }
  }

  private fun toVCard(jid: String, appKey: String) {
    Intent(context, V5VCardActivity::class.java).apply {
      putExtra("uid", jid)
      putExtra("appkey", appKey)
      startActivity(this)
    }
  }
}

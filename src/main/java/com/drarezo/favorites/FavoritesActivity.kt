/*
 * Hosts a tabbed favorites list that runs in three modes chosen by intent extras: plain browsing,
 * picking an item to send into a chat, or a full-screen search. The companion starters build those
 * intents, and a search screen is a second instance of this activity started with the current
 * intent plus the search flag. In search mode, debounced text from the search field drives the
 * current page's FavoritesListFragment, and each non-empty keyword goes into a per-user history
 * list. That history is stored as JSON in user preferences and shown as chips.
 */
package com.drarezo.favorites

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarezo.util.KeyboardUtils
import com.drarezo.widget.McSearchView
import com.branoro.ConnectApplication
import com.branoro.activity.McBaseActivity
import com.branoro.bean.PreferencesBean
import com.branoro.connect.R
import app.common.bundle.BundleHelper
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.p_favorites_activity_category.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class FavoritesActivity : McBaseActivity(), Selectable {

    /**
     * Last keyword from the search field, passed to a page's fragment whenever that page is
     * selected so every tab filters by the same text.
     */
    private var mKeyword: String? = null
    /**
     * Newest-first search history holding at most MAX_HISTORY_COUNT entries, kept in memory and
     * mirrored to the "user_search_history" preference.
     */
    private var mHistory: MutableList<String>? = ArrayList()
    private lateinit var mAdapter: FavoritesPagerAdapter
    /**
     * Assigned only in getActionBarTitle, so onCreate's mode checks depend on that method having
     * run first.
     */
    var forChat: Boolean = false

    companion object {
        const val EXTRA_SEARCH = "search"
        const val EXTRA_FOR_CHAT = "useForChat"

        const val TRANSITION_SEARCH = "search"
        const val TRANSITION_TAB = "tab"
        const val TRANSITION_APPBAR = "appbar"

        const val MAX_HISTORY_COUNT = 20

        /**
         * Copies the caller's intent so its extras reach this activity, then retargets it here and
         * sets the chat-selection flag.
         */
        fun startForChat(context: Context, intent: Intent) {
            BundleHelper.openWithBundle("message_enter_messageMenu_favourites", null)
            val chatIntent = Intent(intent)
            chatIntent.setComponent(ComponentName(context, FavoritesActivity::class.java))
            chatIntent.putExtra(EXTRA_FOR_CHAT, true)
            context.startActivity(chatIntent)
        }

        fun start(context: Context) {
            val intent = Intent(context, FavoritesActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Starts a search instance from an existing one, keeping the original extras and chat
         * flag, so a search opened from chat-selection mode still selects for chat.
         */
        fun search(context: FavoritesActivity) {
            val intent = Intent(context.intent)
            intent.setComponent(ComponentName(context, FavoritesActivity::class.java))
            intent.putExtra(EXTRA_SEARCH, true)
            intent.putExtra(EXTRA_FOR_CHAT, context.intent.getBooleanExtra(EXTRA_FOR_CHAT, false))
            context.startActivity(intent)
            context.overridePendingTransition(com.branoro.wrap.R.anim.activity_zoom_enter, com.branoro.wrap.R.anim.activity_fade_out)
        }
    }

    override fun isSupportSwipeBack(): Boolean {
        return false
    }

    override fun getToolbarId(): Int {
        return com.branoro.wrap.R.id.toolbar
    }

    override fun getActionBarTitle(): Int {
        forChat = intent.getBooleanExtra(EXTRA_FOR_CHAT, false)
        return if (forChat) {
            R.string.p_favorites_select_title
        } else {
            R.string.p_favorites_title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_favorites_activity_category)
        ViewCompat.setTransitionName(searchView, TRANSITION_SEARCH)
        ViewCompat.setTransitionName(tab_layout, TRANSITION_TAB)
        ViewCompat.setTransitionName(appbar, TRANSITION_APPBAR)
        tab_layout.setupWithViewPager(viewpager)
        tab_layout.setTabTextColors(ContextCompat.getColor(this, com.branoro.wrap.R.color.M08), ContextCompat.getColor(this, com.branoro.wrap.R.color.A06))
        val isSearch = intent.getBooleanExtra(EXTRA_SEARCH, false)
        // Chat-selection mode without search shows only the first page, since the overridden
        // getCount always returns 1.
        mAdapter = if (forChat && !isSearch) {
            object : FavoritesPagerAdapter(this) {
                override fun getCount(): Int {
                    return 1
                }
            }
        } else {
            FavoritesPagerAdapter(this)
        }
        viewpager.adapter = mAdapter
        // Makes the pager keep every tab's page alive instead of only its neighbours.
        viewpager.offscreenPageLimit = tab_layout.tabCount
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Gives the newly shown page the current keyword, since debounced text changes only
            // reach the page that was current when they arrived.
            override fun onPageSelected(position: Int) {
                val fragment = mAdapter.getItem(position) as FavoritesListFragment
                fragment.search(mKeyword)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        if (isSearch) {
            getToolbar()?.visibility = View.GONE
            searchView.setInputEnable(true)
            searchView.showCancelButton(true)
            searchView.setOnCancelListener(object : McSearchView.OnCancelListener {
                override fun onCancel(view: View) {
                    onBackPressed()
                }
            })
            // Waits for 500 ms without a new CharSequence and drops delivery once the activity's
            // lifecycle ends. An empty string shows the history panel; other text is added to
            // history and searched on the current page.
            RxTextView.textChanges(searchView.editText)
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle<CharSequence>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mKeyword = it.toString()
                        if (it.isEmpty()) {
                            history_layout.visibility = View.VISIBLE
                            viewpager.visibility = View.INVISIBLE
                        } else {
                            history_layout.visibility = View.GONE
                            viewpager.visibility = View.VISIBLE
                            addHistory(mKeyword!!)
                            val fragment = mAdapter.getItem(viewpager.currentItem) as FavoritesListFragment
                            fragment.search(mKeyword)
                        }
                    })
            // Activate the search bar once the UI is idle
            Looper.myQueue().addIdleHandler {
                searchView.findViewById<View>(com.branoro.wrap.R.id.search_bar_label).performClick()
                false
            }
            getSearchHistory()
            // Sets the starting panel from the field's current text: an empty field shows history
            // and hides the pager.
            history_layout.visibility = if (searchView.editText.length() == 0) View.VISIBLE else View.GONE
            viewpager.visibility = if (searchView.editText.length() == 0) View.INVISIBLE else View.VISIBLE
            icon_description.setOnClickListener {
                clearHistory()
            }
        } else {
            searchView.setOnClickListener {
                search(this)
            }
        }
        tab_layout.visibility = if (forChat && !isSearch) View.GONE else View.VISIBLE
        // Turns off paging whenever the tab strip is hidden, so the user can't switch to a page
        // with no visible tab.
        viewpager.setLocked(tab_layout.visibility == View.GONE)
    }

    /**
     * Clears the field and hides the keyboard before closing, so nothing stays on screen during
     * the exit animation.
     */
    override fun onBackPressed() {
        searchView.editText.setText(null)
        KeyboardUtils.hideSoftInput(getActivity())
        super.onBackPressed()
    }

    /**
     * During item selection, hides the tabs and search bar and locks paging; all three come back
     * when selection ends.
     */
    override fun enableSelect(enable: Boolean) {
        tab_layout.visibility = if (enable) View.GONE else View.VISIBLE
        viewpager.setLocked(tab_layout.visibility == View.GONE)
        searchView.visibility = tab_layout.visibility
    }

    override fun finish() {
        super.finish()
        // A search instance closes with no exit animation, matching the zoom used to open it.
        if (intent.getBooleanExtra(EXTRA_SEARCH, false)) {
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Moves an existing keyword to the front instead of duplicating it, then trims the oldest
     * entry. Example: ["a","b","c"] plus "b" becomes ["b","a","c"]; a 21st entry removes index 20.
     */
    private fun addHistory(keyword: String) {
        mHistory?.remove(keyword)
        mHistory?.add(0, keyword)
        if ((mHistory?.size ?: 0) > MAX_HISTORY_COUNT) {
            mHistory?.removeAt(MAX_HISTORY_COUNT)
        }
        PreferencesBean.getInstance().getUserPreferences(appContext.lastUid).edit().putString("user_search_history", Gson().toJson(mHistory)).apply()
        refreshHistoryUI()
    }

    /**
     * Saves an empty string, which getSearchHistory treats as having no stored history.
     */
    private fun clearHistory() {
        mHistory = ArrayList()
        refreshHistoryUI()
        PreferencesBean.getInstance().getUserPreferences(appContext.lastUid).edit().putString("user_search_history", "").apply()
    }

    /**
     * Fills the chip list from mHistory, reusing existing TextViews by position and creating a new
     * chip only where none exists yet.
     */
    private fun fillFlexLayout() {
        if (mHistory == null || mHistory!!.isEmpty()) {
            history_list.removeAllViews()
            return
        }
        val size = mHistory!!.size
        for (i in 0 until size) {
            var child = history_list.getChildAt(i) as TextView?
            if (child == null) {
                child = TextView(ContextThemeWrapper(context, R.style.SearchChipStyle))
                val textView: TextView = child
                history_list.addView(textView)
            }
            child.text = mHistory!![i]
            // Tapping a chip puts its text in the field with the cursor at the end and moves it to
            // the front of the history.
            child.setOnClickListener { v ->
                val text = (v as TextView).text
                searchView.editText.setText(text)
                searchView.editText.setSelection(text.length)
                addHistory(text.toString())
            }
        }
    }

    /**
     * Reads stored history on the IO scheduler only when the in-memory list is null or empty, then
     * redraws the chips on the main thread. A blank preference leaves the list as it is.
     */
    private fun getSearchHistory() {
        Observable.just(mHistory)
                .doOnNext {
                    if (it == null || it.isEmpty()) {
                        val json = PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().lastUid).getString("user_search_history", null)
                        if (TextUtils.isEmpty(json)) {
                            return@doOnNext
                        }
                        mHistory = Gson().fromJson(json, object : TypeToken<MutableList<String>>() {}.type)
                    }
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ refreshHistoryUI() }, { it.printStackTrace() })
    }

    /**
     * Rebuilds the chips, then sets the label and history group visibility through a cloned
     * ConstraintSet. The label reads "no history" and the group is hidden when mHistory is null or
     * empty.
     */
    private fun refreshHistoryUI() {
        fillFlexLayout()
        val constraintSet = ConstraintSet()
        constraintSet.clone(history_layout)
        constraintSet.setVisibility(R.id.history_group, View.VISIBLE)
        if (mHistory != null) {
            if (mHistory!!.isNotEmpty()) {
                label.setText(R.string.p_search_history)
                constraintSet.setVisibility(R.id.history_group, View.VISIBLE)
            } else {
                label.setText(R.string.p_search_no_search_history)
                constraintSet.setVisibility(R.id.history_group, View.GONE)
            }
        } else {
            label.setText(R.string.p_search_no_search_history)
            constraintSet.setVisibility(R.id.history_group, View.GONE)
        }
        // Must come before applyTo so the change in group visibility animates instead of jumping.
        TransitionManager.beginDelayedTransition(history_layout)
        constraintSet.applyTo(history_layout)
    }
}

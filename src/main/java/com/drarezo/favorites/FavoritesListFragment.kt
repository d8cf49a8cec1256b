/*
 * Lists one category's favorites, filtered by an optional keyword, and reacts to taps. The list
 * loads when its view is created, again on every Favorites change signal and on each search, and
 * every successful load replaces the shown items. A tap opens the detail screen, or in chat mode
 * returns the favorite as the activity result and finishes.
 */
package com.drarezo.favorites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R
import com.drarezo.base.BaseFragment
import com.drarezo.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One tab of the favorites screen: the favorites of a category that have the searched keyword.
 * A tap opens the favorite (FavoritesDetailActivity); in chat mode (the activity's useForChat extra) a tap returns the favorite to the chat
 * (RESULT_OK, extras favoriteId, type, title, content).
 */
class FavoritesListFragment : BaseFragment() {
    /**
     * Backs the adapter and is returned as-is by getItems, so callers see each reload.
     */
    private val items = mutableListOf<Favorites.Item>()
    private var keyword: String? = null
    /**
     * Null until onCreateView, so a search before then only stores the keyword for the first load.
     */
    private var list: RecyclerView? = null

    val category: String get() = arguments?.getString(ARG_CATEGORY) ?: Favorites.CATEGORY_ALL

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(inflater.context).also {
                it.layoutManager = LinearLayoutManager(inflater.context)
                it.adapter = Adapter()
                list = it
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        load()
        // Changes can arrive from save or from EventBus on other threads, hence the switch to the
        // main thread before reloading.
        Favorites.getInstance().changes()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ load() }, { MLog.e(it) })
    }

    /** Shows the favorites with keyword (null or empty: all). */
    fun search(keyword: String?) {
        // An empty string becomes null, so both mean no filter.
        this.keyword = keyword?.takeIf { it.isNotEmpty() }
        if (list != null) load()
    }

    private fun load() {
        // Only page 1 of PAGE_SIZE (50) is requested, so at most 50 favorites are shown.
        Favorites.getInstance().list(category, keyword, 1, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ result ->
                    if (result.isSuccess) {
                        // Reached only on success, so a failed result keeps the previous items
                        // shown.
                        items.clear()
                        // Null data or a null list clears the view rather than failing.
                        items.addAll(result.data?.list ?: emptyList())
                        list?.adapter?.notifyDataSetChanged()
                    }
                }, { MLog.e(it) })
    }

    /** The favorites shown now. */
    fun getItems(): List<Favorites.Item> = items

    private fun pick(item: Favorites.Item) {
        // A tap after the fragment has left its activity is ignored.
        val activity = activity ?: return
        if (!activity.intent.getBooleanExtra(FavoritesActivity.EXTRA_FOR_CHAT, false)) {
            FavoritesDetailActivity.start(activity, item)
            return
        }
        activity.setResult(Activity.RESULT_OK, Intent()
                .putExtra("favoriteId", item.id).putExtra("type", item.type)
                .putExtra("title", item.title).putExtra("content", item.content))
        activity.finish()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.p_favorites_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // A favorite with no title shows its content.
            holder.itemView.findViewById<TextView>(R.id.p_favorites_item_title).text = item.title ?: item.content
            // listOfNotNull drops a null source, so the line is just the date; otherwise source
            // and date are joined by two spaces.
            holder.itemView.findViewById<TextView>(R.id.p_favorites_item_info).text =
                    listOfNotNull(item.source, DateFormat.format("yyyy-MM-dd", item.time)).joinToString("  ")
            holder.itemView.setOnClickListener { pick(item) }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        private const val ARG_CATEGORY = "category"
        private const val PAGE_SIZE = 50

        @JvmStatic
        fun newInstance(category: String): FavoritesListFragment =
                FavoritesListFragment().apply { arguments = Bundle().apply { putString(ARG_CATEGORY, category) } }
    }
}

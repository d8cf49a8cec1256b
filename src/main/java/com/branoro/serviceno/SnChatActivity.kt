/*
 * Loads a service number's pushes from ServicePushDao on an IO thread and hands them to
 * PushAdapter on the main thread. PushAdapter picks a row layout for each push and routes every
 * tap to open. open starts a background markRead and, independently, either posts a
 * ServiceOpenContentEvent or starts a web page. When markRead finishes, load runs again and
 * PushAdapter's whole list is replaced, so the shown read state follows the database.
 */
package com.branoro.serviceno

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.serviceno.adapter.helper.SNChatViewHolder
import com.branoro.serviceno.adapter.helper.SingleViewHolder
import com.branoro.serviceno.adapter.helper.ToDoViewHolder
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.serviceno.dao.ServicePushDao
import com.branoro.serviceno.event.ServiceOpenContentEvent
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo
import com.branoro.serviceno.widget.footer.NSFooterAdapter
import com.drarezo.log.MLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * A service number's session (from the service-number session list): its pushes, oldest first,
 * a push of a source (a to-do, "VMM" for meetings) as a to-do row, any other as a single
 * message with its cover. A tap on a push, or on one of its buttons, marks it read (here and on
 * the server) and opens it: its page (the extras' "url", else the service's article page), or a
 * meeting push's action through ServiceOpenContentEvent.
 */
class SnChatActivity : SnBaseActivity() {

    companion object {
        const val EXTRA_SID = "sid"
        const val EXTRA_NAME = "name"
        /**
         * A push whose sourceType is null or empty uses the single-message row; any non-empty
         * sourceType uses the to-do row.
         */
        private const val TYPE_SINGLE = 0
        private const val TYPE_TODO = 1

        /**
         * name may be null, and onCreate then shows an empty title; sid becomes the filter of
         * load's query.
         */
        @JvmStatic
        fun intent(context: Context, sid: String, name: String?): Intent =
                Intent(context, SnChatActivity::class.java).putExtra(EXTRA_SID, sid).putExtra(EXTRA_NAME, name)
    }

    private val adapter = PushAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sn_activity_chat)
        setToolbarTitle(intent.getStringExtra(EXTRA_NAME) ?: "")
        val list = findViewById<RecyclerView>(R.id.sn_list)
        // Rows fill from the bottom, so with the query's oldest-first order the newest push sits
        // lowest, as in a chat.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = NSFooterAdapter(R.layout.sn_view_footer, adapter)
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume, not once in onCreate, refreshes the list after the user comes
        // back from a page that open started.
        load()
    }

    private fun load() {
        val sid = intent.getStringExtra(EXTRA_SID)
        Observable.fromCallable {
            // Sorting on time ascending puts the oldest push first. On error the failure is only
            // logged and the adapter keeps its previous list.
            ServicePushDao(this).dao.queryBuilder().orderBy("time", true).where().eq("sid", sid).query()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ adapter.setPushes(it) }, { MLog.e(it) })
    }

    private fun open(view: View, push: ServicePushInfo?, message: ServiceMessageInfo) {
        // A tap on a row without a push neither marks anything read nor opens anything.
        if (push == null) {
            return
        }
        // Opening below does not wait for markRead; the list reloads only after markRead returns.
        Observable.fromCallable { ServiceBean.getInstance().markRead(this, push) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ load() }, { MLog.e(it) })
        // Any view other than btn_left, the row itself included, maps to 2.
        if (push.sourceType == "VMM") {
            // the meeting's buttons: the left one shows its information, the right one joins
            EventBus.getDefault().post(ServiceOpenContentEvent(message, if (view.id == R.id.btn_left) 1 else 2))
            // Meeting pushes never start a web page here; whatever subscribes to the event acts on
            // them.
            return
        }
        // Extras that are missing or not JSON give null, and a JSON object without "url" gives an
        // empty string; both fall back to snImgTextDetailUrl followed by the pushId.
        val url = runCatching { JSONObject(message.extras).optString("url") }.getOrNull()
        WebHelper.intent(this)
                .url(if (url.isNullOrEmpty()) snImgTextDetailUrl + push.pushId else url)
                .title(message.title)
                .from(From.WEB)
                .start()
    }

    private inner class PushAdapter : RecyclerView.Adapter<SNChatViewHolder>() {
        /**
         * setPushes only ever replaces this list; it is never changed in place.
         */
        private var pushes: List<ServicePushInfo> = emptyList()

        fun setPushes(pushes: List<ServicePushInfo>) {
            this.pushes = pushes
            // The whole list is swapped at once, so every row is redrawn without any item diff.
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int =
                if (pushes[position].sourceType.isNullOrEmpty()) TYPE_SINGLE else TYPE_TODO

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SNChatViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Any view type other than TYPE_TODO gets the single-message holder.
            return if (viewType == TYPE_TODO) ToDoViewHolder(inflater.inflate(R.layout.sn_item_todo, parent, false))
            else SingleViewHolder(inflater.inflate(R.layout.sn_item_single, parent, false))
        }

        override fun onBindViewHolder(holder: SNChatViewHolder, position: Int) {
            // Holders are recycled, so the listener is set again on every bind and always calls
            // open with the push currently bound.
            holder.setItemClickListener { view, push, message -> open(view, push, message) }
            holder.bind(pushes[position], null, false)
        }

        override fun getItemCount(): Int = pushes.size
    }
}

package com.drarezo.session.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R
import com.branoro.map.sdk.model.ModuleInfo

/**
 * The mini-app entrances of the session list header (mail, schedule, to-do), each with its name
 * and task count. An entrance's view has the id of its kind (layout_email, layout_schedule,
 * layout_backlog) and its module as tag, so the header's click handling can tell them apart.
 */
class HomeEntranceAdapter : RecyclerView.Adapter<HomeEntranceAdapter.ViewHolder>() {
    var onItemClickListener: ItemClickListener? = null

    var list: MutableList<ModuleInfo>? = null
        private set

    fun setData(data: MutableList<ModuleInfo>) {
        list = data
        notifyDataSetChanged()
    }

    /** Shows a module's new task count. */
    fun refreshModuleCount(info: ModuleInfo) {
        val index = list?.indexOfFirst { it.identifier == info.identifier } ?: -1
        if (index >= 0) {
            list!![index].taskCount = info.taskCount
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.p_session_item_home_entrance, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list!![position]
        holder.itemView.id = when (info.identifier) {
            "com.branoro.mission.mail" -> R.id.layout_email
            "com.drarezo.staff.schedule" -> R.id.layout_schedule
            else -> R.id.layout_backlog
        }
        holder.itemView.tag = info
        holder.name.text = info.name
        holder.count.visibility = if (info.taskCount > 0) View.VISIBLE else View.GONE
        holder.count.text = if (info.taskCount > 99) "99+" else info.taskCount.toString()
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, info, holder.bindingAdapterPosition) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.home_entrance_name)
        val count: TextView = itemView.findViewById(R.id.home_entrance_count)
    }

    interface ItemClickListener {
        fun onItemClick(itemView: View, info: ModuleInfo, position: Int)
    }
}

package com.drarezo.session.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R
import app.core.im.util.JidHelper

/**
 * The members of a message's read (or unread) list. Each item is "<uid><separator><appKey>"; a
 * tap hands the row and the item split into [uid, appKey] to the click listener.
 */
class MessageReadAdapterV5 : RecyclerView.Adapter<MessageReadAdapterV5.ViewHolder>() {
    private val list = mutableListOf<String>()
    private var onItemClick: ((Int, List<String>) -> Unit)? = null

    fun setData(data: List<String>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnItemClick(onItemClick: (Int, List<String>) -> Unit) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.p_session_recycler_item_read_state, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position].split(JidHelper.separator())
        holder.name.text = item[0]
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition, item) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.read_state_name)
    }
}

/*
 * A RecyclerView adapter over a list of assistant settings. setData replaces the list and redraws
 * every row. Each bind fills the name, the description and the state mark from the item. It also
 * hooks the row's tap to the listener.
 */
package com.drarezo.contacts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.databinding.PPersonAssistantSettingItemBinding
import com.drarezo.mrm.api.model.PersonAssistantSettingInfo

/**
 * The person assistants the user may set: name and description, and the state mark of those
 * turned on (status 1); a tap hands the assistant to the OnActionClickListener.
 */
class PersonAssistantSettingAdapter : RecyclerView.Adapter<PersonAssistantSettingAdapter.ViewHolder>() {

    private var items: List<PersonAssistantSettingInfo> = emptyList()
    private var onActionClickListener: OnActionClickListener? = null

    fun setData(data: List<PersonAssistantSettingInfo>?) {
        // A null list becomes empty, so getItemCount never reads null.
        items = data ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnActionClickListener(listener: OnActionClickListener) {
        onActionClickListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(PPersonAssistantSettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.personAssistantTitle.text = item.name
        holder.binding.personAssistantContentText.text = item.description
        // Only status 1 shows the mark; any other value hides it, and it is reset on each bind
        // because views are reused.
        holder.binding.personAssistantState.visibility = if (item.status == 1) View.VISIBLE else View.GONE
        // The listener field is read at tap time, so one set after binding still gets the tap.
        // With none set the tap does nothing.
        holder.binding.assistantItem.setOnClickListener { onActionClickListener?.onViewClick(item) }
    }

    class ViewHolder(val binding: PPersonAssistantSettingItemBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnActionClickListener {
        fun onViewClick(item: PersonAssistantSettingInfo)
    }
}

/*
 * Binds DepartmentGroup rows to a name and one action button. The button's label and the callback
 * it fires both come from whether the row's groupId is empty, so the label always matches the
 * action taken. Callers react through OnActionClickListener.
 */
package com.drarezo.session.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.im.model.DepartmentGroup
import com.branoro.connect.R

/**
 * The user's departments, each with its group: "open" for a department that has one, "create" for
 * one that has none yet.
 */
class DepartGroupAdapter : RecyclerView.Adapter<DepartGroupAdapter.ViewHolder>() {
    private val list = mutableListOf<DepartmentGroup>()
    /**
     * Null by default, and then taps do nothing.
     */
    var onActionClickListener: OnActionClickListener? = null

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setData(data: List<DepartmentGroup>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.p_session_recycler_item_depart_group, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.deptName
        // Null and empty group ids both count as no group.
        val hasGroup = !TextUtils.isEmpty(item.groupId)
        holder.action.setText(if (hasGroup) R.string.p_session_depart_group_open else R.string.p_session_depart_group_create)
        // A fresh click listener on each bind ties the recycled holder to its current item; the
        // callback is looked up at click time, so a listener set later still gets taps.
        holder.action.setOnClickListener { v ->
            if (hasGroup) {
                onActionClickListener?.onViewClick(v, holder, item)
            } else {
                onActionClickListener?.onCreateClick(v, holder, item)
            }
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.depart_group_name)
        val action: Button = itemView.findViewById(R.id.depart_group_action)
    }

    interface OnActionClickListener {
        /** The department has its group: open it. */
        fun onViewClick(v: View, holder: ViewHolder, item: DepartmentGroup)

        /** The department has no group yet: create it. */
        fun onCreateClick(v: View, holder: ViewHolder, item: DepartmentGroup)
    }
}

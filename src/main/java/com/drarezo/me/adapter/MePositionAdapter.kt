/*
 * RecyclerView adapter that shows one row per OrganizationUser. Each row's text joins the
 * department path and the position name. Rows whose text fits on one line are aligned right, and
 * wrapped rows are aligned left.
 */
package com.drarezo.me.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import me.codeboy.android.aligntextview.AlignTextView

class MePositionAdapter(var data: List<OrganizationUser>) : RecyclerView.Adapter<MePositionAdapter.ViewHolder>() {

    /**
     * The adapter never notifies itself, so a caller that replaces data must notify the adapter.
     */
    override fun getItemCount() = data.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val organizationUser = data[position]
        holder.itemView.findViewById<AlignTextView>(R.id.my_info_position).apply {
            // For example, department path "A/B" and position "C" give "A/B_C".
            text = "${organizationUser.departmentPathName}_${organizationUser.positionname}"
        }
        // Zero or one line counts as short and is right-aligned. Two or more lines switch to left
        // alignment.
        if (holder.itemView.findViewById<AlignTextView>(R.id.my_info_position).lineCount <= 1) {
            holder.itemView.findViewById<AlignTextView>(R.id.my_info_position).setAlign(AlignTextView.Align.ALIGN_RIGHT)

        } else {
            holder.itemView.findViewById<AlignTextView>(R.id.my_info_position).setAlign(AlignTextView.Align.ALIGN_LEFT)

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_me_position, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

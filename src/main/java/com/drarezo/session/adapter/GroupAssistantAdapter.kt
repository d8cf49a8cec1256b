/*
 * Shows a group's assistants in a RecyclerView, optionally followed by one extra "add" cell when
 * the constructor flag is true. setData must run before the list is laid out, since item count,
 * view type and binding all read the stored list through a non-null assertion. Both cell kinds
 * inflate the same layout, and onBindViewHolder switches between the assistant content and the add
 * label by view type. The view type depends only on whether the position lies past the end of the
 * list. Clicks go to the optional OnActionClickListener, which receives the holder and, for
 * assistant cells, the bound GroupAssistantInfo.
 */
package com.drarezo.session.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarezo.mrm.api.model.GroupAssistantInfo
import com.branoro.connect.R
import com.branoro.glide.GlideUtil

class GroupAssistantAdapter(private var addAssistant: Boolean) : RecyclerView.Adapter<GroupAssistantAdapter.ViewHolder>() {

    private var assistantInfoList: List<GroupAssistantInfo>? = null
    private var mOnActionClickListener: OnActionClickListener? = null

    /**
     * Runs after layout because the TextView's height is 0 before then, and the listener removes
     * itself so it fires once per bind. Integer division truncates: a height of 130 px with
     * lineHeight 40 gives maxLines 3, so a partly visible line is cut off.
     */
    private fun setTextViewLines(tv: TextView) {
        val vto = tv.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tv.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Fit the number of lines to the laid-out height
                if (tv.lineHeight > 0) {
                    tv.maxLines = tv.height / tv.lineHeight
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // With the add cell enabled the count is one more than the list: 3 assistants give 4
        // cells, the last being the add cell.
        return if (addAssistant) {
            assistantInfoList!!.size + 1
        } else {
            assistantInfoList!!.size
        }
    }

    /**
     * Any position at or past the list size is the add cell. With 3 assistants, positions 0 to 2
     * map to TYPE_ITEM and position 3 maps to TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int {
        val count = assistantInfoList!!.size
        return if (count <= position) {
            TYPE_ADD
        } else {
            TYPE_ITEM
        }
    }

    fun setData(assistantInfoList: List<GroupAssistantInfo>) {
        this.assistantInfoList = assistantInfoList
        notifyDataSetChanged()
    }

    fun setOnActionClickListener(listener:OnActionClickListener) {
        this.mOnActionClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_ITEM) {
            val assistantInfo = assistantInfoList!![position]
            GlideUtil.loadRobotImgUrl(holder.assistantImg, assistantInfo.icon, true)
            // Both branches set both visibilities, so a bound cell never depends on the layout's
            // default state.
            holder.assistantContent.visibility = View.VISIBLE
            holder.addAssistantTv.visibility = View.GONE

            holder.assistantTitle.text = assistantInfo.name
            holder.assistantContentTv.text = assistantInfo.description
            setTextViewLines(holder.assistantContentTv)

            // Only a groupStatus of exactly 1 shows the state label; any other value hides it.
            if (assistantInfo.groupStatus == 1) {
                holder.assistantState.visibility = View.VISIBLE
            } else {
                holder.assistantState.visibility = View.GONE
            }

            holder.assistantItem.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mOnActionClickListener?.onViewClick(holder.assistantItem, holder, assistantInfo)
                }
            })

        } else {
            holder.addAssistantTv.visibility = View.VISIBLE
            holder.assistantContent.visibility = View.GONE
            // The add cell reports assistantImg as the clicked view, while assistant cells report
            // the whole item row.
            holder.assistantItem.setOnClickListener {
                mOnActionClickListener?.onAddClick(holder.assistantImg, holder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_group_assistant_item,
                parent, false))
    }

    /**
     * Looks up every child view once at creation, so binding does no further view lookups.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val assistantImg: ImageView
        val assistantTitle: TextView
        val assistantContent: RelativeLayout
        val assistantContentTv: TextView
        val assistantItem: LinearLayout
        val assistantState: TextView
        val addAssistantTv: TextView


        init {
            assistantImg = itemView.findViewById(com.aima.connect.ame.R.id.assistant_img)
            assistantTitle = itemView.findViewById(R.id.assistant_title)
            assistantContent = itemView.findViewById(R.id.assistant_content)
            assistantContentTv = itemView.findViewById(com.aima.connect.ame.R.id.assistant_content_tv)
            assistantItem = itemView.findViewById(R.id.assistant_item)
            assistantState = itemView.findViewById(R.id.assistant_state)
            addAssistantTv = itemView.findViewById(R.id.add_assistant_tv)
        }
    }



    /**
     * Callbacks for the two cell kinds; only onViewClick also receives the bound
     * GroupAssistantInfo.
     */
    interface OnActionClickListener{
        fun onAddClick(view: View, holder: ViewHolder)
        fun onViewClick(view: View, holder: ViewHolder, item: GroupAssistantInfo)
    }

    /**
     * View type values returned by getItemViewType and checked in onBindViewHolder.
     */
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_ADD = 1
    }
}

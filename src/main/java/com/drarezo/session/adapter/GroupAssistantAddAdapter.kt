/*
 * Lists GroupAssistantManager entries, placing those whose isAuth is false ahead of those whose
 * isAuth is true. setData splits the incoming list by isAuth, stores it and notifies the
 * RecyclerView. onBindViewHolder then fills each row from the stored list, showing an arrow for
 * entries that are not authorised and a state label for authorised ones. Row clicks go to the
 * optional OnActionClickListener together with the bound entry.
 */
package com.drarezo.session.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarezo.mrm.api.model.GroupAssistantManager
import com.branoro.connect.R
import com.branoro.glide.GlideUtil

class GroupAssistantAddAdapter : RecyclerView.Adapter<GroupAssistantAddAdapter.ViewHolder>() {

    /**
     * Starts empty, so the count and binding never see null; only setData fills it.
     */
    private var assistantInfoList: MutableList<GroupAssistantManager> = mutableListOf()
    private var mOnActionClickListener: OnActionClickListener? = null

    /**
     * Caps the description's lines to what fits its laid-out height once layout completes: 100 px
     * high with 30 px lines gives 3. The listener removes itself after its first call.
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
        return assistantInfoList.size
    }

    /**
     * Splits the input in two while keeping order: input [A auth, B, C auth, D] is stored as [B,
     * D, A, C], each group keeping its input order. New entries are appended after whatever the
     * list already holds, so a second call keeps the earlier entries ahead of the new ones.
     */
    fun setData(assistantInfoList: List<GroupAssistantManager>) {
        val assistants1 = ArrayList<GroupAssistantManager>()
        val assistants2 = ArrayList<GroupAssistantManager>()
        for (assistant in assistantInfoList) {
            if (assistant.isAuth){
                assistants1.add(assistant)
            }else{
                assistants2.add(assistant)
            }
        }
        this.assistantInfoList.addAll(assistants2)
        this.assistantInfoList.addAll(assistants1)
        notifyDataSetChanged()
    }

    fun setOnActionClickListener(listener: GroupAssistantAddAdapter.OnActionClickListener) {
        this.mOnActionClickListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val assistantInfo = assistantInfoList[position]
        GlideUtil.loadRobotImgUrl(holder.assistantImg, assistantInfo.icon, true)

        holder.assistantTitle.text = assistantInfo.name
        holder.assistantContentTv.text = assistantInfo.description
        setTextViewLines(holder.assistantContentTv)

        // A new listener is set on every bind, so a click reports the entry currently bound to
        // this holder rather than one from an earlier use of the holder.
        holder.assistantItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mOnActionClickListener?.onViewClick(holder.assistantItem, holder, assistantInfo)
            }
        })
        // The arrow and the state label never show together: authorised entries show only the
        // state label, others only the arrow.
        if (assistantInfo.isAuth) {
            holder.addArrowImg.visibility = View.GONE
            holder.assistantState.visibility = View.VISIBLE
        } else {
            holder.addArrowImg.visibility = View.VISIBLE
            holder.assistantState.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupAssistantAddAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_group_assistant_add_item,
                parent, false))
    }

    /**
     * Resolves child views once at inflation, taking ids from two R classes.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val assistantImg: ImageView
        val assistantContentTv: TextView
        val assistantTitle: TextView
        val assistantItem: LinearLayout
        val assistantState: TextView
        val addArrowImg: ImageView

        init {
            assistantImg = itemView.findViewById(com.aima.connect.ame.R.id.assistant_img)
            assistantTitle = itemView.findViewById(R.id.assistant_title)
            assistantContentTv = itemView.findViewById(com.aima.connect.ame.R.id.assistant_content_tv)
            assistantItem = itemView.findViewById(R.id.assistant_item)
            assistantState = itemView.findViewById(R.id.assistant_state)
            addArrowImg = itemView.findViewById(R.id.add_arrow_img)
        }
    }

    /**
     * Single callback for row taps, carrying the tapped row view, its holder and the bound entry.
     */
    interface OnActionClickListener {
        fun onViewClick(view: View, holder: ViewHolder, item: GroupAssistantManager)
    }

}

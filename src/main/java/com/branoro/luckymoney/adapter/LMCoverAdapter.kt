/*
 * Binds each cover to an item row, showing its name and loading its picture by URL, while
 * BaseListAdapter keeps the list and reports taps.
 */
package com.branoro.luckymoney.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.branoro.luckymoney.R
import com.branoro.luckymoney.base.BaseListAdapter
import com.branoro.luckymoney.model.LMCoverInfo

/**
 * The covers of the cover screen: picture and name.
 */
class LMCoverAdapter : BaseListAdapter<LMCoverInfo, LMCoverAdapter.LMCoverHolder>() {

    class LMCoverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.lm_cover_iv)
        val name: TextView = itemView.findViewById(R.id.lm_cover_name_tv)
    }

    override fun onCreateItemHolder(parent: ViewGroup): LMCoverHolder =
            LMCoverHolder(LayoutInflater.from(parent.context).inflate(R.layout.lm_item_cover, parent, false))

    override fun onBindItem(holder: LMCoverHolder, m: LMCoverInfo) {
        holder.name.text = m.name
        // The load is tied to the row view. The red colour shows until the picture arrives, and
        // loading into a recycled row's image replaces that row's earlier request.
        Glide.with(holder.itemView).load(m.url).placeholder(R.color.lm_redee).into(holder.image)
    }
}

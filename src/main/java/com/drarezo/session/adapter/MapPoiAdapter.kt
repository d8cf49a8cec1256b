/*
 * Single-choice list of map points, where each row shows a title, a snippet with an optional
 * distance and a check box that mirrors choosePosition. Tapping a row or its box records the new
 * choice, tells the PoiClickListener and rebinds every row so only one box stays checked. setData
 * swaps in a new list and resets the choice to the first entry.
 */
package com.drarezo.session.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarezo.session.model.MapPoiItem
import com.branoro.connect.R
import kotlinx.android.synthetic.main.item_map_point.view.*

class MapPoiAdapter(var context: Context, var poiList: List<MapPoiItem>, var listener: PoiClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Index of the checked row, changed only inside the adapter; it starts at 0, so the first
    // point is preselected.
    var choosePosition = 0
        private set
    override fun getItemCount(): Int = poiList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.txtPointName.text = poiList[position].title
        val stringBuilder = StringBuilder().append(poiList[position].snippet)
        // Distance is appended only when positive: snippet "Park Rd" with distance 120 gives "Park
        // Rd | 120m", while 0 leaves the snippet alone.
        if (poiList[position].distance > 0) {
            stringBuilder.append(" | ").append(poiList[position].distance).append("m")
        }
        holder.itemView.txtPointDetail.text = stringBuilder.toString()
        holder.itemView.cbPointChoose.isChecked = position == choosePosition
        holder.itemView.cbPointChoose.isClickable=false
        // A full rebind is needed because the previously checked row must also be redrawn
        // unchecked.
        holder.itemView.setOnClickListener {
            choosePosition = holder.adapterPosition
            listener.onPoiClick(poiList[position])
            notifyDataSetChanged()
        }
        holder.itemView.cbPointChoose.setOnClickListener {
            choosePosition = holder.adapterPosition
            listener.onPoiClick(poiList[position])
            notifyDataSetChanged()

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = PoiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_map_point, parent, false))

    // Resetting to 0 means a new list always opens with its first point checked.
    fun setData(list: List<MapPoiItem>) {
        choosePosition = 0
        poiList = list
        notifyDataSetChanged()
    }

    inner class PoiViewHolder(containerView: View): RecyclerView.ViewHolder(containerView)

    interface PoiClickListener {
        fun onPoiClick(poi: MapPoiItem)
    }


}

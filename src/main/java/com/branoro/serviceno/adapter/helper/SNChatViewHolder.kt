package com.branoro.serviceno.adapter.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo

/**
 * A row of a service number's chat: shows one push; a tap on it (or on one of its buttons) goes
 * to the item click listener with the tapped view, the push and its message.
 */
abstract class SNChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var itemClickListener: ((View, ServicePushInfo?, ServiceMessageInfo) -> Unit)? = null

    fun getItemClickListener(): ((View, ServicePushInfo?, ServiceMessageInfo) -> Unit)? = itemClickListener

    fun setItemClickListener(listener: ((View, ServicePushInfo?, ServiceMessageInfo) -> Unit)?) {
        itemClickListener = listener
    }

    /** Shows the push; flag true shows it as read whatever its state. */
    open fun bind(pushInfo: ServicePushInfo?, serviceInfo: ServiceInfo?, flag: Boolean) {
    }
}

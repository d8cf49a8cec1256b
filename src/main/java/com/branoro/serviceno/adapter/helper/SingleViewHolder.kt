/*
 * Binds a single service-number push to a row with a title, a summary and an optional cover image.
 * It takes the first message of the push's message list for the device locale and fills the views
 * from it. Each view whose text or image URL is empty is hidden, and row taps go to the inherited
 * item click listener. When there is no message, the row falls back to an error title with the
 * summary and cover hidden.
 */
package com.branoro.serviceno.adapter.helper

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drarezo.util.LocaleHelper
import com.drarezo.util.StringUtils
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo
import com.branoro.serviceno.widget.SNCoverView

class SingleViewHolder(itemView: View) : SNChatViewHolder(itemView) {
    override fun bind(pushInfo: ServicePushInfo?, serviceInfo: ServiceInfo?, flag: Boolean) {
        super.bind(pushInfo, serviceInfo, flag)
        // Only the first message for the current locale is shown; a null push, a null list or an
        // empty list all leave message null and lead to the fallback below.
        val message: ServiceMessageInfo? = pushInfo?.getCurrentMsgList(
                LocaleHelper.getLocale(itemView.context)
        )?.firstOrNull()
        message?.apply {
            itemView.findViewById<TextView>(R.id.title)?.text = title
            if (!TextUtils.isEmpty(title)) {//title可以不传
                itemView.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.title)?.visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.summary)?.text = summary
            itemView.findViewById<TextView>(R.id.summary)
                    ?.setLinkTextColor(
                            Color.parseColor("#3DA5FE")
                    )             //设置条目中连接的颜色
            if (!TextUtils.isEmpty(summary)) {
                itemView.findViewById<TextView>(R.id.summary)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.summary)?.visibility = View.GONE
            }

            // Called only after both texts are assigned, so it works on the final content of each
            // view.
            StringUtils.setTextViewSpannableEllipsizeEnd(itemView.findViewById(R.id.title))
            StringUtils.setTextViewSpannableEllipsizeEnd(itemView.findViewById(R.id.summary))

            itemView.findViewById<SNCoverView>(R.id.cover)?.apply {
                if (TextUtils.isEmpty(imgurlB)) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    // The cover is loaded through CoverLoadListener, which sets the drawable
                    // itself; the placeholder shows until that happens.
                    Glide.with(context)
                            .load(imgurlB)
                            .apply(RequestOptions().placeholder(R.drawable.sn_placeholder))
                            .addListener(CoverLoadListener(this@apply))
                            .into(this)

                }
            }
            itemView.setOnClickListener {
                // message cannot be null here because this runs inside message?.apply, so the !!
                // never fails.
                getItemClickListener()?.invoke(it, pushInfo, message!!)
            }
        }
        if (message == null) {
            itemView.findViewById<TextView>(R.id.title)?.setText(R.string.sn_chat_error_fotmat)
            itemView.findViewById<TextView>(R.id.summary)?.visibility = View.GONE
            itemView.findViewById<SNCoverView>(R.id.cover)?.visibility = View.GONE
        }
    }
}

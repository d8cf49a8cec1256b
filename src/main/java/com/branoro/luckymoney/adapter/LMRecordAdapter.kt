/*
 * Binds records to rows in one of two styles, chosen once at construction. Sent records show the
 * greeting and the grabbed count out of the quantity, while received ones show the grabber, marked
 * when best.
 */
package com.branoro.luckymoney.adapter

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.branoro.luckymoney.R
import com.branoro.luckymoney.base.BaseListAdapter
import com.branoro.luckymoney.model.LMRecord

/**
 * Lines of a red-packet list: who (or the greeting of a sent one), when, and how much.
 */
class LMRecordAdapter(private val sent: Boolean) : BaseListAdapter<LMRecord, LMRecordAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.lm_record_name_tv)
        val time: TextView = itemView.findViewById(R.id.lm_record_time_tv)
        val amount: TextView = itemView.findViewById(R.id.lm_record_amount_tv)
    }

    override fun onCreateItemHolder(parent: ViewGroup): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.lm_item_record, parent, false))

    override fun onBindItem(holder: Holder, m: LMRecord) {
        val context = holder.itemView.context
        // The sent style wins over best. When neither name nor jid is set, the best format gets an
        // empty name and a plain row shows empty text.
        holder.name.text = if (sent) {
            context.getString(R.string.lm_record_sent_format, m.greeting ?: "", m.grabbed, m.quantity)
        } else if (m.isBest) {
            context.getString(R.string.lm_record_best_format, m.name ?: m.jid ?: "")
        } else {
            m.name ?: m.jid
        }
        // Uses minute precision, a 24-hour clock and a fixed pattern whatever the locale.
        holder.time.text = DateFormat.format("yyyy-MM-dd HH:mm", m.time)
        holder.amount.text = context.getString(R.string.lm_amount_format, m.amount)
    }
}

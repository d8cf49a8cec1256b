/*
 * Drives a records page. onViewCreated sets up the list and asks the subclass for the summary and
 * for page 1. The results come back through onLoadDataFinish, onLoadDataFailed and
 * loadDataSuccess. The loading flag, next page and total shared by these calls let a scroll at the
 * list's end request one page at a time until the items reach the server's total.
 */
package com.branoro.luckymoney.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branoro.luckymoney.R
import com.branoro.luckymoney.adapter.LMRecordAdapter
import com.branoro.luckymoney.model.LMData
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo
import com.drarezo.base.BaseFragment

import java.util.Calendar

/**
 * A page of the records screen: this year's summary above the year's red packets, loaded page by
 * page (a scroll to the end loads the next).
 */
abstract class LMRecordsFragment : BaseFragment() {
    /**
     * The year is fixed when the fragment is created, so a page left open across New Year keeps
     * the old year.
     */
    protected val year: String = Calendar.getInstance().get(Calendar.YEAR).toString()
    private lateinit var adapter: LMRecordAdapter
    private var summary: TextView? = null
    private var nextPage = 1
    private var loading = false
    /**
     * The total is unknown until the first page answers, so paging cannot stop early.
     */
    private var total = Int.MAX_VALUE

    abstract val sent: Boolean

    abstract fun loadPage(pageIndex: Int, isRefresh: Boolean)

    abstract fun loadSummary()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.lm_fragment_records, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        summary = view.findViewById(R.id.lm_records_summary_tv)
        adapter = LMRecordAdapter(sent)
        val list = view.findViewById<RecyclerView>(R.id.lm_records_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example with pages of 20 and a total of 45: at 20 and 40 items, pages 2 and 3
                // are requested; 45 is not below 45, so paging stops.
                if (!recyclerView.canScrollVertically(1) && !loading && adapter.itemSize < total) {
                    load(nextPage, false)
                }
            }
        })
        loadSummary()
        load(1, true)
    }

    private fun load(pageIndex: Int, isRefresh: Boolean) {
        loading = true
        loadPage(pageIndex, isRefresh)
    }

    fun onLoadDataFinish(data: LMData?, pageIndex: Int, isRefresh: Boolean) {
        loading = false
        // A null answer sets the total to 0, which stops further paging.
        total = data?.total ?: 0
        nextPage = pageIndex + 1
        adapter.setItems(data?.list, !isRefresh)
    }

    fun onLoadDataFailed(pageIndex: Int, isRefresh: Boolean) {
        // Only the flag is cleared, so the next scroll to the end retries the same page.
        loading = false
    }

    fun loadDataSuccess(data: LMGetStatisticalByReceivedIdInfo.Data?) {
        if (data == null) return
        summary?.text = if (sent) {
            getString(R.string.lm_sent_summary_format, year, data.count, data.amount)
        } else {
            // Only the received summary adds the best count.
            getString(R.string.lm_received_summary_format, year, data.count, data.amount, data.bestCount)
        }
    }
}

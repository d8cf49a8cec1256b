/*
 * Shows one red packet. The presenter delivers its details to loadDataSuccess and its first page
 * of grabbed shares to onLoadDataFinish, which fill the header texts and the list. When started
 * with the grab extra, a grab request goes out first on an IO thread, and the detail load starts
 * only after that request answers or fails. This way the shown amounts already include the grab. A
 * refused grab leaves the server's message in the own-amount text.
 */
package com.branoro.luckymoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branoro.luckymoney.R
import com.branoro.luckymoney.adapter.LMRecordAdapter
import com.branoro.luckymoney.bean.LMBean
import com.branoro.luckymoney.model.LMRedEnvelopeInfo
import com.branoro.luckymoney.model.RedEnvelopeDtlsList
import com.branoro.luckymoney.presenter.LMDetailPresenter
import com.branoro.luckymoney.rest.request.GrabRedEnvelopeRequest
import com.drarezo.log.MLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One red packet: who sent it with which greeting, the user's own share and the shares grabbed.
 * Opened with grab, it first takes the user's share (if one is left for them), then shows it.
 * Its records link opens the user's received and sent red packets.
 */
class LMDetailActivity : BaseRpActivity(), LMDetailPresenter.Callback {
    private lateinit var presenter: LMDetailPresenter
    /**
     * false gives received-style rows, which show the grabber's name or jid and a best mark rather
     * than greetings.
     */
    private val adapter = LMRecordAdapter(false)

    companion object {
        const val EXTRA_RID = "rid"
        const val EXTRA_GRAB = "grab"

        @JvmStatic
        fun createIntent(context: Context, rid: Int, grab: Boolean): Intent =
                Intent(context, LMDetailActivity::class.java).putExtra(EXTRA_RID, rid).putExtra(EXTRA_GRAB, grab)
    }

    override fun getStatusBarColor(): Int = ContextCompat.getColor(this, R.color.lm_redee)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lm_activity_detail)
        val list = findViewById<RecyclerView>(R.id.lm_detail_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<TextView>(R.id.lm_detail_records_tv).setOnClickListener { startActivity(LMRecordsActivity.createIntent(this)) }
        // A missing extra gives 0, which still goes to the presenter and into the grab request.
        val rid = intent.getIntExtra(EXTRA_RID, 0)
        presenter = LMDetailPresenter(rid, this, this, this)
        if (intent.getBooleanExtra(EXTRA_GRAB, false)) {
            val request = GrabRedEnvelopeRequest()
            request.rid = rid.toString()
            request.jid = getLastUid()
            // The request bean becomes sorted string parameters on the IO thread, and concatMap
            // then sends them. bindToLifecycle drops the answer once the screen ends, and results
            // arrive on the main thread so they can touch views.
            Observable.fromCallable { LMBean.getInstance(this).createTreeMap(request) }
                    .subscribeOn(Schedulers.io())
                    .concatMap { LMBean.getInstance(this).getRestClient().grabRedEnvelope(it) }
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On a refused grab the server's message takes the own-amount line; either
                        // way the details load afterwards.
                        if (!it.isSuccess) {
                            findViewById<TextView>(R.id.lm_detail_my_amount_tv).text = it.msg
                        }
                        presenter.loadData(1, true)
                    }, {
                        // A transport error is only logged, and the details still load so the
                        // screen is not left empty.
                        MLog.e(it)
                        presenter.loadData(1, true)
                    })
        } else {
            presenter.loadData(1, true)
        }
    }

    override fun loadDataSuccess(LMRedEnvelopeInfo: LMRedEnvelopeInfo?) {
        // Null info or null data leaves every view as it was.
        val data = LMRedEnvelopeInfo?.data ?: return
        findViewById<TextView>(R.id.lm_detail_sender_tv).text = getString(R.string.lm_detail_sender_format, data.senderName ?: data.senderJid)
        findViewById<TextView>(R.id.lm_detail_greeting_tv).text = data.greeting
        // An empty amount keeps whatever the line already holds, such as a grab refusal message.
        if (!data.myAmount.isNullOrEmpty()) {
            findViewById<TextView>(R.id.lm_detail_my_amount_tv).text = getString(R.string.lm_amount_format, data.myAmount)
        }
        findViewById<TextView>(R.id.lm_detail_summary_tv).text =
                getString(R.string.lm_detail_summary_format, data.grabbedCount, data.quantity, data.grabbedAmount, data.amount)
    }

    override fun onLoadDataFinish(data: RedEnvelopeDtlsList?, pageIndex: Int, isRefresh: Boolean) {
        // A refresh replaces the list and later pages append. A null list empties the list on
        // refresh and adds nothing otherwise.
        adapter.setItems(data?.list, !isRefresh)
    }

    override fun onLoadDataFailed(pageIndex: Int, isRefresh: Boolean) {
        MLog.e("red packet detail: page $pageIndex not loaded")
    }
}

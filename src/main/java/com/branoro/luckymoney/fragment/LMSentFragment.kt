/*
 * Supplies the sent-red-packet list. LMRecordsFragment asks for pages and the yearly summary, and
 * both go to one presenter. That presenter is made on first use, after the fragment is attached,
 * with the year the fragment had then.
 */
package com.branoro.luckymoney.fragment

import com.branoro.luckymoney.presenter.LMSenterPresenter

/**
 * The red packets the user sent this year.
 */
class LMSentFragment : LMRecordsFragment(), LMSenterPresenter.Callback {
    private val presenter by lazy { LMSenterPresenter(requireContext(), this).apply { setCurrYear(year) } }

    override val sent = true

    override fun loadPage(pageIndex: Int, isRefresh: Boolean) = presenter.loadData(pageIndex, isRefresh)

    override fun loadSummary() = presenter.loadStatistics()

    companion object {
        @JvmStatic
        fun newInstance(): LMSentFragment = LMSentFragment()
    }
}

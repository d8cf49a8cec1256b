/*
 * Fills the records page with received red packets through a presenter that is given the current
 * year.
 */
package com.branoro.luckymoney.fragment

import com.branoro.luckymoney.presenter.LMReceivedPresenter

/**
 * The red packets the user received this year.
 */
class LMReceivedFragment : LMRecordsFragment(), LMReceivedPresenter.Callback {
    /**
     * Lazy because requireContext fails before the fragment is attached; the first call, from
     * onViewCreated, creates it.
     */
    private val presenter by lazy { LMReceivedPresenter(requireContext(), this).apply { setCurrYear(year) } }

    override val sent = false

    override fun loadPage(pageIndex: Int, isRefresh: Boolean) = presenter.loadData(pageIndex, isRefresh)

    override fun loadSummary() = presenter.loadStatistics()

    companion object {
        @JvmStatic
        fun newInstance(): LMReceivedFragment = LMReceivedFragment()
    }
}

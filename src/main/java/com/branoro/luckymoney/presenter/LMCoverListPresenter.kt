/*
 * Loads the cover list for BaseListPresenter's paging flow. The request runs on an IO thread, and
 * its result comes back on the main thread. The callback then gets either the covers or a failure
 * for the page it asked about. pageIndex and isRefresh are never sent to the server, only handed
 * back, so every page request fetches the whole list.
 */
package com.branoro.luckymoney.presenter

import android.content.Context

import com.branoro.luckymoney.base.BaseListPresenter
import com.branoro.luckymoney.bean.LMBean
import com.branoro.luckymoney.model.LMCoverInfo
import com.branoro.luckymoney.model.LMCoverListInfo
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the red-packet covers (the server has them in one page).
 */
class LMCoverListPresenter(context: Context, callback: Callback) : BaseListPresenter<List<LMCoverInfo>, LMCoverListPresenter.Callback>(context, callback) {

    override fun loadData(pageIndex: Int, isRefresh: Boolean) {
        LMBean.getInstance(applicationContext).getRestClient().getCovers()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<LMCoverListInfo>(applicationContext) {
                    override fun onSuccess(info: LMCoverListInfo?) {
                        if (info != null && info.isSuccess) {
                            // A successful reply without data still counts as loaded, with an
                            // empty list.
                            getCallback()?.onLoadDataFinish(info.data ?: emptyList(), pageIndex, isRefresh)
                        } else {
                            getCallback()?.onLoadDataFailed(pageIndex, isRefresh)
                        }
                    }

                    // Errors of the request end here; they are logged, then reported through the
                    // same failure callback as an unsuccessful reply.
                    override fun onFailed(throwable: Throwable) {
                        MLog.e("GetCovers error:" + throwable.message)
                        getCallback()?.onLoadDataFailed(pageIndex, isRefresh)
                    }

                    override fun report(context: Context, throwable: Throwable) {}
                })
    }

    interface Callback : BaseListPresenter.Callback<List<LMCoverInfo>>
}

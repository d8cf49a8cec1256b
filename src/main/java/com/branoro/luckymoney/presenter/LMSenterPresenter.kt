/*
 * Loads the red envelopes the current user sent in one year, page by page, along with a yearly
 * statistics summary, and passes both to the Callback. Each request carries the RedPacketContext's
 * last uid and the year from setCurrYear. The request is turned into a parameter map on an IO
 * thread and sent through the rest client, and results return on the main thread. List pages
 * finish through onLoadDataFinish or onLoadDataFailed. Statistics are delivered through
 * loadDataSuccess only when the reply is non-null and successful.
 */
package com.branoro.luckymoney.presenter

import android.content.Context

import com.google.gson.Gson
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.branoro.luckymoney.RedPacketContext
import com.branoro.luckymoney.base.BaseListPresenter
import com.branoro.luckymoney.bean.LMBean
import com.branoro.luckymoney.model.CommonListInfo
import com.branoro.luckymoney.model.LMData
import com.branoro.luckymoney.model.LMGetRedEnvelopeByJidInfo
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByJidRequest
import com.branoro.luckymoney.rest.request.GetRedEnvelopeStatisticalRequest

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LMSenterPresenter(context: Context, callback: Callback) : BaseListPresenter<LMData, LMSenterPresenter.Callback>(context, callback) {

    /**
     * Null until setCurrYear runs, so loads made before that send no year value.
     */
    private var year:String?=null
    /**
     * Throws at construction if the application context is not a RedPacketContext.
     */
    var  redPacketContext=applicationContext  as RedPacketContext

    fun setCurrYear(currYearStr: String) {
        year = currYearStr
    }

    override fun loadData(pageIndex: Int, isRefresh:Boolean) {
        val request = GetRedEnvelopeByJidRequest()
        // The uid is read again on each load, so a changed uid affects the next page.
        request.jid = redPacketContext.getLastUid()
        request.year = year
        request.pageIndex = pageIndex.toString()
        request.pageSize = getPageSize().toString()
        Observable.fromCallable { LMBean.getInstance(applicationContext).createTreeMap(request) }
                .subscribeOn(Schedulers.io())
                .concatMap {
                    // The sent list comes from getRedEnvelopeByJid once the parameter map has been
                    // built.
                    paramsMap -> LMBean.getInstance(applicationContext).getRestClient().getRedEnvelopeByJid(paramsMap) }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<LMGetRedEnvelopeByJidInfo>(applicationContext) {
                    override fun onSuccess(info: LMGetRedEnvelopeByJidInfo?) {
                        val callback = getCallback()
                        if(callback!=null){
                            if (info == null){
                                callback.onLoadDataFailed(pageIndex,isRefresh)
                                return
                            }
                            // The reply data makes a Gson round trip into LMData, the same list
                            // type the received screen uses.
                            callback.onLoadDataFinish(CommonListInfo.objectFromData(Gson().toJson(info.data), LMData::class.java),pageIndex,isRefresh)
                            return
                        }
                    }

                    override fun onFailed(throwable: Throwable) {
                        MLog.e("GetRedEnvelopeInfo error:" + throwable.message)
                        getCallback()?.onLoadDataFailed(pageIndex,isRefresh)
                    }

                    override fun onFinal() { }
                    override fun report(context: Context, throwable: Throwable) { }
                })
    }

    override fun loadStatistics(){
        val request = GetRedEnvelopeStatisticalRequest()
        request.jid=redPacketContext.getLastUid()
        request.year=year
        Observable.fromCallable { LMBean.getInstance(applicationContext).createTreeMap(request) }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(SentDisposeConsumer)
                .concatMap { LMBean.getInstance(applicationContext).getRestClient().getRedEnvelopeStatisticalByJid(it) }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<LMGetStatisticalByReceivedIdInfo>(applicationContext) {
                    override fun onSuccess(info: LMGetStatisticalByReceivedIdInfo?) {
                        // The base loadStatistics is called first on every reply that reaches
                        // onSuccess, even when nothing is delivered.
                        super@LMSenterPresenter.loadStatistics()
                        // Data reaches the callback only if the reply exists and isSuccess is
                        // true.
                        if(info!=null&&info.isSuccess()){
                            getCallback().loadDataSuccess(info.data)
                        }
                    }

                    override fun onFailed(throwable: Throwable) {
                        // Errors are logged only; no failure is passed to the callback.
                        MLog.e("GetStatisticalBySentIdInfo error:" + throwable.message)
                    }

                    override fun report(context: Context, throwable: Throwable) { }
                })
    }

    /**
     * Adds statistics delivery to the base list callback.
     */
    interface Callback: BaseListPresenter.Callback<LMData>{
        fun loadDataSuccess(data: LMGetStatisticalByReceivedIdInfo.Data?)
    }
}

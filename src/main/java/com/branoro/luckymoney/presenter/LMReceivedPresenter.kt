/*
 * Loads the current user's received red envelopes for one year, page by page, along with a
 * statistics summary for that year, and passes both to the Callback. Both loads build a request
 * from the RedPacketContext's last uid and the year given to setCurrYear. Each turns the request
 * into a parameter map on an IO thread, calls the rest client, and delivers the reply on the main
 * thread. A list page ends in onLoadDataFinish or onLoadDataFailed. Statistics reach
 * loadDataSuccess only when the reply is non-null and reports success.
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
import com.branoro.luckymoney.model.LMGetRedEnvelopeByReceivedIdInfo
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByReceivedIdRequest
import com.branoro.luckymoney.rest.request.StatisticalByReceivedIdRequest

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LMReceivedPresenter(context: Context, callback: Callback) : BaseListPresenter<LMData, LMReceivedPresenter.Callback>(context, callback) {

    /**
     * The application context must be a RedPacketContext; otherwise this cast throws when the
     * presenter is built.
     */
    var  redPacketContext=applicationContext as RedPacketContext
    /**
     * Stays null until setCurrYear is called, so any load made before that sends a null year.
     */
    private var year:String?=null

    fun setCurrYear(currYearStr: String) {
        year = currYearStr
    }

    override fun loadData(pageIndex: Int, isRefresh:Boolean) {

        val request = GetRedEnvelopeByReceivedIdRequest()
        request.jid=redPacketContext.getLastUid()
        request.year = year
        request.pageIndex = pageIndex.toString()
        request.pageSize = getPageSize().toString()

        Observable.fromCallable { LMBean.getInstance(applicationContext).createTreeMap(request) }
                .subscribeOn(Schedulers.io())
                .concatMap { paramsMap ->  LMBean.getInstance(applicationContext).getRestClient().getRedEnvelopeByReceivedId(paramsMap) }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<LMGetRedEnvelopeByReceivedIdInfo>(applicationContext) {
                    override fun onSuccess(info: LMGetRedEnvelopeByReceivedIdInfo?) {
                        val callback = getCallback()
                        // Without an attached callback, the reply is ignored.
                        if(callback!=null){
                            if (info == null){
                                callback.onLoadDataFailed(pageIndex,isRefresh)
                                return
                            }
                            // info.data is serialized with Gson and parsed back as LMData, so the
                            // list callback always gets the same list type.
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
        val request = StatisticalByReceivedIdRequest()
        request.jid=redPacketContext.getLastUid()
        request.year=year
        Observable.fromCallable { LMBean.getInstance(applicationContext).createTreeMap(request) }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(ReceivedDisposeConsumer)
                .concatMap { LMBean.getInstance(applicationContext).getRestClient().getRedEnvelopeStatisticalByReceivedId(it) }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<LMGetStatisticalByReceivedIdInfo>(applicationContext) {
                    override fun onSuccess(info: LMGetStatisticalByReceivedIdInfo?) {
                        // The base loadStatistics runs on every reply that reaches onSuccess,
                        // before any data is delivered and whether or not data is delivered at
                        // all.
                        super@LMReceivedPresenter.loadStatistics()
                        // A null reply, or one whose isSuccess is false, delivers nothing to the
                        // callback.
                        if(info!=null&&info.isSuccess()){
                            getCallback().loadDataSuccess(info.data)
                        }
                    }

                    override fun onFailed(throwable: Throwable) {
                        // Failures are only logged here; unlike the list load, the callback hears
                        // nothing.
                        MLog.e("GetStatisticalByReceivedIdInfo error:" + throwable.message)
                    }

                    override fun report(context: Context, throwable: Throwable) { }
                })
    }

    /**
     * Extends the base list callback with the statistics delivery.
     */
    interface Callback: BaseListPresenter.Callback<LMData>{
        fun loadDataSuccess(data: LMGetStatisticalByReceivedIdInfo.Data?)
    }

}

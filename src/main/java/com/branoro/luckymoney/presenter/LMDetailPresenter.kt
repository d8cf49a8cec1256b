/*
 * Loads one red envelope's detail entries page by page and hands them to the Callback. loadData
 * builds a request from the envelope id, the page index, the page size and the activity's last
 * uid. It turns the request into a parameter map on an IO thread, calls the rest client, and
 * delivers the reply on the main thread. A non-null reply goes to loadDataSuccess first, then its
 * detail list goes to onLoadDataFinish. A null reply or an error goes to onLoadDataFailed with the
 * same page index and refresh flag.
 */
package com.branoro.luckymoney.presenter

import android.content.Context

import com.google.gson.Gson
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.branoro.luckymoney.activity.BaseRpActivity
import com.branoro.luckymoney.base.BaseListPresenter
import com.branoro.luckymoney.bean.LMBean
import com.branoro.luckymoney.model.CommonListInfo
import com.branoro.luckymoney.model.LMRedEnvelopeInfo
import com.branoro.luckymoney.model.RedEnvelopeDtlsList
import com.branoro.luckymoney.rest.request.GetRedEnvelopeRequest

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LMDetailPresenter(val rid: Int, var baseRpActivity:BaseRpActivity, context:Context, callback: Callback) : BaseListPresenter<RedEnvelopeDtlsList, LMDetailPresenter.Callback>(context, callback) {

    init {
        // Every detail page asks for 500 entries, because getPageSize is what fills dtlPageSize
        // below.
        setPageSize(500)
    }

    override fun loadData(pageIndex: Int, isRefresh:Boolean) {
        val request = GetRedEnvelopeRequest()
        request.rid = rid.toString()
        request.dtlPageIndex = pageIndex.toString()
        request.dtlPageSize = getPageSize().toString()
        request.jid = baseRpActivity.getLastUid()

        // subscribeOn(io) keeps both map building and the call off the main thread, and concatMap
        // calls getRedEnvelope only once the map exists.
        Observable.fromCallable { LMBean.getInstance(applicationContext).createTreeMap(request) }
                .subscribeOn(Schedulers.io())
                .concatMap { paramsMap ->
                    LMBean.getInstance(applicationContext).getRestClient().getRedEnvelope(paramsMap)
                }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<LMRedEnvelopeInfo>(applicationContext) {
                    override fun onSuccess(info: LMRedEnvelopeInfo?) {
                        val callback = getCallback()
                        // With no callback attached, the reply is dropped and nothing is reported.
                        if(callback!=null){
                            if (info == null){
                                callback.onLoadDataFailed(pageIndex,isRefresh)
                                return
                            }else{
                                val gson = Gson()
                                //向Activity刷新基础数据
                                callback.loadDataSuccess(info)
                                var data = info.data
                                // The detail list makes a Gson round trip into
                                // RedEnvelopeDtlsList; if data is null, toJson yields the text
                                // null, and that is what objectFromData receives.
                                callback.onLoadDataFinish(CommonListInfo.objectFromData(gson.toJson(data?.redEnvelopeDtls), RedEnvelopeDtlsList::class.java),pageIndex,isRefresh)
                            }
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

    interface Callback: BaseListPresenter.Callback<RedEnvelopeDtlsList>{
        fun loadDataSuccess(LMRedEnvelopeInfo: LMRedEnvelopeInfo?)
    }
}

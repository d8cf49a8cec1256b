/*
 * ViewModel that loads the messages mentioning the user within a configurable time window. It
 * publishes them through LiveData, wrapped in ModelReturnInfo with a success or failure code. The
 * query runs on the IO scheduler and the result is posted on the main thread.
 */
package com.drarezo.session.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drarezo.im.api.model.IMMessage
import com.drarezo.log.MLog
import app.core.config.ConfigStore
import app.data.manager.MessageDao
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AtMeListModel : ViewModel() {

    /**
     * Created only when liveData is first read; refreshData writes to it with !!, so liveData must
     * be read before refreshData runs.
     */
    private var liveDataField: MutableLiveData<ModelReturnInfo<List<IMMessage>>>? = null

    val liveData: LiveData<ModelReturnInfo<List<IMMessage>>>
        get() {
            if (liveDataField == null) {
                liveDataField = MutableLiveData()
            }
            return liveDataField!!
        }

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun refreshData() {
        disposables.add(Observable.fromCallable<List<IMMessage>> {
            // Default window is three days in milliseconds: 60*1000*60*24*3 = 259,200,000.
            var intervalMinute: Long = 60 * 1000 * 60 * 24 * 3 // 默认3天
            try {
                val value = ConfigStore.get().getConfigValue("clearAtMsgInterval", "interval")
                // The config value is multiplied by 1000, e.g. "86400" gives 86,400,000 ms; a
                // missing or non-numeric value throws here and the default stays.
                intervalMinute = java.lang.Long.parseLong(value!!) * 1000
            } catch (e: Exception) {
                MLog.d(e)
            }
            // Cutoff timestamp: now minus the window.
            val curDataBl = System.currentTimeMillis() - intervalMinute
            MessageDao.getInstance().queryAtMsgList(false, 0, curDataBl)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ messages ->
                    liveDataField!!.setValue(ModelReturnInfo(ModelReturnInfo.LOAD_DATA_SUCCESS, messages))
                }, { throwable -> liveDataField!!.setValue(ModelReturnInfo(ModelReturnInfo.LOAD_DATA_FAILED)) }))
    }
}

/*
 * ViewModel that creates its session-list LiveData on the first read of list and calls loadList at
 * that moment, once per instance.
 */
package com.drarezo.session.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drarezo.im.api.model.IMSession

class SessionModel : ViewModel() {

    private var listField: MutableLiveData<List<IMSession>>? = null

    /**
     * Later reads return the same LiveData without loading again.
     */
    val list: LiveData<List<IMSession>>
        get() {
            if (listField == null) {
                listField = MutableLiveData()
                loadList()
            }
            return listField!!
        }

    override fun onCleared() {
        super.onCleared()
    }

    private fun loadList() {
    }


    fun refresh(list: List<IMSession>) {
    }
}

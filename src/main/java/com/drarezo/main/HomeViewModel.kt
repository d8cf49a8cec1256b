package com.drarezo.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The home screen's title and its connection line, shared by MainActivity and HomeFragment.
 */
class HomeViewModel : ViewModel() {
    val titleData = MutableLiveData<CharSequence?>()
    val showConnectState = MutableLiveData(false)
    val connectStateData = MutableLiveData<CharSequence>()
}

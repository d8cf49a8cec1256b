/*
 * The IM key-value stores: the general one, one per user for MiXin and non-trace countdowns, and
 * one per user for settings.
 */
package com.drarezo.im.impl

import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.MmkvManager
import com.drarezo.util.McPreferences

internal class MmkvManagerImpl : MmkvManager {

    override fun mmkv(): McPreferences = McPreferences.newInstance(STORE)

    override fun mmkv4MiXin(): McPreferences = McPreferences.newInstance("${STORE}_mixin_${MIMClient.getUsername()}")

    override fun mmkv4NonTrace(): McPreferences = McPreferences.newInstance("${STORE}_nontrace_${MIMClient.getUsername()}")

    override fun myMmkv(): McPreferences = McPreferences.newInstance("${STORE}_${MIMClient.getUsername()}")

    override fun importSharedPreferences() {
        MIMClient.getContext()?.let {
            mmkv().importFromSharedPreferences(it.getSharedPreferences(STORE, 0))
        }
    }

    companion object {
        private const val STORE = "im"
    }
}

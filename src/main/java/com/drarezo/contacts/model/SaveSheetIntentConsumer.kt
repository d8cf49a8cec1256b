/*
 * Starts whatever Intent it receives from the given activity. SaveSheetItemListener subscribes it
 * to the Intent that ContactBean.addContacts emits.
 */
package com.drarezo.contacts.model

import android.content.Intent

import com.drarezo.base.BaseActivity

import io.reactivex.functions.Consumer

internal class SaveSheetIntentConsumer(private val activity: BaseActivity<*>) : Consumer<Intent> {
    override fun accept(intent: Intent) {
        activity.startActivity(intent)
    }
}

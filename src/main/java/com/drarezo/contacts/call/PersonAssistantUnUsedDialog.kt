package com.drarezo.contacts.call

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.branoro.connect.R

/**
 * Tells the user that a person assistant is no longer in use; OK runs onConfirm (the screens
 * close themselves).
 */
object PersonAssistantUnUsedDialog {
    @JvmStatic
    fun showUnUsedDialog(activity: Activity, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.p_person_assistant_unused)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .show()
    }
}

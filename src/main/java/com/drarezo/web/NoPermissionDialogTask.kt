/*
 * Shows a no-right alert, wrapped in McDialogFragment, through the activity's fragment manager.
 * Its OK button uses DismissClickListener, so the alert's own button handling simply closes it.
 */
package com.drarezo.web

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.branoro.fragment.McDialogFragment
import com.branoro.wrap.R

class NoPermissionDialogTask(private val activity: FragmentActivity) : Runnable {
    override fun run() {
        val alertDialog = AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(com.branoro.connect.R.string.module_no_right)
                .setPositiveButton(R.string.ok, DismissClickListener)
                .create()
        val fragment = McDialogFragment.newInstance(alertDialog)
        fragment.show(activity.supportFragmentManager)
    }

}

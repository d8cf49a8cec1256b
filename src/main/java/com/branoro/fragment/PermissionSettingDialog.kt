/*
 * Explains why a permission is needed and offers to open this app's system settings page. Callers
 * use showDialog, which maps the permission name to a message resource and shows the fragment. The
 * overload with finishActivity also makes any dismissal close the host activity. The message id is
 * saved with the instance state and restored in onCreateDialog, so a recreated dialog keeps its
 * text.
 */
package com.branoro.fragment

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.branoro.connect.R

class PermissionSettingDialog : DialogFragment() {
    /**
     * When true, any dismissal, through either button or otherwise, finishes the host activity. It
     * is not saved in onSaveInstanceState, so after recreation it is false again.
     */
    private var finishActivity = false
    /**
     * String resource id of the message; 0 until showDialog sets it.
     */
    private var tipRes:Int = 0
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // After recreation the saved id replaces the default, so the dialog keeps its message.
        if (savedInstanceState != null) tipRes = savedInstanceState.getInt("tipRes", tipRes)
        return AlertDialog.Builder(context!!)
                .setTitle(R.string.mc_request_permission_title)
                .setMessage(tipRes)
                .setPositiveButton(R.string.mc_request_permission_to_settings) { _, _ ->
                    val intent = Intent()
                    // Opens the system details page for this app's package, where the user can
                    // grant the permission by hand.
                    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", context!!.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tipRes", tipRes)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (finishActivity) {
            activity?.finish()
        }
    }

    fun showDialog(fragmentManager: FragmentManager, permission: String, finishActivity: Boolean) {
        // Set before showing, so onDismiss already sees the flag.
        this.finishActivity = finishActivity
        showDialog(fragmentManager, permission)
    }

    fun showDialog(fragmentManager: FragmentManager, permission: String) {
        // Each permission or group maps to one message, for example ACCESS_FINE_LOCATION to
        // mc_request_location_permission; any other permission falls back to the settings-button
        // text.
        tipRes =
            when (permission) {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                    R.string.mc_request_external_storage
                }
                Manifest.permission.RECORD_AUDIO -> {
                    R.string.mc_request_audio_permission
                }
                Manifest.permission.CAMERA -> {
                    R.string.mc_request_camera_permission
                }
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION -> {
                    R.string.mc_request_location_permission
                }
                Manifest.permission.READ_PHONE_STATE -> {
                    R.string.mc_request_read_phone
                }
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS ->{
                    R.string.mc_request_read_contacts
                }
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS -> {
                    R.string.mc_request_read_sms
                }
                Manifest.permission.READ_CALL_LOG ->{
                    R.string.mc_request_read_call_log
                }
                Manifest.permission.REQUEST_INSTALL_PACKAGES ->{
                    R.string.mc_request_install_packages
                }
                else -> {
                    R.string.mc_request_permission_to_settings
                }
            }
        // tipRes is set before show, so onCreateDialog can read it; the class's simple name is
        // used as the tag.
        show(fragmentManager, PermissionSettingDialog::class.java.simpleName)
    }
}

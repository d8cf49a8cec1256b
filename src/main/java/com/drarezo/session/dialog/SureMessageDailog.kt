/*
 * A confirmation dialog that shows a tip text, a cancel button, a confirm button and an optional
 * icon. The constructor inflates the layout binding, sets it as the content view and wires both
 * buttons. By default a button click only dismisses the dialog. Once a listener is set, the click
 * goes to that listener and the dialog stays open. The click handlers read the listener fields at
 * click time, so listeners and button texts can be changed before or after the dialog is shown.
 */
package com.drarezo.session.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.branoro.connect.R
import com.branoro.connect.databinding.PSessionDialogSureMessageBinding

/**
 * 确定弹框
 */
class SureMessageDailog constructor(activity: Activity, tip: String?) : Dialog(activity, R.style.InputDialog) {
    /**
     * When set, this replaces the default dismiss on a cancel click, so the listener itself must
     * dismiss the dialog if that is wanted.
     */
    private var onCancelListener: View.OnClickListener? = null

    private var onSureListener: View.OnClickListener? = null

    lateinit var mActivity: Activity

    private lateinit var layoutBinding: PSessionDialogSureMessageBinding

    init {
        mActivity = activity
        layoutBinding = PSessionDialogSureMessageBinding.inflate(layoutInflater)
        setContentView(layoutBinding.root)
        // A null tip keeps whatever text the layout already defines.
        if (tip != null) {
            layoutBinding.tvTip.text = tip
        }
        layoutBinding.tvCancel.setOnClickListener { v: View ->
            if (onCancelListener == null) {
                dismiss()
            } else {
                onCancelListener!!.onClick(v)
            }
        }
        layoutBinding.tvSure.setOnClickListener { v: View ->
            if (onSureListener == null) {
                this@SureMessageDailog.dismiss()
            } else {
                onSureListener!!.onClick(v)
            }
        }
    }

    /**
     * Null or empty text hides the cancel button, and the divider copies its visibility. For
     * example, passing "" leaves only the confirm button with no divider next to it.
     */
    fun setCancelBtnText(txt: String?) {
        if (TextUtils.isEmpty(txt)) {
            layoutBinding.tvCancel.visibility = View.GONE
        } else {
            layoutBinding.tvCancel.visibility = View.VISIBLE
            layoutBinding.tvCancel.text = txt
        }
        layoutBinding.viewDivider.visibility = layoutBinding.tvCancel.visibility
    }

    /**
     * Empty text hides the confirm button, but unlike the cancel setter this leaves the divider
     * untouched.
     */
    fun setSureBtnText(txt: String?) {
        if (TextUtils.isEmpty(txt)) {
            layoutBinding.tvSure.visibility = View.GONE
        } else {
            layoutBinding.tvSure.visibility = View.VISIBLE
            layoutBinding.tvSure.text = txt
        }
    }

    fun setOnCancelListener(onCancelListener: View.OnClickListener) {
        this.onCancelListener = onCancelListener
    }

    fun setOnSureListener(onSureListener: View.OnClickListener) {
        this.onSureListener = onSureListener
    }

    fun showIcon(show: Boolean) {
        if (show) {
            layoutBinding.imIcon.visibility = View.VISIBLE
        } else {
            layoutBinding.imIcon.visibility = View.GONE
        }
    }

}

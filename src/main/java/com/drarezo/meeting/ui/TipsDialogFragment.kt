/*
 * Shows a non-cancelable tip dialog made from an AlertDialog with a custom layout. newInstance
 * stores the texts, which the builder reads once when the dialog is created. The message text and
 * the close button are wired only after the dialog is shown. Button taps forward to the stored
 * listeners, and every way of closing the dialog ends in the dismiss callback.
 */
package com.drarezo.meeting.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager

import com.branoro.connect.R

class TipsDialogFragment : AppCompatDialogFragment() {

    /**
     * Written into the layout's message view when the dialog is shown, not passed to the builder.
     */
    private var content: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var mOnPositiveClickListener: DialogInterface.OnClickListener? = null
    private var mOnNegativeClickListener: DialogInterface.OnClickListener? = null
    private var mOnDismissListener: (() -> Unit)? = null
    private var mOnCloseListener: (() -> Unit)? = null

    /**
     * The click listener fields are read when a button is tapped, so they may be set after the
     * dialog exists.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context!!
        return AlertDialog.Builder(context, R.style.NeMettingDialog)
                .setView(R.layout.meeting_view_dialog_tip)
                .setPositiveButton(positiveText) { dialog, which ->
                    mOnPositiveClickListener?.onClick(dialog, which)
                }
                .setNegativeButton(negativeText) { dialog, which ->
                    mOnNegativeClickListener?.onClick(dialog, which)
                }
                .setCancelable(false)
                .create()
                .apply {
                    // The layout views exist only once the dialog is shown, so the text and the
                    // close handler are set here.
                    setOnShowListener {
                        dialog?.findViewById<TextView>(com.drarezo.meeting.R.id.message)?.text = content

                        // A close tap also runs onDismiss, so both the close callback and the
                        // dismiss callback fire.
                        dialog?.findViewById<ImageView>(com.aima.connect.ame.R.id.close_btn)?.setOnClickListener {
                            dismissAllowingStateLoss()
                            mOnCloseListener?.invoke()
                        }
                    }
                }
    }

    /**
     * Runs for button taps, the close button and any other dismissal, because AlertDialog buttons
     * dismiss the dialog by default.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOnDismissListener?.invoke()
    }

    fun setOnCloseListener(onCloseListener: (() -> Unit)?) {
        mOnCloseListener = onCloseListener
    }

    fun setOnDismissListener(onDismissListener: (() -> Unit)?) {
        mOnDismissListener = onDismissListener
    }

    fun setOnNegativeClickListener(onClickListener: DialogInterface.OnClickListener) {
        mOnNegativeClickListener = onClickListener
    }

    fun setOnPositiveClickListener(onClickListener: DialogInterface.OnClickListener) {
        mOnPositiveClickListener = onClickListener
    }

    fun show(fragmentManager: FragmentManager) {
        return show(fragmentManager, TipsDialogFragment::class.java.simpleName)
    }

    /**
     * If the regular show throws, the fragment is added in a transaction committed with state loss
     * allowed, so the dialog still appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(content: String?, positiveText: String?, negativeText: String?) =
                TipsDialogFragment().apply {
                    this.content = content
                    this.positiveText = positiveText
                    this.negativeText = negativeText
                    isCancelable = false
                }
    }

}

/*
 * Shows a non-cancelable confirmation dialog from a fixed layout, with button labels and an
 * optional checkbox taken from arguments that newInstance sets. onCreate reads those arguments,
 * and onCreateDialog wires the buttons to listeners that the caller sets after construction. The
 * positive listener receives the checkbox state. show falls back to a state-loss commit when the
 * normal show throws.
 */
package com.drarezo.im.biz

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import com.branoro.connect.R

class OnlineFileCreateDialogFragment : AppCompatDialogFragment() {
    private var mOnDismissListener: (() -> Unit)? = null
    private var mOnCloseListener: (() -> Unit)? = null
    private var mOnPositiveClickListener: OnPositiveClickListener? = null
    private var mOnNegativeClickListener: DialogInterface.OnClickListener? = null

    private var positiveText: String? = ""
    private var negativeText: String? = ""

    private var isCheckBoxShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave the checkbox hidden and both labels null.
        isCheckBoxShow = arguments?.getBoolean(ARG_CHECKABLE) ?: false
        positiveText = arguments?.getString(ARG_POSITIVE_TEXT)
        negativeText = arguments?.getString(ARG_NEGATIVE_TEXT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires an attached fragment, since context!! throws otherwise. The positive handler
        // reads the checkbox at click time and passes null if the view is not found.
        val alertDialog = AlertDialog.Builder(context!!)
            .setView(R.layout.view_create_online_file_dialog_tip)
            .setPositiveButton(positiveText) { di, i ->
                mOnPositiveClickListener?.onClick(
                    di,
                    i,
                    dialog?.findViewById<CheckBox>(R.id.create_checkbox)?.isChecked
                )
            }
            .setNegativeButton(negativeText) { di, i ->
                mOnNegativeClickListener?.onClick(di, i)
            }
            .setCancelable(false)
            .create()

        // Runs on each show, so a reshown dialog starts unchecked. A GONE checkbox is still read
        // on positive click and reports false.
        alertDialog.setOnShowListener {
            dialog?.findViewById<CheckBox>(R.id.create_checkbox)?.apply {
                isChecked = false
            }
            dialog?.findViewById<CheckBox>(R.id.create_checkbox)?.apply {
                visibility = if (isCheckBoxShow) View.VISIBLE else View.GONE
            }
        }

        return alertDialog
    }

    fun setOnDismissListener(listener: (() -> Unit)?) {
        mOnDismissListener = listener
    }

    fun setOnCloseListener(listener: (() -> Unit)?) {
        mOnCloseListener = listener
    }

    fun setOnPositiveClickListener(onClickListener: OnPositiveClickListener) {
        mOnPositiveClickListener = onClickListener
    }

    fun setOnNegativeClickListener(onClickListener: DialogInterface.OnClickListener) {
        mOnNegativeClickListener = onClickListener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires for every dismissal, including button clicks, because AlertDialog buttons dismiss
        // the dialog after their handlers run.
        mOnDismissListener?.invoke()
    }

    companion object {
        const val ARG_CHECKABLE = "checkable"
        const val ARG_POSITIVE_TEXT = "positiveText"
        const val ARG_NEGATIVE_TEXT = "negativeText"

        @JvmStatic
        fun newInstance(
            checkable: Boolean, positiveText: String?,
            negativeText: String?
        ): OnlineFileCreateDialogFragment {

            val fragment = OnlineFileCreateDialogFragment()
            val args = Bundle()
            args.putBoolean(ARG_CHECKABLE, checkable)
            // Labels stored with putSerializable are read back with getString, which works because
            // the values are Strings or null.
            args.putSerializable(ARG_POSITIVE_TEXT, positiveText)
            args.putSerializable(ARG_NEGATIVE_TEXT, negativeText)
            fragment.arguments = args
            fragment.isCancelable = false

            return fragment
        }
    }

    interface OnPositiveClickListener {
        fun onClick(dialogInterface: DialogInterface?, i: Int, checkedBoxChecked: Boolean?)
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, OnlineFileCreateDialogFragment::class.java.simpleName)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // super.show throws once the host has saved its state. The fallback commit allowing state
        // loss can lose the dialog if that state is later restored.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

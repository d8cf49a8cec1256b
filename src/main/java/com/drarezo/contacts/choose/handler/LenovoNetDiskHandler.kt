/*
 * Lets the user forward a net-disk file to one or more chosen contacts or groups. handleResult
 * takes the environment's selected set and the incoming bundle and builds a confirmation dialog.
 * The dialog lists the recipients, shows the file name and offers a message input. Confirming
 * calls LenovoHelper.toImFile once per recipient with the typed text, and tapping a recipient
 * closes the dialog and shows the selection.
 */
package com.drarezo.contacts.choose.handler

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.contacts.adapter.SelectedAdapter
import com.drarezo.contacts.choose.ChooseEnv
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.lenovo.model.PluginTransArgsInfo
import com.drarezo.lenovo.utils.LenovoHelper
import com.drarezo.sticker.emojicon.Emojix
import com.drarezo.util.ResUtils
import com.drarezo.util.SizeUtils
import com.drarezo.util.StringUtils
import com.branoro.connect.R

class LenovoNetDiskHandler(env: ChooseEnv) : SelectHandler(env) {
    override fun requestCode(): Int {
        return 23
    }

    override fun title(): String {
        return context().getString(R.string.p_contacts_select_forward_title)
    }

    override fun onlySelectUser(): Boolean {
        return false
    }

    override fun supportFileTransfer(): Boolean {
        return true
    }

    override fun showRecentGroup(): Boolean {
        return true
    }

    override fun handleSingleSelect(item: SelectedItem, intent: Intent) {
        setResult(item)
    }

    fun setResult(item: SelectedItem) {}


    override fun handleResult(bundle: Bundle?) {
        val selectedItemSet = env().selectedItemSet
        transFile(selectedItemSet, bundle)
    }

    @SuppressLint("SetTextI18n")
    private fun transFile(selectedItemSet: Set<SelectedItem>, bundle: Bundle?) {
        @SuppressLint("InflateParams") val dialogView = LayoutInflater.from(context()).inflate(R.layout.p_contacts_dialog_share_message_content, null)
        // The recipient count sets the dialog layout. With more than one recipient the title uses
        // the count format and the list scrolls horizontally with 8dp side padding; with one, the
        // title is plain and the list is vertical. For example, three recipients give the counted
        // title and a horizontal row.
        val size = selectedItemSet.size
        val title = dialogView.findViewById<TextView>(com.drarezo.contacts.R.id.title)
        if (size > 1) {
            title.text = context().getString(R.string.p_contacts_send_msg_to_format, size)
        } else {
            title.setText(R.string.p_contacts_send_msg_to)
        }
        val layoutManager = LinearLayoutManager(context())
        layoutManager.orientation = if (selectedItemSet.size > 1) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        val selectedList = dialogView.findViewById<RecyclerView>(R.id.selected_list)
        selectedList.layoutManager = layoutManager
        val adapter = SelectedAdapter(selectedItemSet, 5)
        adapter.showFileTransfer(env().supportFileTransfer())
        selectedList.adapter = adapter
        if (size > 1) {
            val padding = SizeUtils.dp2px(context(), 8f)
            selectedList.setPadding(padding, 0, padding, 0)
        }
        // The file description arrives in the bundle as a Parcelable keyed by the simple name of
        // PluginTransArgsInfo. A null bundle leaves transInfo null.
        val transInfo: PluginTransArgsInfo?
        if (null != bundle) {
            transInfo = bundle.getParcelable(PluginTransArgsInfo::class.java.simpleName)
        } else {
            transInfo = null
        }
        val content = dialogView.findViewById<FrameLayout>(com.drarezo.contacts.R.id.content)
        val textView = TextView(context())
        Emojix.wrapView(textView)
        textView.setTextColor(ResUtils.getAttrColor(context(), com.drarezo.contacts.R.attr.subtitleColor))
        val message = context().getString(R.string.message_session_type_file) + (transInfo?.fileName ?: "")
        textView.text = message
        // The file line is capped at two lines, ending in an ellipsis.
        textView.maxLines = 2
        textView.ellipsize = TextUtils.TruncateAt.END
        StringUtils.setTextViewSpannableEllipsizeEnd(textView)
        content.addView(textView)
        val input = dialogView.findViewById<EditText>(com.branoro.wrap.R.id.input)
        // The input text is read when OK is pressed, not when the dialog is built, so whatever the
        // user typed by then is sent. Without transInfo, OK only closes the dialog and nothing is
        // forwarded.
        val alertDialog = AlertDialog.Builder(context())
                .setView(dialogView).setPositiveButton(android.R.string.ok) { dialog, which ->
                    if (null != transInfo) {
                        for (selectedItem in selectedItemSet) {
                            LenovoHelper.toImFile(transInfo, selectedItem, input.text.toString())
                        }
                    }
                }.setNegativeButton(android.R.string.cancel, null).create()
        // A tap on any recipient closes the dialog and calls showSelected, so nothing is forwarded
        // from this dialog.
        adapter.setOnItemClickListener(object : SelectedAdapter.OnItemClickListener {
            override fun onItemClick(holder: SelectedAdapter.ViewHolder?, item: SelectedItem?) {

                alertDialog.dismiss()
                env().showSelected()
            }

        })
        alertDialog.show()
    }


}

/*
 * Labels call-sheet options from their resource ids. Only Call gets the number appended, with no
 * separator ("Call" and "12345" give "Call12345"), and hideNumber leaves it off.
 */
package com.drarezo.contacts.model

import android.content.Context

import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R

internal class CallSheetAdapter(
        private val hideNumber: Boolean, private val phone: String, options: Array<Int>) : McActionSheet.ListAdapter<Int>(options) {

    override fun getTitle(context: Context, option: Int): String {
        return if (option == R.string.p_contacts_vcard_sheet_call) {
            context.getString(option) + if (hideNumber) "" else phone
        } else {
            context.getString(option)
        }
    }
}

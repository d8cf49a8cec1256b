/*
 * Handles a picker mode that selects exactly one user and opens a chat with them instead of
 * returning a result. handleSingleSelect passes the pick to setResult, which looks up the chat sid
 * for the current user and the picked key and then starts V5ChatActivity.
 */
package com.drarezo.contacts.choose.handler

import android.content.Intent
import android.os.Bundle
import app.core.chat.session.sid.SidManager2
import com.drarezo.contacts.choose.ChooseEnv
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.chat.V5ChatActivity
import com.branoro.connect.R

class AddMiXInChatHandler(env: ChooseEnv) : SelectHandler(env) {

    override fun requestCode(): Int {
        return 19
    }

    override fun title(): String? {
        return context().getString(R.string.p_contacts_organization)
    }

    override fun supportFileTransfer(): Boolean {
        return false;
    }

    override fun handleSingleSelect(item: SelectedItem, intent: Intent) {
        setResult(item)
    }

    override fun handleResult(bundle: Bundle?) {

    }

    fun setResult(item: SelectedItem) {
        // The item's uniqueKey serves both as the peer for the sid lookup and as the uid passed to
        // the chat screen.
        val sid = SidManager2.getInstance().getMiXinChatSid(MucSdk.uid(), item.uniqueKey())
        V5ChatActivity.intent(context())
                .sid(sid)
                .uid(item.uniqueKey())
                .rollback(2)
                .name(item.name())
                .appkey(item.appkey())
                .start()

    }

    override fun onlySelectUser(): Boolean {
        return true
    }

}

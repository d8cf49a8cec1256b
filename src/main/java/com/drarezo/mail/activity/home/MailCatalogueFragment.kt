package com.drarezo.mail.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarezo.base.BaseFragment
import com.drarezo.mail.Account
import com.drarezo.mail.R
import com.drarezo.mail.activity.AccountManageActivity
import com.drarezo.mail.activity.FolderInfoHolder
import com.drarezo.mail.activity.NewMessageList
import com.drarezo.mail.controller.MessagingListener
import com.melletix.k9.mail.store.RemoteStore
import com.melletix.k9.mail.store.exchange.ExchangeStore
import app.core.mail.event.DrawerOpenedEvent
import mail.core.sdk.controller.MessagingController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The folder list that drops down over a mailbox: the account's folders with their unread
 * counts (an Exchange account also gets the flagged view), and a row to its accounts. A folder
 * tap is told to the host as (name shown, folder name); a tap beside the list dismisses it. The
 * counts are read again from the server whenever a DrawerOpenedEvent tells that they changed.
 */
class MailCatalogueFragment : BaseFragment() {

    interface NavListener {
        fun onFolderClick(name: String, folder: String)
        fun onDismiss()
    }

    private class Row(val folder: String, val name: String, val unread: Int)

    private lateinit var account: Account
    private var listener: NavListener? = null
    private val adapter = object : BaseQuickAdapter<Row, BaseViewHolder>(R.layout.item_mail_text_row) {
        override fun convert(holder: BaseViewHolder, item: Row) {
            holder.setText(R.id.tv_row, if (item.unread > 0) getString(R.string.message_list_bar_title, item.name, item.unread) else item.name)
        }
    }

    fun setOnClickListener(listener: NavListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mail_catalogue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        account = requireArguments().getSerializable(ARG_ACCOUNT) as Account
        view.setOnClickListener { listener?.onDismiss() }
        val folders = view.findViewById<RecyclerView>(R.id.rv_folders)
        folders.layoutManager = LinearLayoutManager(requireContext())
        folders.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val row = adapter.data[position]
            listener?.onFolderClick(row.name, row.folder)
        }
        view.findViewById<View>(R.id.tv_mail_accounts).setOnClickListener { showAccounts() }
        showFolders()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The generic mailbox shows its accounts in its drawer; the Exchange one opens the account
     * management screen.
     */
    private fun showAccounts() {
        listener?.onDismiss()
        val host = activity
        if (host is NewMessageList) {
            host.openDrawer()
        } else {
            startActivity(Intent(requireContext(), AccountManageActivity::class.java))
        }
    }

    private fun showFolders() {
        val store = account.localStore
        val rows = store.folders.map { Row(it.name, FolderInfoHolder.getDisplayName(requireContext(), account, it.name), it.unreadMessageCount) }
            .toMutableList()
        if (ExchangeStore.TYPE == RemoteStore.decodeStoreUri(account.storeUri).type) {
            rows.add(Row(FLAGGED_FOLDER, getString(R.string.mail_folder_flagged), store.getFolder(FLAGGED_FOLDER).flaggedFolderUnread))
        }
        adapter.setNewInstance(rows)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DrawerOpenedEvent) {
        MessagingController.getInstance(requireContext()).listFolders(account, true, object : MessagingListener() {
            override fun listFoldersFinished(account: Account) {
                if (view != null) {
                    showFolders()
                }
            }
        })
    }

    companion object {
        private const val ARG_ACCOUNT = "account"

        /** The flagged mails of the inbox (a view, not a server folder). */
        const val FLAGGED_FOLDER = "K9Mail-FLAGGED"

        fun newInstance(account: Account): MailCatalogueFragment {
            val fragment = MailCatalogueFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_ACCOUNT, account) }
            return fragment
        }
    }
}

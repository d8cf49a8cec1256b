/*
 * Logs mail accounts in and opens them from an activity, using reactive chains that do account
 * creation, server checks and server-side registration on the io scheduler and handle results on
 * the main thread. Each login path (explicit login, opening a named mailbox, opening the default
 * mailbox) finds or builds an Account, verifies the incoming store, both server certificates and
 * the outgoing transport, and saves it with fixed defaults. It then registers the account with the
 * remote mail service before opening a mailbox screen or posting an event. A stored Exchange-mode
 * flag is shared state: each chain writes it first and reads it later to choose the account's real
 * address and the mailbox screen. On any failure the local account for the address is deleted and
 * the user sees a dialog or the add-account failure handling.
 */
package com.drarezo.mail.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.melletix.k9.mail.AuthenticationFailedException
import com.melletix.k9.mail.CertificateValidationException
import com.melletix.k9.mail.Store
import com.melletix.k9.mail.Transport
import com.melletix.k9.mail.store.RemoteStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarezo.base.BaseActivity
import com.drarezo.mail.Account
import com.drarezo.mail.MailConfig
import com.drarezo.mail.MailSDK
import com.drarezo.mail.R
import com.drarezo.mail.activity.AddMailActivity
import com.drarezo.mail.activity.ExchangeMailListActivity
import com.drarezo.mail.activity.FolderInfoHolder
import com.drarezo.mail.activity.MessageViewActivity
import com.drarezo.mail.activity.NewMessageList
import com.drarezo.mail.activity.setup.AccountSetupCheckSettings
import com.drarezo.mail.controller.MessagingListener
import com.drarezo.mail.mailstore.LocalFolder
import com.drarezo.mail.search.LocalSearch
import com.drarezo.mam.MamSdk
import com.drarezo.security.MxFileManager
import com.drarezo.util.MMKVExtension
import com.branoro.commonui.CommonApplication
import com.branoro.fragment.McDialogFragment
import com.branoro.map.sdk.rest.result.AddMailAccountBean
import com.branoro.map.sdk.rest.result.MailAccountData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import app.core.mail.AccountManager
import app.core.mail.event.MailEvents
import mail.core.sdk.controller.MessagingController
import app.core.mail.message.MessageReference
import app.core.mail.message.compose.DraftLauncher
import app.core.mail.account.AccountFactory
import app.core.mail.util.EmailUtils
import app.core.mail.util.PasswordCodec
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Holds no state of its own; every method works through the shared Preferences store, the
 * messaging controller singleton and the default key-value store, so any instance from create()
 * behaves the same.
 */
class DrareZoMailHelper{
    /**
     * Both tips helpers do nothing when needTips is false, so callers can pass their own flag
     * straight through.
     */
    private fun hideTipsIfNeeded(activity: BaseActivity<*>, needTips: Boolean) {
        if (needTips) {
            activity.hideTipsDialog()
        }
    }

    private fun showLoadingIfNeeded(activity: BaseActivity<*>, needTips: Boolean) {
        if (needTips) {
            activity.showLoading()
        }
    }

    /**
     * Shows an informational dialog whose button only dismisses it; unlike the non-cancelable
     * variant, confirming triggers no follow-up.
     */
    private fun showMessageDialog(activity: BaseActivity<*>, message: String) {
        val alertDialog = AlertDialog.Builder(
            activity
        ).setMessage(message).setPositiveButton(
            R.string.mail_action_sure, DialogInterface.OnClickListener { _, _ -> }
        ).create()
        // Shown through a dialog fragment on the activity's fragment manager rather than by
        // calling show on the AlertDialog directly.
        McDialogFragment.newInstance(alertDialog).show(activity.supportFragmentManager)
    }

    /**
     * 显示一个不可取消的登录失败对话框，
     * 并在用户确认后执行相关的自动登录失败处理逻辑。
     *
     * @param baseActivity 当前活动实例，用于显示对话框。
     * @param message 需要展示的消息内容，用于提示用户登录失败的原因或相关信息。
     */
    private fun showNonCancelableLoginFailDialog(baseActivity: BaseActivity<*>, message: String) {
        // 构建一个AlertDialog，内容为传入的消息，并设置一个积极的按钮。
        // 当用户点击该按钮后，调用showAutoLoginFailAndFinish方法处理自动登录失败的逻辑。
        val alertDialog = AlertDialog.Builder(baseActivity).setMessage(message).setPositiveButton(
            R.string.mail_action_sure,
            DialogInterface.OnClickListener { _, _ ->
                showAutoLoginFailAndFinish(baseActivity, true)
            }).create()

        val dialog = McDialogFragment.newInstance(alertDialog)
        dialog.isCancelable = false // 设置对话框为不可取消状态。
        // 显示对话框，通过supportFragmentManager来管理对话框的生命周期。
        dialog.show(baseActivity.supportFragmentManager)
    }


    /**
     * Hands the failure to AddMailActivity before finishing, so that handling runs while the
     * activity still exists; the non-cancelable dialog path finishes, while the auto-open paths
     * keep the activity.
     */
    private fun showAutoLoginFailAndFinish(activity: BaseActivity<*>, finishActivity: Boolean) {
        AddMailActivity.onShowAutoLoginFail(activity)
        // 如果finishActivity为true，则关闭当前的Activity。
        if (finishActivity) {
            activity.finish()
        }
    }

    /**
     * Fallback for callers that cannot run the login flow, such as a context that is not a
     * BaseActivity or an empty address.
     */
    private fun openAddMailActivity(context: Context) {
        context.startActivity(Intent(context, AddMailActivity::class.java))
    }

    /**
     * Logs in with a user-entered address and password against the given configuration; loginMod
     * is one of the MODE_ constants and decides both the defaults applied and the success action,
     * while isLogin matters only in add mode.
     */
    fun loginMailAccount(
        baseActivity: BaseActivity<*>,
        email: String,
        password: String,
        curMailConfig: MailConfig,
        loginMod: Int,
        isLogin: Boolean
    ) {
        // Open and add modes make the account the default and report it to the server as logged
        // in; switch mode does neither.
        val isOpenMailbox = loginMod == MODE_OPEN_MAILBOX
        val isAddMail = loginMod == MODE_ADD_ACCOUNT
        // In switch mode an address already stored locally is rejected before any network work, so
        // a switch never overwrites an existing account.
        if (loginMod == MODE_SWITCH_ACCOUNT && AccountManager.getInstance(baseActivity).findAccount(EmailUtils.normalize(email)) != null) {
            val message = baseActivity.resources.getString(R.string.mail_account_conflict)
            showMessageDialog(baseActivity, message)
            return
        }
        // Loading is always shown here and hidden on each exit path below; on the open-mailbox
        // success path openMailBox hides it once folders are listed.
        showLoadingIfNeeded(baseActivity, true)

        // bindToLifecycle stops delivery once the activity's lifecycle ends; everything up to
        // observeOn runs on the io scheduler because it does blocking network and storage work.
        Observable.just<Boolean>(true).compose<Boolean>(baseActivity.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .map<Account> { aBoolean ->
                MMKVExtension.defaultMMKV()
                    .putBoolean(IS_EXCHANGE_MODE, curMailConfig.emailType.contains("Exchange", true))
                    .apply()
                // A locally stored account with the same key is reused; only a missing one is
                // built from the address, the stored form of the password and the chosen
                // configuration. The Exchange flag written just above must precede the
                // isExchangeMode read later in this chain.
                run {
                    var account = AccountManager.getInstance(baseActivity).findAccount(EmailUtils.normalize(email))
                    if (account == null) {
                        account = AccountFactory.create(email, password, curMailConfig)
                    }
                    account
                }
            }
            .map { account: Account ->
                verifyStoreSettings(account, false)

                // Checks run in a fixed order: store settings, incoming and outgoing certificates,
                // then the transport. verifyStoreSettings and verifyTransportSettings catch
                // certificate errors themselves, while any other exception ends the chain in the
                // error handler below.
                val controller: MessagingController = MessagingController.getInstance(baseActivity)
                controller.verifyServerCertificate(
                    account, AccountSetupCheckSettings.CheckDirection.INCOMING
                )
                controller.verifyServerCertificate(
                    account, AccountSetupCheckSettings.CheckDirection.OUTGOING
                )
                verifyTransportSettings(account, false)
                // In Exchange mode the real address is the stored login address, falling back to
                // the account address when none is stored; otherwise it is always the account
                // address. For example, with the flag off and a stored value of b@x, account a@x
                // gets realEmail a@x.
                var realEmail = MMKVExtension.defaultMMKV().getString(
                    AUTH_LOGIN_MAIL,
                    account.email
                )
                if (!isExchangeMode()) {
                    realEmail = account.email
                }
                account.realEmail = realEmail

                // Saved once right after verification so the account exists in storage;
                // configureAccountDefaults saves it again with its final settings.
                account.save(AccountManager.getInstance(baseActivity))

                configureAccountDefaults(account, isOpenMailbox || isAddMail, baseActivity)

                account
            }
            .flatMap { account ->
                val config = MailSDK.getConfig()
                // The password sent to the server is decoded from the saved store URI, not taken
                // from the parameter, so it matches what the account stores.
                val mainEmail = config.email
                val s = PasswordCodec.encode(RemoteStore.decodeStoreUri(account.storeUri).password)
                val addMailAccountBean = AddMailAccountBean()
                addMailAccountBean.setProtocolId(curMailConfig.id)
                addMailAccountBean.setProtocol(curMailConfig.emailType)
                addMailAccountBean.setEmailPass(s)
                addMailAccountBean.setEmailServer(curMailConfig.url)
                addMailAccountBean.setEmailAddr(account.email)
                // isLogin is 1 for open and add modes and 0 for switch; mainMail is 1 only when
                // this address equals the SDK's configured address, e.g. a@x against a@x gives 1
                // and b@x gives 0.
                addMailAccountBean.setIsLogin(if (isOpenMailbox || isAddMail) 1 else 0)
                addMailAccountBean.setMainMail(
                    if (TextUtils.equals(account.email, mainEmail)) 1 else 0)
                // The chain succeeds only if this server call succeeds; its result value is not
                // used on the main thread.
                return@flatMap MamSdk.mailClient().addMailData(addMailAccountBean)
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Open mode opens the default mailbox; switch mode announces the changed account;
                // add mode opens the mailbox or posts a close event, depending on isLogin.
                when (loginMod) {
                    MODE_OPEN_MAILBOX -> openMailBox(baseActivity)
                    MODE_SWITCH_ACCOUNT ->
                    {
                        hideTipsIfNeeded(baseActivity, true)
                        val account = AccountManager.getInstance(baseActivity).findAccount(EmailUtils.normalize(email))
                        EventBus.getDefault().post(MailEvents.AccountChangedEvent(account))
                    }
                    MODE_ADD_ACCOUNT -> if (isLogin) {
                        openMailBox(baseActivity)
                    } else {
                        hideTipsIfNeeded(baseActivity, true)
                        EventBus.getDefault()
                            .post(MailEvents.CloseEvent(AccountManager.getInstance(baseActivity).findAccount(EmailUtils.normalize(email))))
                    }
                }
            }) { throwable ->
                hideTipsIfNeeded(baseActivity, true)
                // Any failure removes the local account for this address, whether this run created
                // it or it was already stored, so no half-verified account stays behind.
                val account = AccountManager.getInstance(baseActivity).findAccount(EmailUtils.normalize(email))
                if (account != null) {
                    AccountManager.getInstance(baseActivity).removeAccount(account)
                }
                // Authentication failures prefer the server's result text when it has a message,
                // other errors prefer the exception's own message, and both fall back to the
                // generic login-failed text.
                if (throwable is AuthenticationFailedException) {
                    val error = throwable
                    if (error.exResult != null && !TextUtils.isEmpty(error.exResult.msg)) {
                        // Add mode uses the non-cancelable dialog, so the user must confirm and
                        // then goes through the auto-login failure handling and the activity
                        // finishes; the other modes get a dismissable dialog.
                        if (isAddMail) {
                            showNonCancelableLoginFailDialog(baseActivity, error.exResult.toPrintString())
                        } else {
                            showMessageDialog(baseActivity, error.exResult.toPrintString())
                        }
                    } else {
                        if (isAddMail) {
                            val message = baseActivity.resources.getString(R.string.mail_account_login_fail)
                            showNonCancelableLoginFailDialog(baseActivity, message)
                        } else {
                            val message = baseActivity.resources.getString(R.string.mail_account_login_fail)
                            showMessageDialog(baseActivity, message)
                        }
                    }
                } else {
                    var message = baseActivity.resources.getString(R.string.mail_account_login_fail)
                    if (throwable.message != null) {
                        message = throwable.message!!
                    }
                    if (isAddMail) {
                        showNonCancelableLoginFailDialog(baseActivity, message)
                    } else {
                        showMessageDialog(baseActivity, message)
                    }
                }
            }
    }


    /**
     * 配置并保存邮件账户信息。
     *
     * @param account 需要配置的邮件账户对象。
     * @param addAccount 为 true 时将该账户设为默认账户并通知 MailSDK。
     * @param context 上下文对象，用于访问数据存储。
     */
    private fun configureAccountDefaults(account: Account, addAccount: Boolean, context: Context) {
        // 设置账户描述，默认使用邮箱地址作为描述
        account.description = account.email
        // 关闭新邮件通知
        account.setNotifyNewMail(false)
        // 关闭持续通知
        account.setShowOngoing(false)
        // 设置自动检查间隔为-1
        account.automaticCheckIntervalMinutes = -1
        // 设置显示邮件的数量为50
        account.displayCount = 50
        // 设置文件夹推送模式为NONE
        account.setFolderPushMode(Account.FolderMode.NONE)

        // The default account is set and the SDK notified before the final save, so the save below
        // persists the account after that change.
        if (addAccount) {
            val preferences = AccountManager.getInstance(context)
            preferences.setDefaultAccount(account)
            MailSDK.notifyAccountsChanged(context)
        }
        // Name and validity are set last, just before the save that stores every setting made in
        // this method.
        account.name = account.email
        account.setValid(true)
        // 保存账户信息
        account.save(AccountManager.getInstance(context))
        // 构建该账户自动展开文件夹的搜索条件
        val search: LocalSearch = LocalSearch(account.autoExpandFolderName)
        search.addAllowedFolder(account.autoExpandFolderName)
        search.addAccountUuid(account.uuid)
    }


    /**
     * Checks the incoming store. With canTrustCertificates true, the first certificate of the
     * failing chain is added for both directions and the check runs once more with false, so
     * recursion is at most one level deep. With false, a certificate error is caught and the
     * method returns normally.
     */
    private fun verifyStoreSettings(account: Account, canTrustCertificates: Boolean) {
        try {
            val remoteStore: Store = account.remoteStore
            remoteStore.checkSettings()
        } catch (e: CertificateValidationException) {
            if (canTrustCertificates) {
                account.addCertificate(
                    AccountSetupCheckSettings.CheckDirection.INCOMING, e.certChain[0]
                )
                account.addCertificate(
                    AccountSetupCheckSettings.CheckDirection.OUTGOING, e.certChain[0]
                )
                verifyStoreSettings(account, false)
            }
        }
    }

    /**
     * Opens and closes the outgoing transport as a connection check, with the same one-retry
     * certificate handling as verifyStoreSettings. It closes before opening and again in finally,
     * so the transport is left closed whether open succeeds or throws; non-certificate exceptions
     * still propagate to the caller.
     */
    private fun verifyTransportSettings(account: Account, canTrustCertificates: Boolean) {
        val transport: Transport =
            Transport.getInstance(MailSDK.getContext(), account)
        try {
            transport.close()
            transport.open()
        } catch (e: CertificateValidationException) {
            if (canTrustCertificates) {
                account.addCertificate(
                    AccountSetupCheckSettings.CheckDirection.INCOMING, e.certChain[0]
                )
                account.addCertificate(
                    AccountSetupCheckSettings.CheckDirection.OUTGOING, e.certChain[0]
                )
                verifyTransportSettings(account, false)
            }
        } finally {
            transport.close()
        }
    }

    /**
     * 清除解密缓存目录中的所有文件。
     *
     * @param context 上下文对象，用于获取文件目录。
     */
    fun clearDecryptCache(context: Context) {
        // Clears the file manager's own files first, then removes the decrypt subdirectory under
        // the same base directory if it exists.
        MxFileManager.clear(context)
        val file = File(MxFileManager.getDir(context), MAIL_DECRYPT)
        if (file.exists()) {
            deleteDirectoryRecursively(file)
        }
    }

    /**
     * Ties a screen that hands out decrypted mail files (the file chooser) to the decrypt cache:
     * whenever it comes to the front, the decrypted copies of earlier picks are removed, as the
     * mailbox screens do in onResume.
     */
    fun attach(activity: BaseActivity<*>) {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                clearDecryptCache(activity)
            }
        })
    }

    /**
     * 递归删除目录及其内容。
     *
     * @param directory 需要删除的目录，以File对象形式提供。
     * 如果目录不存在或不是一个目录，则不执行任何操作。
     */
    private fun deleteDirectoryRecursively(directory: File?) {
        // Depth-first: files and subdirectories go before the directory itself, because
        // File.delete removes a directory only when it is empty.
        if (directory != null && directory.exists() && directory.isDirectory) {
            val files = directory.listFiles()
            for (file in files) {
                if (file.isFile) {
                    file.delete()
                } else if (file.isDirectory) {
                    deleteDirectoryRecursively(file)
                }
            }
            directory.delete() // 删除空目录
        }
    }

    /**
     * Posts the account switch before starting the message list so listeners see the new account
     * first; the search limits the list to the account's auto-expand folder and uuid.
     */
    private fun openAccountInbox(activity: BaseActivity<*>, account: Account) {
        val search = LocalSearch(account.autoExpandFolderName)
        search.addAllowedFolder(account.autoExpandFolderName)
        search.addAccountUuid(account.uuid)
        hideTipsIfNeeded(activity, true)
        EventBus.getDefault().post(MailEvents.AccountSwitchEvent(account))
        NewMessageList.start(activity, search)
    }


    /**
     * Exchange-mode path: folders are listed first, and only on completion is the switch posted
     * and the Exchange list opened; on failure the account is deleted and no screen opens.
     */
    private fun listFoldersThenOpenExchangeList(baseActivity: BaseActivity<*>, account: Account) {
        MessagingController.getInstance(baseActivity).listFolders(
            account, true, object : MessagingListener() {
                override fun listFolders(account: Account?, folders: List<LocalFolder?>?) {
                    super.listFolders(account, folders)
                }

                override fun listFoldersFailed(account: Account?, message: String?) {
                    hideTipsIfNeeded(baseActivity, true)
                    AccountManager.getInstance(baseActivity).removeAccount(account)
                }

                override fun listFoldersFinished(account: Account) {
                    super.listFoldersFinished(account)
                    val search = LocalSearch(account.autoExpandFolderName)
                    search.addAllowedFolder(account.autoExpandFolderName)
                    search.addAccountUuid(account.uuid)
                    hideTipsIfNeeded(baseActivity, true)
                    EventBus.getDefault().post(MailEvents.AccountSwitchEvent(account))
                    baseActivity.startActivity(Intent(baseActivity, ExchangeMailListActivity::class.java))
                }
            })
    }

    /**
     * Wraps each folder with its current unread count in a FolderInfoHolder, collected into a
     * local list.
     */
    private fun buildFolderInfoList(
        baseActivity: BaseActivity<*>,
        account: Account,
        folders: List<LocalFolder>
    ) {
        val folderInfoList: MutableList<FolderInfoHolder> = ArrayList<FolderInfoHolder>()
        for (folder in folders) {
            folderInfoList.add(
                FolderInfoHolder(
                    baseActivity, folder, account, folder.unreadMessageCount
                )
            )
        }
    }

    /**
     * Opens a message by id in the default account's inbox. The reference always names the inbox
     * folder, so the draft branch runs only when the inbox and drafts folders share a name. For
     * example, inbox INBOX and drafts Drafts open the viewer, while drafts also named INBOX opens
     * the draft editor.
     */
    private fun openInboxMessage(activity: BaseActivity<*>, messageId: String) {
        val preferences = AccountManager.getInstance(activity)
        val account = preferences.defaultAccount
        val uuid = account.uuid
        val inboxFolderName = account.inboxFolderName
        val mailSender = MessageReference(uuid, inboxFolderName, messageId, null, null, 0)

        hideTipsIfNeeded(activity, true)

        // 收件箱与草稿箱相同或消息位于草稿箱时按草稿打开
        if (!TextUtils.equals(account.inboxFolderName, account.draftsFolderName) &&
            !TextUtils.equals(mailSender.folderName, account.draftsFolderName)
        ) {
            MessageViewActivity
                .start(activity, mailSender, 0)
        } else {
            DraftLauncher.openDraft(activity, mailSender)
        }
    }

    /**
     * 打开指定邮箱：若其已是默认账户则直接打开，否则根据服务端配置创建并登录该账户后打开。
     * emailId 不为空时打开对应的邮件。
     */
    fun openMailAccount(context: Context, email: String, emailId: String, needTips: Boolean) {
        // Both guards send the user to add an account instead: the flow needs a BaseActivity for
        // lifecycle binding and dialogs, and an empty address cannot be resolved.
        if (context !is BaseActivity<*>) {
            openAddMailActivity(context)
            return
        }
        if (TextUtils.isEmpty(email)) {
            openAddMailActivity(context)
            return
        }
        val activity = context
        showLoadingIfNeeded(activity, needTips)
        var multiEmailConfig: MutableList<com.branoro.map.sdk.rest.result.MailConfig> = ArrayList()
        val preferences = AccountManager.getInstance(context)
        val account = preferences.defaultAccount
        // Fast path: when the address is already the default account, only the Exchange flag is
        // refreshed from the stored extra data and no network call is made.
        if (account != null && TextUtils.equals(account.email, email)) {
            if (!TextUtils.isEmpty(account.getExtra())) {
                MMKVExtension.defaultMMKV().putBoolean(
                    IS_EXCHANGE_MODE, account.getExtra().contains("Exchange", true)
                ).apply()
            }
            // An empty emailId opens the mailbox; otherwise folders are synced first and that
            // message is then opened.
            if (TextUtils.isEmpty(emailId)) openMailBox(activity)
            else syncFoldersAndOpen(activity, emailId)
            return
        }
        val sysClient = MamSdk.sysClient()
        sysClient.multiEmailConfig.compose(activity.bindToLifecycle()).subscribeOn(
            Schedulers.io()
        )
            .map { configResult ->
                multiEmailConfig = Gson().fromJson(
                    Gson().toJson(configResult.data), object :
                        TypeToken<ArrayList<com.branoro.map.sdk.rest.result.MailConfig>>() {}.type
                )
                // The configs are turned through a JSON round trip into a typed list kept in
                // multiEmailConfig for the later matching step; an empty list ends the chain as an
                // error.
                if (multiEmailConfig.isEmpty()) {
                    throw Throwable("邮箱配置为空")
                }
                configResult.data
            }
            .flatMap { mailConfigs ->
                val mailAccountDatas = MamSdk
                    .mailClient().getMailList()
                // The config result only orders the steps; the next stage works on the server's
                // list of mail accounts.
                mailAccountDatas
            }
            .map { mailListResult ->

                val account = AccountManager.getInstance(context)
                    .findAccount(EmailUtils.normalize(email))
                // An account already stored locally skips lookup and creation but still goes
                // through verification and registration below.
                if (account != null) {
                    MMKVExtension.defaultMMKV().putBoolean(
                        IS_EXCHANGE_MODE,
                        !TextUtils.isEmpty(account.getExtra()) && account.getExtra().contains("Exchange", true)
                    ).apply()
                    return@map account
                }
                var accountData = MailAccountData()
                // The first entry whose email equals the requested address is used.
                for (data in mailListResult.data) {
                    if (TextUtils.equals(email, data.email)) {
                        accountData = data
                        break
                    }
                }
                // If the selected entry's email is empty, the chain ends with an error before any
                // account is created.
                if (accountData!!.email.isEmpty()) throw Throwable("没有该邮箱")
                var matchedConfig = com.branoro.map.sdk.rest.result.MailConfig()
                // Configs are matched by id against the account's protocol id as text; the loop
                // does not stop at a match, so with two matches the last one is used.
                for (config in multiEmailConfig) {
                    if (TextUtils.equals(
                            config.id,
                            accountData.protocolId.toString()
                        )
                    ) {
                        matchedConfig = config
                    }
                }
                // A matched config with an empty name ends the chain as an error.
                if (matchedConfig!!.name.isEmpty()) throw Throwable("没有该邮箱的配置")
                // The server config is copied into the local MailConfig type by serializing and
                // parsing it, which carries over fields whose JSON names match.
                val mailConfig = Gson().fromJson(
                    Gson().toJson(matchedConfig),
                    MailConfig::class.java
                )
                MMKVExtension.defaultMMKV().putBoolean(
                    IS_EXCHANGE_MODE, mailConfig.emailType.contains("Exchange", true)
                ).apply()
                // The created account is not stored yet; saving happens in the next stage, after
                // verification.
                AccountFactory.create(
                    accountData.email,
                    PasswordCodec.decode(accountData.password),
                    mailConfig
                )
            }
            .map { account: Account ->
                verifyStoreSettings(account, false)

                val controller: MessagingController = MessagingController.getInstance(context)
                controller.verifyServerCertificate(
                    account, AccountSetupCheckSettings.CheckDirection.INCOMING
                )
                controller.verifyServerCertificate(
                    account, AccountSetupCheckSettings.CheckDirection.OUTGOING
                )
                verifyTransportSettings(account, false)
                var realEmail = MMKVExtension.defaultMMKV().getString(
                    AUTH_LOGIN_MAIL,
                    account.email
                )
                if (!isExchangeMode()) {
                    realEmail = account.email
                }
                account.realEmail = realEmail

                account.save(AccountManager.getInstance(context))

                // Always made the default here, because openMailBox and syncFoldersAndOpen both
                // read the default account.
                configureAccountDefaults(account, true, context)

                account
            }
            .flatMap { account ->
                val config = MailSDK.getConfig()
                val mainEmail = config.email
                val s = PasswordCodec.encode(RemoteStore.decodeStoreUri(account!!.storeUri).password)
                val googleAccount = AddMailAccountBean()
                // Registration data is read from the config saved in the account's extra_config
                // entry, so a reused local account reports its own stored configuration, not the
                // one matched above.
                val mailConfig: com.branoro.map.sdk.rest.result.MailConfig = Gson().fromJson<com.branoro.map.sdk.rest.result.MailConfig>(
                    account.getExtra("extra_config"), object :
                        TypeToken<com.branoro.map.sdk.rest.result.MailConfig>() {}.type
                )
                googleAccount.setProtocolId(mailConfig.id)
                googleAccount.setProtocol(mailConfig.emailType)
                googleAccount.setEmailPass(s)
                googleAccount.setEmailServer(mailConfig.url)
                googleAccount.setEmailAddr(account.email)
                // Always reported as logged in, unlike loginMailAccount, where switch mode sends
                // 0.
                googleAccount.setIsLogin(1)
                googleAccount.setMainMail(
                    if (TextUtils.equals(
                            account.email,
                            mainEmail
                        )
                    ) 1 else 0)
                return@flatMap MamSdk.mailClient().addMailData(googleAccount)
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                if (TextUtils.isEmpty(emailId)) {
                    openMailBox(activity)
                } else {
                    syncFoldersAndOpen(activity, emailId)
                }
            }) { throwable ->
                hideTipsIfNeeded(activity, needTips)
                // Failure deletes the local account for this address and starts the add-account
                // failure handling without finishing the activity.
                val account = AccountManager.getInstance(context)
                    .findAccount(EmailUtils.normalize(email))
                if (account != null) {
                    AccountManager.getInstance(context).removeAccount(account)
                }
                showAutoLoginFailAndFinish(activity, false)
            }
    }
    /**
     * Lists the default account's folders and opens the message only after listing finishes; if
     * listing fails, the default account is deleted and loading is hidden.
     */
    private fun syncFoldersAndOpen(baseActivity: BaseActivity<*>, messageId: String) {
        val preferences = AccountManager.getInstance(baseActivity)
        val account = preferences.defaultAccount
        val controller = MessagingController.getInstance(CommonApplication.getApp())
        controller.listFolders(account, true, object : MessagingListener() {
            override fun listFoldersFailed(account: Account?, message: String?) {
                hideTipsIfNeeded(baseActivity, true)
                AccountManager.getInstance(baseActivity).removeAccount(account)
            }

            override fun listFoldersFinished(account: Account) {
                super.listFoldersFinished(account)
                openInboxMessage(baseActivity, messageId)
            }
        })
    }

    /**
     * 检查账户所用的邮箱配置是否仍在服务端配置列表中，不存在时提示登录失败。
     */
    fun validateAccountConfig(baseActivity: BaseActivity<*>, account: Account) {
        val sysClient = MamSdk.sysClient()
        sysClient.multiEmailConfig.compose(baseActivity.bindToLifecycle()).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                val configId = JSONObject(account.getExtra("extra_config")).getString("id")
                val message = baseActivity.resources.getString(R.string.mail_account_login_fail)
                // An empty list and a list without the id lead to the same dialog; the loop keeps
                // scanning after a match, which does not change the outcome.
                if (result.data.isEmpty()) {
                    showNonCancelableLoginFailDialog(baseActivity, message)
                } else {
                    var notFound = true
                    for (config in result.data) {
                        if (TextUtils.equals(config.id, configId)) {
                            notFound = false
                        }
                    }
                    if (notFound) {
                        showNonCancelableLoginFailDialog(baseActivity, message)
                    }
                }
            }) { }
    }

    /**
     * 选择自动登录默认的邮箱账号
     */
    fun openDefaultMailAccount(context: Context, needTips: Boolean) {
        if (context !is BaseActivity<*>) {
            openAddMailActivity(context)
            return
        }

        val activity = context

        showLoadingIfNeeded(activity, needTips)
        val config = MailSDK.getConfig()
        // Without an SDK address there is nothing to log in with, so loading is hidden and the
        // add-account screen opens.
        if (TextUtils.isEmpty(config.email)) {
            hideTipsIfNeeded(activity, needTips)
            openAddMailActivity(context)
            return
        }
        val preferences = AccountManager.getInstance(context)
        val account = preferences.defaultAccount
        // A stored default account with non-empty extra data opens directly; one without it is
        // rebuilt from the server configuration below.
        if (account != null && !TextUtils.isEmpty(account.getExtra())) {
            // 动态邮箱更新 MMKV存储的数据
            MMKVExtension.defaultMMKV().putBoolean(
                IS_EXCHANGE_MODE, account.getExtra().contains("Exchange", true)
            ).apply()
            openMailBox(activity)
            return
        }
        val sysClient = MamSdk.sysClient()
        sysClient.multiEmailConfig.compose(activity.bindToLifecycle()).subscribeOn(
            Schedulers.io()
        )
            .map { configMemailConfig ->
                val mailConfigs: MutableList<com.branoro.map.sdk.rest.result.MailConfig> = Gson().fromJson(
                    Gson().toJson(
                        configMemailConfig.data
                    ),
                    object : TypeToken<List<com.branoro.map.sdk.rest.result.MailConfig?>?>() {}.type
                )
                if (mailConfigs.isEmpty()) {
                    throw Throwable("邮箱配置为空")
                }
                // The default config is the last entry flagged isDefaultX, or the first entry when
                // none is flagged; e.g. flags false, true, true select the third.
                var defaultMailConfig =
                    mailConfigs[0]!!
                for (mailConfig in mailConfigs) {
                    if (mailConfig!!.isDefaultX) {
                        defaultMailConfig = mailConfig!!
                    }
                }

                // Address and password come from the SDK configuration, not from user input.
                val config1 = MailSDK.getConfig()
                val email = MailSDK.getConfig().email
                val password = config1.password
                val accountConfig = Gson().fromJson(
                    Gson().toJson(
                        defaultMailConfig
                    ), MailConfig::class.java
                )
                MMKVExtension.defaultMMKV().putBoolean(
                    IS_EXCHANGE_MODE, accountConfig.emailType.contains("Exchange", true)
                ).apply()
                AccountFactory.create(
                    email,
                    password,
                    accountConfig
                )
            }
            .map { account ->

                verifyStoreSettings(account, false)

                val controller: MessagingController = MessagingController.getInstance(context)
                controller.verifyServerCertificate(
                    account, AccountSetupCheckSettings.CheckDirection.INCOMING
                )
                controller.verifyServerCertificate(
                    account, AccountSetupCheckSettings.CheckDirection.OUTGOING
                )
                verifyTransportSettings(account, false)
                var realEmail =
                    MMKVExtension.defaultMMKV().getString(
                        AUTH_LOGIN_MAIL, account.email
                    )
                if (!isExchangeMode()) {
                    realEmail = account.email
                }
                account.realEmail = realEmail

                account.save(AccountManager.getInstance(context))

                configureAccountDefaults(account, true, context)

                account
            }
            .flatMap { account ->
                val config = MailSDK.getConfig()
                val mainEmail = config.email
                val s = PasswordCodec.encode(RemoteStore.decodeStoreUri(account.storeUri).password)
                val googleAccount = AddMailAccountBean()
                val mailConfig = Gson().fromJson<com.branoro.map.sdk.rest.result.MailConfig>(
                    account.getExtra("extra_config"),
                    object :
                        TypeToken<com.branoro.map.sdk.rest.result.MailConfig>() {}.type
                )
                googleAccount.setProtocolId(mailConfig.id)
                googleAccount.setProtocol(mailConfig.emailType)
                googleAccount.setEmailPass(s)
                googleAccount.setEmailServer(mailConfig.url)
                googleAccount.setEmailAddr(account.email)
                googleAccount.setIsLogin(1)
                googleAccount.setMainMail(
                    if (TextUtils.equals(account.email, mainEmail)) 1 else 0)
                return@flatMap MamSdk.mailClient().addMailData(googleAccount)
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                openMailBox(activity)
            }) { throwable ->
                hideTipsIfNeeded(activity, needTips)
                // Cleanup looks up the account by the SDK's address, the same address used to
                // create it above.
                val account = AccountManager.getInstance(context)
                    .findAccount(EmailUtils.normalize(MailSDK.getConfig().email))
                if (account != null) {
                    AccountManager.getInstance(context).removeAccount(account)
                }
                showAutoLoginFailAndFinish(activity, false)
            }
    }


    /**
     * Opens whichever account is the default at call time, so callers must set the default first.
     * Exchange mode goes to the Exchange list; otherwise folders are listed, the inbox folder is
     * opened and the message list is started.
     */
    fun openMailBox(baseActivity: BaseActivity<*>) {
        val preferences = AccountManager.getInstance(baseActivity)
        val defaultAccount = preferences.defaultAccount
        if (isExchangeMode()) {
            listFoldersThenOpenExchangeList(baseActivity, defaultAccount)
        } else {
            val controller = MessagingController.getInstance(CommonApplication.getApp())
            controller.listFolders(defaultAccount, true, object : MessagingListener() {
                override fun listFoldersFailed(account: Account?, message: String?) {
                    hideTipsIfNeeded(baseActivity, true)
                    AccountManager.getInstance(baseActivity).removeAccount(account)
                }

                override fun listFoldersFinished(account: Account) {
                    super.listFoldersFinished(account)
                    // openFolder runs for the listed account's inbox before the message list
                    // starts; openAccountInbox then uses the default account captured at the start
                    // of this method.
                    MessagingController.getInstance(baseActivity).openFolder(account, account.inboxFolderName, null, null)
                    openAccountInbox(baseActivity, defaultAccount)
                }
            })
        }
    }

    companion object {
        /**
         * Values for loginMod in loginMailAccount.
         */
        const val MODE_OPEN_MAILBOX = 1
        const val MODE_SWITCH_ACCOUNT = 2
        const val MODE_ADD_ACCOUNT = 3

        /**
         * Keys into the default key-value store; MAIL_DECRYPT also names the decrypt cache
         * subdirectory.
         */
        const val MAX_EMAIL_COUNT = "max_email_count"
        const val AUTH_LOGIN_MAIL = "auth_login_mail"
        const val AUTH_MAIL_TOKEN: String = "auth_mail_token"
        const val IS_EXCHANGE_MODE = "is_exchange_mode"
        const val MAIL_DOWNLOAD: String = "mail_download"
        const val MAIL_DECRYPT = "mail_decrypt"

        fun getAuthToken(): String {
            // Returns an empty string when no token is stored.
            return MMKVExtension.defaultMMKV().getString(AUTH_MAIL_TOKEN, "")!!
        }

        fun getMaxEmailCount(): Int {
            // The count is stored as text and parsed, defaulting to 1; a non-numeric stored value
            // makes toInt throw NumberFormatException.
            return MMKVExtension.defaultMMKV().getString(MAX_EMAIL_COUNT, "1")!!.toInt()
        }

        fun isExchangeMode(): Boolean {
            // False until one of the login paths writes the flag.
            return MMKVExtension.defaultMMKV().getBoolean(IS_EXCHANGE_MODE, false)
        }
        fun getInstance(): DrareZoMailHelper {
            return DrareZoMailHelper()
        }
    }
}

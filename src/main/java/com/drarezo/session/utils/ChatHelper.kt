/*
 * Routes chat file messages to a viewer and builds Android view intents for local files.
 * previewFile is the entry point: online documents open the web editor, images and videos open
 * in-app viewers, office and text files go to the web editor or a document screen, and every other
 * type goes to ChatFileActivity. When a file is not yet on disk, each preview path first
 * subscribes to IMFileEvent on RxBus and then calls downLoadFile, so the DONE or ERROR event for
 * the same message id decides what opens next. openFileByThirdPart uses the same
 * download-then-open order and ends in shareFile, which copies the file into app storage and
 * chooses a MIME type from its extension. compressVideo is a separate helper that re-encodes
 * picked videos into the external cache.
 */
package com.drarezo.session.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AlertDialog
import app.im.transfer.TransferRequest
import com.google.gson.Gson
import com.hw.videoprocessor.VideoProcessor
import com.drarezo.base.BaseActivity
import com.drarezo.base.annotation.McAspect
import com.drarezo.im.api.manager.FileBean
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.im.biz.model.ElementOnlineDoc
import com.drarezo.im.model.IMElementFile
import com.drarezo.imfile.api.IMFileEvent
import com.drarezo.log.MLog
import com.drarezo.matisse.internal.entity.Item
import com.drarezo.security.MxFileManager
import com.drarezo.session.activity.ChatFileActivity
import com.drarezo.session.activity.UrlImageViewerActivity
import com.drarezo.session.chat.GalleryLoader
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.FileProvider7
import com.drarezo.util.LocaleHelper
import com.drarezo.util.RxBus
import com.drarezo.util.ToastUtils
import com.branoro.bean.ChatBean
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.utils.NetWorkUtil
import com.branoro.web.IPlugin
import com.branoro.web.WebAidlManger
import com.umeng.socialize.utils.ContextUtil
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * A singleton with no mutable state of its own except NET_DISK_SUPPORT_PREVIEW, which is a var and
 * can be replaced by callers, and the pending download subscriptions.
 */
object ChatHelper {

    /**
     * Decides in previewFile which previewable office and text names may go to the web editor.
     * Matching uses find() and is case-sensitive, so upper-case office extensions never reach this
     * test.
     */
    val SUPPORT_ONLINE_PATTERN: Pattern = Pattern.compile(".+(.doc|.docx|.xls|.xlsx|.ppt|.pptx|.txt)$")

    /**
     * The same office list as SUPPORT_ONLINE_PATTERN, but without .txt.
     */
    val SUPPORT_NET_DISK_ONLINE_PATTERN: Pattern =
        Pattern.compile(".+(.doc|.docx|.xls|.xlsx|.ppt|.pptx)$")

    /**
     * Gate in previewFile: a name with no match skips every in-app viewer and goes to
     * ChatFileActivity. Only the listed upper-case variants are accepted, so "clip.MP4" and
     * "photo.PNG" match, while "report.DOCX" and "photo.Jpg" do not and open as unknown files.
     */
    val SUPPORT_PREVIEW_PATTERN: Pattern =
        Pattern.compile(".+(.doc|.docx|.xls|.xlsx|.ppt|.pptx|.txt|.pdf|.mp4|.MP4|.JPG|.png|.jpeg|.jpg|.PNG)$")

    /**
     * Tested first inside the preview branch, so an image name never reaches the video or office
     * checks.
     */
    private val SUPPORT_PREVIEW_IMAGE_PATTERN: Pattern =
        Pattern.compile(".+(.JPG|.png|.jpeg|.jpg|.PNG)$")

    /**
     * Tested after the image pattern, so mp4 is the only video type routed to the in-app player.
     */
    private val SUPPORT_PREVIEW_VIDEO_PATTERN: Pattern = Pattern.compile(".+(.mp4|.MP4)$")

    /**
     * Unlike the other patterns this one is a var, so other code can swap it at runtime; it adds
     * .txt and .pdf to the office list.
     */
    var NET_DISK_SUPPORT_PREVIEW: Pattern =
        Pattern.compile(".+(.doc|.docx|.xls|.xlsx|.ppt|.pptx|.txt|.pdf)$")

    /**
     * Download event subscriptions started by previewFile and openFileByThirdPart, keyed by
     * message id.
     */
    private val downloadSubscriptions = HashMap<Any?, Disposable>()

    /**
     * Copies the input into the output in 1024-byte chunks until read returns -1. It neither
     * flushes nor closes either stream, so the caller owns both, as shareFile does through use.
     */
    @Throws(IOException::class)
    fun copyFile(`is`: InputStream, os: OutputStream) {
        var byteCount: Int
        val bytes = ByteArray(1024)
        // read may fill only part of the buffer, so each pass writes just byteCount bytes; a read
        // of 0 simply loops again.
        while (`is`.read(bytes).also { byteCount = it } != -1) {
            os.write(bytes, 0, byteCount)
        }
    }

    /**
     * The file events for a download of the message, on the main thread until the activity ends.
     * The message's earlier subscription is ended first, and the new one is forgotten once it is
     * disposed.
     */
    private fun downloadEvents(message: IMMessage, activity: BaseActivity<*>): Observable<IMFileEvent> {
        downloadSubscriptions.remove(message.id)?.dispose()
        return RxBus.getDefault()
            .toObservable(IMFileEvent::class.java)
            .compose(activity.bindToLifecycle<IMFileEvent>())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                if (downloadSubscriptions[message.id]?.isDisposed == true) {
                    downloadSubscriptions.remove(message.id)
                }
            }
    }

    /**
     * 下载文件入口
     */
    private fun downLoadFile(message: IMMessage, activity: BaseActivity<*>) {
        // The loading dialog is shown before the network check, so every exit below that ends the
        // flow must hide it. On success it stays visible until the caller's IMFileEvent subscriber
        // handles DONE or ERROR.
        activity.showLoading(false)
        // A network type of 0 leads to the network-warning toast and an early return, so no
        // download starts and no IMFileEvent reaches the caller's subscription.
        if (NetWorkUtil.getNetWorkType(activity) == 0) {
            ToastUtils.showShort(activity, R.string.p_session_network_warning)
            activity.hideTipsDialog()
            return
        }
        // Asks asynchronously whether the file may be downloaded. The answer arrives on the main
        // thread and is dropped if the activity's lifecycle ends first.
        FileBean.checkFileCanDown(message)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle<Boolean>())
            .subscribe({ res ->
                if (res) {
                    // Starts the real download; completion and failure come back as IMFileEvent on
                    // RxBus, which the callers in this object subscribe to before calling here.
                    ChatBean.getInstance().downFile(message)
                } else {
                    activity.hideTipsDialog()
                    if (ImMessageFileHelper.hasLocalPath(message)) {
                    } else {
                        // When the download is refused and there is no local copy, a cached
                        // remote-deletion check decides whether to say the file no longer exists;
                        // a false result shows nothing.
                        FileBean.checkFileRemoteDelByCache(message)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { result: Boolean ->
                                if (result) {
                                    ToastUtils.showLong(activity, R.string.mc_file_not_exist)
                                }
                            }
                    }
                }
            }) { throwable: Throwable ->
                activity.hideTipsDialog()
                MLog.e("checkFileCanDown error:" + throwable.message)
            }
    }

    /**
     * Opens a file in a document screen chosen by whether it is already on disk. A local copy goes
     * to FileEntryActivity with its path; otherwise DocumentViewerActivity gets the message and
     * the extension under "type". Both are reached by action strings built from a package name.
     * The caller's extras are copied in first, so the fixed keys set afterwards replace any caller
     * keys with the same name.
     */
    private fun openInLocal(
        message: IMMessage,
        activity: BaseActivity<*>,
        elementFile: IMElementFile,
        extras: Bundle?,
        ext: String?
    ) {
        try {
            if (ImMessageFileHelper.hasLocalPath(message)) {
                // The action prefix here comes from ContextUtil's package name, while the remote
                // branch uses the activity's packageName.
                val aintent = Intent(ContextUtil.getPackageName() + ".FileEntryActivity")
                if (extras != null) {
                    aintent.putExtras(extras)
                }
                aintent.putExtra("path", ImMessageFileHelper.getLocalPath(message))
                aintent.putExtra("message", message as Serializable)
                aintent.putExtra("name", elementFile.fName)
                activity.startActivity(aintent)
            } else {
                val aintent = Intent(activity.packageName + ".DocumentViewerActivity")
                if (extras != null) {
                    aintent.putExtras(extras)
                }
                aintent.putExtra("title", elementFile.fName)
                aintent.putExtra("message", message as Serializable)
                aintent.putExtra("type", ext)
                activity.startActivity(aintent)
            }
        } catch (th: Throwable) {
        }
    }

    /**
     * 文件预览
     */
    @JvmStatic
    fun previewFile(message: IMMessage, activity: BaseActivity<*>, extras: Bundle?) {
        // Online documents have no downloadable file. They open straight in the web editor when
        // editUrl is non-empty; otherwise nothing is opened, because the file branch below sits in
        // the else.
        if (message.getMessageSubType() === MessageType.SubType.MESSAGE_CHAT_ONLINE_DOCUMENT) {
            val onlineDoc: ElementOnlineDoc? = message.getBodyElement() as ElementOnlineDoc?
            if (onlineDoc != null && !TextUtils.isEmpty(onlineDoc.editUrl)) {
                run {
                    // The locale's toString form, for example "en_US", becomes the locale query
                    // parameter of the editor URL.
                    val lang = LocaleHelper.getLocale(activity).toString()
                    try {
                        // The whole message is serialised with Gson, given a "timestamp" field,
                        // and passed to the web plugin under a fixed identifier for the editor
                        // page. Only RemoteException is caught, and the page still opens
                        // afterwards.
                        val msgJson = JSONObject(Gson().toJson(message))
                        msgJson.put("timestamp", message.getMillisTimestamp())
                        val iPlugin: IPlugin? = WebAidlManger.getInterface().iPlugin
                        iPlugin?.setExtraByIdentifier(
                            "com.branoro.document.edit",
                            msgJson.toString()
                        )
                    } catch (e: RemoteException) {
                        MLog.e(e)
                    }
                    // The URL is built by concatenation: with onlineFileId 7, fName "a.docx",
                    // fSize 1024, locale en_US, mid "m1" and sId "s1" it becomes base +
                    // "?onlineFileId=7&fileName=a.docx&fileSize=1024&locale=en_US&msgId=m1&sId=s1".
                    WebHelper.intent(activity).url(
                        (WebAidlManger.getInterface().getIIM()?.getOnLineEditUrl() + ""
                                + "?onlineFileId=" + onlineDoc.onlineFileId + "&fileName=" + Uri.encode(onlineDoc.fName)
                                + "&fileSize=" + onlineDoc.fSize
                                + "&locale=" + lang
                                + "&msgId=" + message.getMid() + "&sId=" + message.getSId()
                                + "")
                    ).from(From.WEB).forceHideTitle(true).start()
                }
                return
            }
        } else {
            // For ordinary file messages, the element file supplies the name that every pattern
            // below is tested against.
            val file: IMElementFile = ImMessageFileHelper.elementFile(message)
            var tail: String? = null
            val name: String? = file.fName
            if (name != null) {
                // The extension is everything after the last dot, lower-cased: "report.v2.docx"
                // gives "docx". A name with no dot gives the whole name, because lastIndexOf
                // returns -1 and substring starts at 0. The value is only used as the "type"
                // passed to openInLocal.
                tail = name.substring(name.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
            }
            // The order of the checks below matters: image, then video, then office or text with
            // the online pattern, then any other previewable type, such as .pdf, through
            // openInLocal.
            if (SUPPORT_PREVIEW_PATTERN.matcher(file.fName).find()) {
                try {
                    if (SUPPORT_PREVIEW_IMAGE_PATTERN.matcher(file.fName).find()) {
                        // 本地预览
                        if (ImMessageFileHelper.hasLocalPath(message)) {
                            run {
                                val aintent =
                                    Intent(activity.packageName + ".UrlImageViewer")
                                aintent.putExtra(
                                    "urlList",
                                    arrayOf(
                                        "file://" + ImMessageFileHelper.getLocalPath(message)!!
                                    )
                                )
                                aintent.putExtra("position", 0)
                                aintent.putExtra("more", false)
                                activity.startActivity(aintent)
                            }
                            // 网络预览
                        } else {
                            // Not on disk: the code subscribes to IMFileEvent before starting the
                            // download, so the completion event cannot arrive before the listener
                            // exists. The subscription receives every file event on the bus and is
                            // bound to the activity lifecycle.
                            downloadSubscriptions[message.id] = downloadEvents(message, activity)
                                .subscribe(object : Consumer<IMFileEvent> {
                                    override fun accept(t: IMFileEvent) {
                                        val request: TransferRequest = t.getRequest()
                                        val imMessage = request.tag as IMMessage
                                        // Matching is by message id, so events from other messages
                                        // downloading at the same time are ignored.
                                        if (imMessage.id == message.id) {
                                            when (t.getState()) {
                                                // On DONE the local path now exists, and the viewer
                                                // opens with it; unlike the local branch, no "more"
                                                // extra is set.
                                                IMFileEvent.STATE.DONE -> {
                                                    downloadSubscriptions.remove(message.id)?.dispose()
                                                    activity.hideTipsDialog()
                                                    run {
                                                        val aintent =
                                                            Intent(activity.packageName + ".UrlImageViewer")
                                                        aintent.putExtra(
                                                            "urlList",
                                                            arrayOf(
                                                                "file://" + ImMessageFileHelper.getLocalPath(
                                                                    message
                                                                )!!
                                                            )
                                                        )
                                                        aintent.putExtra("position", 0)
                                                        activity.startActivity(aintent)
                                                    }
                                                }
                                                // On ERROR the loading dialog is removed and the
                                                // download-failed tip is shown instead of a viewer.
                                                IMFileEvent.STATE.ERROR -> {
                                                    downloadSubscriptions.remove(message.id)?.dispose()
                                                    activity.hideTipsDialog()
                                                    activity.showTips(
                                                        3,
                                                        activity.getString(R.string.p_session_download_document_failed)
                                                    )
                                                }
                                                else -> {}
                                            }
                                        }
                                    }
                                }, Consumer<Throwable> { activity.hideTipsDialog() })
                            // Must come after the subscription above; downLoadFile shows the
                            // loading dialog that the DONE or ERROR handler hides.
                            downLoadFile(message, activity)
                        }
                    } else if (SUPPORT_PREVIEW_VIDEO_PATTERN.matcher(file.fName).find()) {

                        // Videos follow the same local-or-download flow as images, but they open
                        // the player action with the path under "video_path" and the message under
                        // "msg".
                        if (ImMessageFileHelper.hasLocalPath(message)) {
                            run {
                                val aintent = Intent(activity.packageName + ".player")
                                aintent.putExtra("video_path", ImMessageFileHelper.getLocalPath(message))
                                aintent.putExtra("msg", message as Serializable)
                                activity.startActivity(aintent)
                            }
                        } else {
                            // Same subscribe-then-download order as the image branch, with the
                            // player opened on DONE.
                            downloadSubscriptions[message.id] = downloadEvents(message, activity)
                                .subscribe({ t ->
                                    val request: TransferRequest = t.getRequest()
                                    val msg = request.tag as IMMessage
                                    if (msg.id == message.id) {
                                        when (t.getState()) {
                                            IMFileEvent.STATE.DONE -> {
                                                downloadSubscriptions.remove(message.id)?.dispose()
                                                activity.hideTipsDialog()
                                                run {
                                                    val aintent =
                                                        Intent(activity.packageName + ".player")
                                                    aintent.putExtra("msg", message as Serializable)
                                                    aintent.putExtra(
                                                        "video_path",
                                                        ImMessageFileHelper.getLocalPath(message)
                                                    )
                                                    activity.startActivity(aintent)
                                                }
                                            }
                                            IMFileEvent.STATE.ERROR -> {
                                                downloadSubscriptions.remove(message.id)?.dispose()
                                                activity.hideTipsDialog()
                                                activity.showTips(
                                                    3,
                                                    activity.getString(R.string.p_session_download_document_failed)
                                                )
                                            }
                                            else -> {}
                                        }
                                    }
                                }, Consumer<Throwable> { activity.hideTipsDialog() })
                            downLoadFile(message, activity)
                        }
                    } else if (SUPPORT_ONLINE_PATTERN.matcher(file.fName).find()) {
                        try {
                            // Only files with a fileKey can go to the web editor; without one, the
                            // file opens through openInLocal.
                            if (file.fileKey != null) {
                                // The limit is in megabytes: with a limit of 10, any file over 10
                                // * 1024 * 1024 = 10485760 bytes opens in the local document
                                // screen instead of the editor.
                                if (file.fSize > BuildConfigHelper.onLineEditFileSizeLimit() * 1024 * 1024L) {
                                    // 跳文档预览
                                    openInLocal(message, activity, file, extras, tail)
                                } else {
                                    // Same plugin hand-off as the online-document case, but the
                                    // editor URL carries only "?preview=1", so the file details
                                    // reach the page only through the plugin extra set here.
                                    val msgJson =
                                        JSONObject(Gson().toJson(message))
                                    msgJson.put("timestamp", message.getMillisTimestamp())
                                    val iPlugin: IPlugin? =
                                        WebAidlManger.getInterface().iPlugin
                                    iPlugin?.setExtraByIdentifier(
                                        "com.branoro.document.edit",
                                        msgJson.toString()
                                    )
                                    WebHelper
                                        .intent(activity)
                                        .url(WebAidlManger.getInterface().getIIM()?.getOnLineEditUrl() + "" + "?preview=1")
                                        .from(From.WEB).forceHideTitle(true)
                                        .start()
                                }
                            } else {
                                openInLocal(message, activity, file, extras, tail)
                            }
                        } catch (ignore: Throwable) {
                        }
                    } else {
                        // Previewable types that are neither image, video nor online-editable,
                        // such as .pdf, go to the document screens.
                        openInLocal(message, activity, file, extras, tail)
                    }
                } catch (throwable: Exception) {
                    // Any exception from the branches above removes the dialog and shows the
                    // cannot-open toast.
                    activity.hideTipsDialog()
                    ToastUtils.showShort(
                        activity,
                        activity.getString(com.branoro.wrap.R.string.file_picker_can_not_open_this_file)
                    )
                }
            } else {
                //其他类型，使用第三方打开处理
                val aintent =
                    Intent(activity, ChatFileActivity::class.java)
                // Names that fail the preview pattern go to ChatFileActivity with "unknown" set to
                // true, keeping the caller's extras.
                if (extras != null) {
                    aintent.putExtras(extras)
                }
                aintent.putExtra("message", message as Serializable)
                aintent.putExtra("unknown", true)
                activity.startActivity(aintent)
            }
        }
    }

    /**
     * Builds an image-viewer intent for one local file, with "supportFav" false. Unlike
     * previewFile, it targets UrlImageViewerActivity by class rather than by action string.
     */
    fun getPreviewImageIntent(context: Context, path: String): Intent {
        val intent = Intent(context, UrlImageViewerActivity::class.java)
        intent.putExtra("urlList", arrayOf("file://$path"))
        intent.putExtra("position", 0)
        intent.putExtra("supportFav", false)
        return intent
    }

    /**
     * Android获取一个用于打开HTML文件的intent
     */
    fun getHtmlFileIntent(path: String): Intent {
        val uri = Uri.parse(path).buildUpon()
            .encodedAuthority("com.android.htmlfileprovider")
            .scheme("content").encodedPath(path).build()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "text/html")
        return intent
    }

    /**
     * Android获取一个用于打开图片文件的intent
     */
    fun getImageFileIntent(context: Context, path: String): Intent {
        // The typed helpers that follow all delegate to getFileIntent and differ only in the MIME
        // type they pass.
        return getFileIntent(context, path, "image/*")
    }

    /**
     * Android获取一个用于打开PDF文件的intent
     */
    fun getPdfFileIntent(context: Context, path: String): Intent {
        return getFileIntent(context, path, "application/pdf")
    }

    /**
     * Android获取一个用于打开文本文件的intent
     */
    fun getTextFileIntent(context: Context, path: String): Intent {
        return getFileIntent(context, path, "text/plain")
    }

    /**
     * Android获取一个用于打开音频文件的intent
     */
    fun getAudioFileIntent(context: Context, path: String): Intent {
        val intent = Intent("android.intent.action.VIEW")
        intent.putExtra("oneshot", 0)
        intent.putExtra("configchange", 0)
        val uri =
            FileProvider7.getUriForFile(
                context,
                File(path)
            )
        intent.setDataAndType(uri, "audio/*")
        return intent
    }

    /**
     * Android获取一个用于打开视频文件的intent
     */
    fun getVideoFileIntent(context: Context, path: String): Intent {
        val intent = Intent("android.intent.action.VIEW")
        intent.putExtra("oneshot", 0)
        intent.putExtra("configchange", 0)
        val uri =
            FileProvider7.getUriForFile(
                context,
                File(path)
            )
        intent.setDataAndType(uri, "video/*")
        return intent
    }

    /**
     * Android获取一个用于打开CHM文件的intent
     */
    fun getChmFileIntent(context: Context, path: String): Intent {
        return getFileIntent(context, path, "application/x-chm")
    }

    /**
     * Android获取一个用于打开Word文件的intent
     */
    fun getWordFileIntent(context: Context, path: String): Intent {
        return getFileIntent(context, path, "application/msword")
    }

    /**
     * Android获取一个用于打开Excel文件的intent
     */
    fun getExcelFileIntent(context: Context, path: String): Intent {
        return getFileIntent(context, path, "application/vnd.ms-excel")
    }

    /**
     * Android获取一个用于打开PPT文件的intent
     */
    fun getPptFileIntent(context: Context, path: String): Intent {
        return getFileIntent(context, path, "application/vnd.ms-powerpoint")
    }

    /**
     * Shared builder: ACTION_VIEW with CATEGORY_DEFAULT and a content URI from FileProvider7 for
     * the path. No read grant is added here; shareFile adds FLAG_GRANT_READ_URI_PERMISSION on API
     * 24 and later.
     */
    fun getFileIntent(context: Context, path: String, type: String): Intent {
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setDataAndType(
            FileProvider7.getUriForFile(
                context, File(path)
            ), type
        )
        return intent
    }

    /**
     * Android获取一个用于打开APK文件的intent
     */
    fun getApkFileIntent(context: Context, path: String): Intent {
        // shareFile uses this only for the "apk" extension, and starts it even when the resolved
        // handler is the package installer.
        return getFileIntent(context, path, "application/vnd.android.package-archive")
    }

    /**
     * 非常用文件类型
     */
    fun getAllIntent(context: Context, path: String): Intent {
        return getFileIntent(context, path, "*/*")
    }

    fun getZipIntent(context: Context, path: String): Intent {
        // shareFile sends rar, zip and 7z files here; the MIME type follows the extension, with
        // gzip as the fallback.
        return getFileIntent(
            context, path,
            MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(File(path).extension.lowercase(Locale.getDefault()))
                ?: "application/x-gzip"
        )
    }

    /**
     * Opens a message's file in another app, downloading it first when needed. A local copy goes
     * straight to openThirdFile. Otherwise the method subscribes to IMFileEvent before calling
     * downLoadFile, and the DONE event for this message id opens the file. Exceptions during setup
     * are logged and the dialog is hidden.
     */
    fun openFileByThirdPart(message: IMMessage, activity: BaseActivity<*>) {
        try {
            if (ImMessageFileHelper.hasLocalPath(message)) {
                activity.hideTipsDialog()
                openThirdFile(message, activity)
            } else {
                downloadSubscriptions[message.id] = downloadEvents(message, activity)
                    .subscribe({ t ->
                        val request: TransferRequest = t.getRequest()
                        val imMessage = request.tag as IMMessage
                        if (imMessage.id == message.id) {
                            when (t.getState()) {
                                IMFileEvent.STATE.DONE -> {
                                    downloadSubscriptions.remove(message.id)?.dispose()
                                    activity.hideTipsDialog()
                                    openThirdFile(message, activity)
                                }
                                IMFileEvent.STATE.ERROR -> {
                                    downloadSubscriptions.remove(message.id)?.dispose()
                                    activity.hideTipsDialog()
                                    activity.showTips(
                                        3,
                                        activity.getString(R.string.p_session_download_document_failed)
                                    )
                                }
                                else -> {}
                            }
                        }
                    }, Consumer<Throwable> { throwable ->
                        activity.hideTipsDialog()
                        MLog.e(throwable)
                    })
                downLoadFile(message, activity)
            }
        } catch (throwable: Throwable) {
            activity.hideTipsDialog()
            MLog.e(throwable)
        }
    }

    fun openThirdFile(message: IMMessage, activity: BaseActivity<*>) {
        // The file must exist on disk at its local path. Files that MxFileManager reports as
        // encrypted are not passed on here; the user sees a notice dialog instead. Plain files go
        // on to shareFile.
        val filePath = ImMessageFileHelper.getLocalPath(message)
        if (filePath != null && File(filePath).exists()) {
            if (MxFileManager.isEncrypted(activity, filePath)) {
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.p_custom_decrypted_file_tip))
                    .setPositiveButton(com.branoro.wrap.R.string.ok, null).show()
            } else {
                shareFile(message, activity)
            }
        } else {
            ToastUtils.showShort(activity, R.string.file_err_not_found)
        }
    }

    private fun shareFile(message: IMMessage, activity: BaseActivity<*>) {
        // On an IO thread, copies the local file into getExternalFilesDir("MxFiles") as
        // "mx_security_decrypted_prefix_" plus the original name. On the main thread it then picks
        // an intent by extension and starts it. The target name is fixed per file name, so sharing
        // the same file again overwrites the earlier copy.
        Flowable.just(message)
            .doOnSubscribe { activity.showLoading() }
            .map { message1: IMMessage ->
                val file =
                    File(ImMessageFileHelper.getLocalPath(message1))
                // The name comes from the body's fName, not from the local file. File(...).name
                // drops any directory part, so "dir/a.pdf" becomes "a.pdf".
                val suffix = File(JSONObject(message.body).optString("fName")).name
                val shareFile =
                    File(activity.getExternalFilesDir("MxFiles"), "mx_security_decrypted_prefix_$suffix")
                // use closes both streams even if copyFile throws partway through.
                FileOutputStream(shareFile).use { fileOutputStream ->
                    FileInputStream(file).use { inputStream ->
                        copyFile(inputStream, fileOutputStream)
                    }
                }
                shareFile
            }
            .doFinally { activity.hideTipsDialog() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file: File ->
                val name = file.name
                // The extension is taken after the last dot of the copy's name, so "a.PDF" gives
                // "pdf" and "a.b.mp4" gives "mp4".
                val end = name.substring(name.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
                val param = file.path
                val intent: Intent
                if (end == "m4a" || end == "mp3" || end == "mid" || end == "xmf" || end == "ogg" || end == "wav") {
                    intent = getAudioFileIntent(activity, param)
                } else if (end == "3gp" || end == "mp4") {
                    intent = getVideoFileIntent(activity, param)
                } else if (end == "jpg" || end == "gif" || end == "png" || end == "jpeg" || end == "bmp") {
                    intent = getImageFileIntent(activity, param)
                } else if (end == "apk") {
                    intent = getApkFileIntent(activity, param)
                } else if (end == "ppt" || end == "pptx") {
                    intent = getPptFileIntent(activity, param)
                } else if (end == "xls" || end == "xlsx") {
                    intent = getExcelFileIntent(activity, param)
                } else if (end == "doc" || end == "docx") {
                    intent = getWordFileIntent(activity, param)
                } else if (end == "chm") {
                    intent = getChmFileIntent(activity, param)
                } else if (end == "txt") {
                    intent = getTextFileIntent(activity, param)
                } else if (end == "pdf") {
                    intent = getPdfFileIntent(activity, param)
                } else if (end == "rar" || end == "zip" || end == "7z") {
                    intent = getZipIntent(activity, param)
                } else {
                    intent = getAllIntent(activity, param)
                }
                try {
                    // From API 24 the FileProvider7 content URI needs an explicit read grant for
                    // the receiving app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // Resolves the default handler first, so a type with no viewer produces a
                    // toast rather than an exception from startActivity.
                    val packageInfo = activity.getPackageManager().resolveActivity(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    if (packageInfo != null) {
                        if (TextUtils.equals("apk", end)
                        ) {
                            activity.startActivity(intent)
                        } else {
                            val name1 = packageInfo.activityInfo.name
                            // For non-apk files, resolving to the package installer counts as
                            // having no suitable viewer, and the user is told the type cannot be
                            // opened.
                            if (name1.contains("PackageInstallerActivity")) {
                                ToastUtils.showShort(
                                    activity,
                                    activity.getString(
                                        com.branoro.wrap.R.string.check_file_type_access_err,
                                        end
                                    )
                                )
                            } else {
                                activity.startActivity(intent)
                            }
                        }
                    } else {
                        // No activity matches the intent: the toast names the extension that could
                        // not be opened.
                        ToastUtils.showShort(
                            activity,
                                activity.getString(
                                com.branoro.wrap.R.string.check_file_type_access_err,
                                end
                            )
                        )
                    }
                } catch (throwable: Throwable) {
                    ToastUtils.showShort(
                        activity,
                        activity.getString(
                            com.branoro.wrap.R.string.check_file_type_access_err,
                            end
                        )
                    )
                    MLog.e(throwable)
                }
                activity.hideTipsDialog()
            }) { throwable: Throwable ->
                ToastUtils.showShort(
                    activity,
                    activity.getString(com.branoro.wrap.R.string.file_picker_can_not_open_this_file)
                )
                MLog.e(throwable)
            }
    }

    @Throws(Exception::class)
    fun compressVideo(context: Context, items: Collection<Item>): List<Item> {
        val outputItems: MutableList<Item> = ArrayList()
        for (inputItem in items) {
            if (inputItem.isVideo) {
                // externalCacheDir is forced non-null with !!, so when it is unavailable a
                // NullPointerException is thrown before any processing.
                val cacheDir = File(
                    context.externalCacheDir!!.absolutePath + File.separator + "mxCompressorFileDir"
                )
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }
                // Names start from the current millisecond value T plus "_compress". On a clash a
                // counter is appended: T_compress.mp4, then T_compress1.mp4, then T_compress2.mp4.
                val orderName = StringBuilder(System.currentTimeMillis().toString() + "_compress")
                var file = File(cacheDir, orderName.toString() + ".mp4")
                var index = 0
                while (file.exists()) {
                    file = File(
                        cacheDir, orderName.toString() + ++index + ".mp4"
                    )
                }
                val outputPath = file.absolutePath
                val startTime = System.currentTimeMillis()
                //压缩文件到私有目录
                VideoProcessor.processor(context)
                    .input(inputItem.uri) // input video uri
                    .output(outputPath) // output video path
                    .bitrate(1500 * 1000)
                    .frameRate(15)
                    .dropFrames(true)
                    .process()
                MLog.d("compressor", "本次压缩耗时：" + (System.currentTimeMillis() - startTime))
                // The item is updated only when the output file exists; otherwise it keeps its
                // original uri and path and is still returned.
                if (File(outputPath).exists()) {
                    // If GalleryLoader returns no uri for the new file, the original uri is kept,
                    // but path is still switched to the compressed file.
                    var newUri = GalleryLoader.getUri(context, outputPath)
                    if (newUri == null) {
                        newUri = inputItem.uri //转换失败，还原原始资源
                    }
                    inputItem.uri = newUri
                    inputItem.path = outputPath
                }
                outputItems.add(inputItem)
            } else {
                outputItems.add(inputItem)
            }
        }
        return outputItems
    }

    @JvmStatic
    @McAspect
    fun clickOnlineDoc(activity: BaseActivity<*>, msg: IMMessage) {
    }
}

/*
 * Runs the net-disk transfer queue for both directions, keeping each transfer as a TransmissionDao
 * record and announcing changes on EventBus. download and upload do their disk and network setup
 * in GlobalScope coroutines on the IO dispatcher, create a record, then start a download task or a
 * Retrofit-style upload Observable. The download and upload success and error helpers close a
 * record by stamping finishTime and status 1 or 5, and signal TransWatchEvent with false for
 * downloads and true for uploads. getFilePath must rebuild exactly the path download chose, so
 * downloadUrl, getFileNameFromPath and downloadPath have to stay consistent with each other.
 * The toasts go to the main thread, as a toast needs a Looper thread.
 */
package com.drarezo.lenovo.utils

import android.content.Context
import android.content.Intent
import app.core.im.sdk.manager.TeamManager
import com.google.gson.Gson
import com.drarezo.base.AppManager
import com.drarezo.http.result.Result
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.lenovo.database.FileDao
import com.drarezo.lenovo.database.TransmissionDao
import com.drarezo.lenovo.http.AddShareFileExtVo
import com.drarezo.lenovo.http.LenovoClient
import com.drarezo.lenovo.http.TransmissionDownloadListener
import com.drarezo.lenovo.http.UploadFile2PersonalVo
import com.drarezo.lenovo.model.CapacityInfo
import com.drarezo.lenovo.model.FileInfo
import com.drarezo.lenovo.model.PluginUploadArgsInfo
import com.drarezo.lenovo.model.TransmissionInfo
import com.drarezo.lenovo.model.TransmissionWrap
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.AlgorithmUtils
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.FileUtils
import com.drarezo.util.MainThreadUtils
import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.connect.R
import com.liulishuo.okdownload.DownloadTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 * A singleton whose coroutines run in GlobalScope, so they outlive any screen that starts them and
 * are never cancelled from here.
 */
object TransmissionHelper {


    /**
     * Does nothing when fileInfo is null. If the local target file already exists, it only records
     * the transfer with status 1, the value downloadSuccess writes; otherwise it records status 3
     * and starts a task.
     */
    fun download(fileInfo: FileInfo?) {
        GlobalScope.launch(Dispatchers.IO) {
            MLog.i("download start ${Thread.currentThread().name}")
            fileInfo?.let {
                it.size?.let { size ->
                    if (LenovoHelper.isNumber(size)) {
                        // Rewrites a purely numeric byte count into FileUtils' readable form
                        // before the lookup below, so the FileDao query and the stored record both
                        // use the formatted size.
                        it.size = FileUtils.byte2FitMemorySize(size.toLong())
                    }
                }

                val fileName = getFileNameFromPath(it.path)
                val url = downloadUrl(it.neid, it.nsid, it.groupSign)
                val md5 = AlgorithmUtils.MD5.getMd5(url)
                // The target path depends only on the url and the file name, so the same neid,
                // nsid and groupSign always resolve to the same local file.
                val path = downloadPath(url, fileName)
                val downloaded = File(path).exists()
                //如果存在则提醒用户已经下载过
                val file = FileDao.getFile(it.neid ?: "", it.size ?: "")
                if (file != null) {
                    // Carries over the stored id so this FileInfo refers to the row already in
                    // FileDao.
                    it.id = file.id
                }
                it.uid = MucSdk.uid()
                if (!downloaded) {
                    MainThreadUtils.runOnUiThread { ToastUtils.showShort(ConnectApplication.getInstance(), R.string.sd_share_list_download) }
                    val info = TransmissionDao.createOrUpdate(1, 3, it, url, path, md5)
                    val listener = TransmissionDownloadListener(info)
                    // parentFile is never null here, because downloadPath always joins a directory
                    // and the name with a separator.
                    val task = createDownloadTask(url, File(path).parentFile!!, fileName)
                    task.enqueue(listener)
                } else {
                    MainThreadUtils.runOnUiThread { ToastUtils.showShort(ConnectApplication.getInstance(), R.string.sd_task_done) }
                    TransmissionDao.createOrUpdate(1, 1, it, url, path, md5)
                }

            }
        }
    }

    /**
     * Writes progress first, then re-reads the row so the posted TransProgressEvent carries the
     * stored values; no event is posted if the row is missing.
     */
    fun updateProgress(fileId: Long, current: Long, total: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            TransmissionDao.updateProgress(fileId, current, total)
            TransmissionDao.queryByFileId(fileId)?.let {
                EventBus.getDefault().post(TransProgressEvent(it))
            }
        }
    }

    /**
     * Only persists the status; unlike updateProgress, it posts no event.
     */
    fun updateStatus(fileId: Long, status: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            TransmissionDao.updateStatus(fileId, status)
        }
    }


    /**
     * Arguments are interpolated without encoding, so a null neid, nsid or groupSign appears as
     * the literal text "null" in the query.
     */
    internal fun downloadUrl(neid: String?, nsid: String?, groupSign: Int?): String {
        return "${BuildConfigHelper.mndApi()}lenovo/download/file?neid=$neid&nsid=$nsid&groupSign=$groupSign"
    }

    /**
     * Status 5 marks a failed download; TransRefreshEvent makes list observers reload.
     */
    internal fun downloadError(info: TransmissionInfo?) {
        info?.apply {
            finishTime = System.currentTimeMillis()
            status = 5
            TransmissionDao.dao().createOrUpdate(this)
        }
        EventBus.getDefault().post(TransRefreshEvent())
        TransWatchEvent.error(false)
    }

    /**
     * Unlike uploadSuccess, no TransRefreshEvent is posted on success.
     */
    internal fun downloadSuccess(info: TransmissionInfo?) {
        info?.apply {
            finishTime = System.currentTimeMillis()
            status = 1
            TransmissionDao.dao().createOrUpdate(this)
        }
        TransWatchEvent.success(false)
    }

    /**
     * Each url gets its own directory, named by the MD5 of the url, under the external
     * "lenovoNetDisk" folder; clear and clearDone delete that whole directory. The mkdirs call is
     * a side effect, so merely computing a path creates the folder.
     */
    internal fun downloadPath(url: String, fileName: String): String {
        val context = ConnectApplication.getInstance()
        val filesDir = context.getExternalFilesDir("lenovoNetDisk")
        val downloadFileRoot = File("${filesDir?.path}${File.separator}${AlgorithmUtils.MD5.getMd5(url)}")
        if (!downloadFileRoot.exists()) {
            downloadFileRoot.mkdirs()
        }
        return "${downloadFileRoot.path}${File.separator}$fileName"
    }

    /**
     * The access token is wrapped as a one-element list under the "accessToken" key and passed to
     * the builder alongside the fixed settings.
     */
    private fun createDownloadTask(url: String, file: File, fileName: String): DownloadTask {
        val map = mutableMapOf<String, List<String>>()
        val list = mutableListOf<String>()
        list.add(MucSdk.accessToken())
        map["accessToken"] = list
        return DownloadTask.Builder(url, file)
                .setFilename(fileName)
                .setFilenameFromResponse(false)
                .setPassIfAlreadyCompleted(true)
                .setConnectionCount(1)
                .setPreAllocateLength(false)
                .setMinIntervalMillisCallbackProcess(100)
                .setWifiRequired(false)
                .setAutoCallbackToUIThread(true)
                .setPriority(0)
                .setReadBufferSize(4 * 1024)
                .setFlushBufferSize(16 * 1024)
                .setSyncBufferSize(64 * 1024)
                .setSyncBufferIntervalMillis(2000)
                .setHeaderMapFields(map)
                .build()
    }

    /////////////////////////////////////////////////////上传////////////////////////////
    fun upload(argsInfo: PluginUploadArgsInfo, file: File) {
        // Uploads are keyed by the MD5 of the file's contents rather than its path, combined by
        // argsInfo.toUniqueId into the record identifier.
        GlobalScope.launch(Dispatchers.IO) {
            val md5 = AlgorithmUtils.MD5.getMd5(file)
            val identifier = argsInfo.toUniqueId(md5)
            TransmissionDao.queryByIdentifier(identifier)
            // The FileInfo mirrors the remote entry: path is "/" plus the local name, pathType is
            // "self" or "ent" from isSelf, and the size is the getFileSizeStr string.
            val fileInfo = FileInfo(
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    System.currentTimeMillis().toString(),
                    argsInfo.neid,
                    argsInfo.nsid,
                    "/${file.name}",
                    if (argsInfo.isSelf) "self" else "ent",
                    "rev",
                    getFileSizeStr(file.length()),
                    true,
                    null,
                    null,
                    argsInfo.uType,
                    null
            )
            fileInfo.uid = MucSdk.uid()
            MainThreadUtils.runOnUiThread { ToastUtils.showShort(ConnectApplication.getInstance(), R.string.sd_share_list_download) }
            // Upload records use 2 where downloads use 1, and store the local file path, so
            // getFilePath returns that local file for them.
            val info = TransmissionDao.createOrUpdate(2, 3, fileInfo, "", file.path, identifier)

            //http prams
            val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data; charset=utf-8"), file)
            val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestFile)
            // Group shares send an AddShareFileExtVo with team and account metadata; personal
            // uploads send an UploadFile2PersonalVo. Either is serialized as JSON into its own
            // multipart part.
            val uploadFileVo: RequestBody = if (argsInfo.isGroupShare) {//共享群
                val uploadVo = AddShareFileExtVo()
                uploadVo.fapp = MucSdk.appKey()
                uploadVo.fname = MucSdk.curUserInfo()?.name
                uploadVo.from = MucSdk.uid()
                uploadVo.id = argsInfo.groupId
                val shareFileExtVo = AddShareFileExtVo.ShareFileExtVo()
                shareFileExtVo.fileName = file.name
                shareFileExtVo.fileSize = file.length().toString()
                shareFileExtVo.fileType = FileUtils.getFileExtension(file.name)
                shareFileExtVo.accountApp = MucSdk.appKey()
                shareFileExtVo.account = MucSdk.uid()
                shareFileExtVo.accountName = uploadVo.fname
                val targetPath = argsInfo.targetPath
                if (targetPath.isNullOrBlank()) {
                    shareFileExtVo.toPath = "/${file.name}"
                } else {
                    // targetPath is joined directly to the name, so it must end with "/": "/docs/"
                    // with "a.pdf" gives "/docs/a.pdf".
                    shareFileExtVo.toPath = "$targetPath${file.name}"
                }
                shareFileExtVo.teamId = argsInfo.groupId
                // The team name comes from the local team cache only and is null when the group is
                // not cached.
                shareFileExtVo.teamName = TeamManager.getInstance().getTeam(argsInfo.groupId ?: "", DataFetchType.LOCAL)?.name
                uploadVo.teamShareFile = shareFileExtVo
                RequestBody.create(MediaType.parse("multipart/form-data"), Gson().toJson(uploadVo))
            } else {
                val uploadVo = UploadFile2PersonalVo()
                uploadVo.fileName = file.name
                uploadVo.fileType = FileUtils.getFileExtension(file.name)
                uploadVo.path = "/${file.name}"
                uploadVo.pathType = if (argsInfo.isSelf) "self" else "ent"
                RequestBody.create(MediaType.parse("multipart/form-data"), Gson().toJson(uploadVo))
            }

            //start to upload
            val listener = uploadListener(fileInfo)
            // The endpoint follows the same isGroupShare choice as the request body built above,
            // so the two must stay in step.
            val upload = if (argsInfo.isGroupShare) {
                LenovoClient.uploadClient(listener).uploadTeamFile(body, uploadFileVo)
            } else {
                LenovoClient.uploadClient(listener).uploadLocalFile(body, uploadFileVo)
            }
            upload.subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        MainThreadUtils.runOnUiThread { ToastUtils.showShort(ConnectApplication.getInstance(), R.string.sd_share_list_download) }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Success is recorded only when the result reports isSuccess.
                        if (it.isSuccess) {
                            val gson = Gson()
                            // Serializing and parsing again converts the untyped response data
                            // into a FileInfo.
                            val uploaded = gson.fromJson(gson.toJson(it.data), FileInfo::class.java)
                            uploaded?.let {
                                val queryFile = FileDao.getFile(argsInfo.neid ?: "", argsInfo.nsid ?: "")
                                queryFile?.let { stored ->
                                    stored.errcode = uploaded.errcode
                                    stored.neid = uploaded.neid
                                    stored.creator = uploaded.creator
                                    stored.rev = uploaded.rev
                                    stored.updatorUid = uploaded.updatorUid
                                    stored.errmsg = uploaded.errmsg
                                    stored.dir = uploaded.dir
                                    stored.pathType = uploaded.pathType
                                    stored.path = uploaded.path
                                    stored.creatorUid = uploaded.creatorUid
                                    stored.nsid = uploaded.nsid
                                    stored.size = uploaded.size
                                    stored.modified = uploaded.modified
                                    stored.updator = uploaded.updator
                                    stored.desc = uploaded.desc
                                    FileDao.dao().createOrUpdate(stored)
                                }
                            }
                            uploadSuccess(info)
                        } else {
                            uploadError(info)
                        }
                        MLog.i(Gson().toJson(it))
                    }, {
                        // A transport failure marks the record with status 5, so resumeAll and
                        // list refreshes see it as failed.
                        uploadError(info)
                        MLog.e(it)
                    })
        }
    }

    /**
     * Same bookkeeping as downloadError, but flags the watch event as an upload.
     */
    internal fun uploadError(info: TransmissionInfo?) {
        info?.apply {
            finishTime = System.currentTimeMillis()
            status = 5
            TransmissionDao.dao().createOrUpdate(this)
        }
        EventBus.getDefault().post(TransRefreshEvent())
        TransWatchEvent.error(true)
    }

    /**
     * Posts TransRefreshEvent as well as the watch event, so upload lists reload on success.
     */
    internal fun uploadSuccess(info: TransmissionInfo?) {
        info?.apply {
            finishTime = System.currentTimeMillis()
            status = 1
            TransmissionDao.dao().createOrUpdate(this)
        }
        EventBus.getDefault().post(TransRefreshEvent())
        TransWatchEvent.success(true)
    }

    /////////////////////////////////////////////////////上传///////////////////////////


    fun getFileSizeStr(fileSize: Long): String {
        val fileSizeString: String
        fileSizeString = if (fileSize >= 1073741824) {
            BigDecimal(fileSize * 1.0 / 1024 / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() + "G"
        } else if (fileSize >= 1048576) {
            BigDecimal(fileSize * 1.0 / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() + "M"
        } else {
            BigDecimal(fileSize * 1.0 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString() + "K"
        }
        return fileSizeString
    }

    fun getFileNameFromPath(path: String?): String {
        if (path != null) {
            // Keeps the text after the last "/": "/a/b.txt" gives "b.txt". Without a slash,
            // lastIndexOf returns -1, so the whole string is kept; null gives "".
            return path.substring(path.lastIndexOf("/") + 1)
        }
        return ""
    }

    /**
     * Downloads, transType 1, recompute the path from the file's neid, nsid, groupSign and path,
     * exactly as download did. Other records use the stored local path, or "" if it is null.
     */
    fun getFilePath(wrap: TransmissionWrap): File {
        return if (wrap.info.transType == 1) {
            val file = wrap.info.file
            val fileName = getFileNameFromPath(file?.path)
            val url = downloadUrl(file?.neid, file?.nsid, file?.groupSign)
            val downloadPath = downloadPath(url, fileName)
            File(downloadPath)
        } else {
            File(wrap.info.path ?: "")
        }
    }

    fun clear(wrap: TransmissionWrap?) {
        wrap?.let {
            GlobalScope.launch(Dispatchers.IO) {
                if (wrap.info.transType == 1) {
                    // For downloads, the whole per-url directory is deleted, not only the file,
                    // because downloadPath made one directory per url.
                    FileUtils.deleteFile(getFilePath(wrap).parentFile)
                }
                FileDao.dao().delete(wrap.info.file)
                TransmissionDao.dao().delete(wrap.info)
                EventBus.getDefault().post(TransDeleteEvent(wrap))
            }
        }
    }

    /**
     * An empty list is filtered out, so nothing is deleted, but doFinally still posts the refresh.
     * Only entries with status 1 are removed. A null id is collected as 0.
     */
    fun clearDone(list: MutableList<TransmissionWrap>) {
        Observable.just(list)
                .filter {
                    it.isNotEmpty()
                }.doOnNext {
                    val fileIds = mutableListOf<Long>()
                    val transIds = mutableListOf<Long>()
                    list.forEach {
                        // runCatching lets one failing entry be skipped without stopping the rest
                        // of the batch; the bulk deletes below still run.
                        runCatching {
                            if (it.info.status == 1) {
                                fileIds.add(it.info.file?.id ?: 0)
                                transIds.add(it.info.id ?: 0)

                                if (it.info.transType == 1) {
                                    FileUtils.deleteFile(getFilePath(it).parentFile)
                                }
                            }
                        }
                    }
                    FileDao.dao().deleteIds(fileIds)
                    TransmissionDao.dao().deleteIds(transIds)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    EventBus.getDefault().post(TransRefreshEvent())
                }.subscribe({

                }, {
                    MLog.e(it)
                })
    }

    fun clickDoneItem(wrap: TransmissionWrap) {
        // Does nothing when no activity is current. Opens the file through an implicit intent
        // whose action is the package name plus ".FileEntryActivity", passing the path and name as
        // extras.
        AppManager.getCurrentActivity()?.run {
            val file = getFilePath(wrap)
            val intent = Intent("${this.packageName}.FileEntryActivity")
            intent.putExtra("path", file.path)
            intent.putExtra("name", file.name)
            this.startActivity(intent)
        }
    }

    /**
     * Each read builds a fresh request Observable; nothing is sent until a caller subscribes.
     */
    val capacity: Observable<Result<CapacityInfo>>
        get() = LenovoClient.getClient().capacity()

    fun pauseAll(list: MutableList<TransmissionWrap>?) {
    }

    /**
     * Restarts only wraps whose viewType is 4 and whose status is 5, the value the error helpers
     * write, by running download again. Upload records are not retried here.
     */
    fun resumeAll(list: MutableList<TransmissionWrap>?) {
        list?.filter { it.viewType == 4 }
                ?.forEach {
                    if (it.info.status == 5) {
                        download(it.info.file)
                    }
                }
    }

    /**
     * Runs TransmissionDao.resetOngoingToError on the IO dispatcher; the context parameter is not
     * used.
     */
    fun resetTransmissionData(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            TransmissionDao.resetOngoingToError()
        }
    }
}

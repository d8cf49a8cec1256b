/*
 * Checks whether a file message can still be downloaded, drives chunked downloads and serves
 * upload and download requests to the file server. A remote check sends a file-info request whose
 * response reaches a callback registered under its sequence number, and a false answer is stored
 * in a persistent set of missing file ids that later checks read first. A download starts with
 * downloadCheck, which repairs or resumes the stored transfer state, and each call to downloadFile
 * then asks for the next chunk of at most 50000 bytes from the stored offset. Cmd builds protobuf
 * packets and sends them on a shared cached thread pool.
 */
package com.drarezo.im.api.manager

import com.google.protobuf.ByteString
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.model.FileStateInfo
import com.drarezo.im.api.model.IMFile
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.FileCmdType
import com.drarezo.im.api.type.PullFileDataResultCode
import com.drarezo.im.api.utils.FileUtil
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.im.api.utils.ImTextUtils
import com.drarezo.im.network.file.FileHelper
import com.drarezo.imfile.FileSDK
import com.drarezo.imfile.api.logger.FileLog
import app.core.sdk.base.manager.DeviceInfo
import app.core.sdk.base.manager.FileStateStore
import app.core.im.sdk.manager.TeamManager
import app.message.ResponseCallback
import app.message.CallbackRegistry
import app.core.sdk.user.UserHelper
import app.core.sdk.file.FileTaskHelper
import app.core.sdk.util.Md5Helper
import app.core.sdk.util.ProtoText
import app.core.sdk.message.PacketCodec
import app.core.sdk.internal.manager.SqGenerator
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.sql.SQLException
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object FileBean {
    /**
     * Shared by every Cmd sender so that packet building, MD5 hashing and socket writes run off
     * the caller's thread.
     */
    private val threads: Executor = Executors.newCachedThreadPool()
    /**
     * Key of the persistent string set that holds the ids of files found missing on the server.
     */
    const val FILE_NOT_FOUND_KEY_LIST = "fileNotExistCacheList"
    @JvmStatic
    fun checkFileCanDown(message: IMMessage): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            checkFileCanDownP(
                message,
                object : ResponseCallback<Boolean> {
                    override fun callback(result: Boolean) {
                        // A disposed emitter means the subscriber is gone or the timeout fired, so
                        // a late answer is dropped.
                        if (!emitter.isDisposed) {
                            emitter.onNext(result)
                            emitter.onComplete()
                        }
                    }
                })
        }.subscribeOn(DeviceInfo.get().io())
            .timeout(15, TimeUnit.SECONDS)
            .map { exist: Boolean ->
                if (!exist) updateFileNotExistP(message)
                exist
            }
    }

    private fun checkFileCanDownP(
        message: IMMessage,
        callback: ResponseCallback<Boolean>
    ) {
        // For V5 files no local or remote check is made, and the answer is always true.
        if (ImMessageFileHelper.isWithV5File(message)) {
            callback.callback(true)
            return
        }
        val id = ImMessageFileHelper.id(message)
        // A null id, or one that contains '%', throws here instead of reaching the server.
        if (id == null || id.contains("%")) {
            throw RuntimeException("task is null!")
        }
        //文件已被删除时，拦截消息拉取
        if (isFileNotExistCacheP(message)) {
            callback.callback(false)
            return
        }
        // The callback is stored under the new sequence number inside receiveFileReq, and it is
        // called when the offline file-info response arrives.
        Cmd.receiveFileReq(
            MIMClient.getManager(SqManager::class.java).generateSq(),
            MIMClient.getUsername(),
            id,
            IMFile.FileType.FILE_TYPE_OFFLINE,
            0,
            callback
        )
    }

    @JvmStatic
    fun checkFileRemoteDelByCache(message: IMMessage): Observable<Boolean> {
        return Observable.create { observableEmitter: ObservableEmitter<Boolean> ->
            observableEmitter.onNext(
                isFileNotExistCacheP(
                    message
                )
            )
            observableEmitter.onComplete()
        }.subscribeOn(DeviceInfo.get().io())
    }

    @Throws(Exception::class)
    private fun checkGroupFileCanDownP(message: IMMessage): Boolean {
        if (ImMessageFileHelper.isWithV5File(message)) {
            return true
        }
        val id = ImMessageFileHelper.id(message)
        if (id == null || id.contains("%")) {
            throw RuntimeException("task is null!")
        }
        val sId = message.getSId()
        //文件已被删除时，拦截消息拉取
        if (isFileNotExistCacheP(message)) {
            return false
        } else {
            return TeamManager.getInstance().checkFileExist(sId, id)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun downloadCheck(taskId: String, message: IMMessage? = null): Boolean {
        return try {
            // Resolves the original in-session task id, which the file-exists handler needs
            // instead of the given id.
            val task = getOrgTaskId(taskId)// 重新回溯
            val fileInfo = FileStateStore.get().fetchFileInfoByTaskId(taskId)
                ?: return false

            if (fileInfo.transState === FileStateInfo.TRANS_STATE.DONE) {
                val exists = File(fileInfo.filePath).exists()
                val fileSize = FileUtil.getFileSize(fileInfo.filePath)
                // A DONE record whose file is missing or has a different size is reset to
                // PREPARATION with zero progress. Control then falls through to the later state
                // checks, and the method returns false so the file is fetched again.
                if (!exists || fileSize != fileInfo.fileSize) {
                    FileLog.e("#文件检查 文件已被删除 正在重新下载", taskId)
                    fileInfo.dataSize = 0
                    fileInfo.offset = 0
                    fileInfo.transState =
                        FileStateInfo.TRANS_STATE.PREPARATION
                    UserHelper.get().fileDao.saveFileInfo(fileInfo)
                } else {
                    FileLog.i("#文件检查 本地已存在对应文件", taskId)
                    FileTaskHelper.onFileExists(task, fileInfo, null, message)
                    return true
                }
            }
            if (fileInfo.transState === FileStateInfo.TRANS_STATE.TRANSING) {
                FileLog.e("#文件检查 文件正在下载中", taskId)
                return false
            }
            // A paused transfer is marked TRANSING and keeps its offset, so the next chunk resumes
            // where it stopped.
            if (fileInfo.transState === FileStateInfo.TRANS_STATE.PAUSE) {
                FileLog.e("#文件检查 文件暂停下载", taskId)
                fileInfo.transState =
                    FileStateInfo.TRANS_STATE.TRANSING
                UserHelper.get().fileDao.saveFileInfo(fileInfo)
            }
            // An error restarts the download from zero and deletes the partial file so no stale
            // bytes remain.
            if (fileInfo.transState === FileStateInfo.TRANS_STATE.ERROR) {
                FileLog.e("#文件检查 文件出错,正在重新下载", taskId)
                fileInfo.offset = 0
                fileInfo.dataSize = 0
                fileInfo.transState =
                    FileStateInfo.TRANS_STATE.PREPARATION
                UserHelper.get().fileDao.saveFileInfo(fileInfo)
                FileUtil.deleteFile(fileInfo.filePath)
            }
            false
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun downloadFile(taskId: String, transMode: IMFile.FileType): Int {
        val downloadDir = FileSDK.getOption().downloadDir
        val dir = File(downloadDir)
        if (!dir.exists()) {
            //创建文件夹
            dir.mkdirs()
        }
        var resultCode = 0
        try {
            val fileInfo = FileStateStore.get().fetchFileInfoByTaskId(taskId)
            val filePath = fileInfo.filePath
            val destFile = File(filePath)
            if (!destFile.exists()) {
                try {
                    // Creates an empty file so the later chunk writes have a target path.
                    destFile.parentFile.mkdirs()
                    destFile.createNewFile()
                } catch (e: IOException) {
                    FileLog.e("下载文件 创建文件失败", taskId, e)
                    return DeviceInfo.get().stringId("file_err_io_exception")
                }
            }
            val fileSize = fileInfo.fileSize
            val available = DeviceInfo.get().availableSize(downloadDir)
            if (available < fileSize) {
                // 空间不足
                resultCode = DeviceInfo.get().stringId("file_err_not_enough_space")
            }
            // The next byte to fetch is offset plus received data. For example, with fileSize
            // 120000, offset 0 and dataSize 100000, the request starts at 100000 for 20000 bytes.
            // Starting from zero, the first request would be capped at 50000.
            val offset = fileInfo.offset + fileInfo.dataSize
            var dataSize = fileInfo.fileSize - offset
            if (dataSize > 50000) {
                dataSize = 50000
            }
            val size: Int
            // Nothing remains to fetch, so the record is marked done in the database.
            if (dataSize <= 0) {
                UserHelper.get().fileDao.updateState(
                    taskId,
                    IMFile.ClientFileState.CLIENT_FILE_DONE
                )
                return 1
            } else {
                size = dataSize.toInt()
            }
            val username = MIMClient.getUsername()
            Cmd.filePullDataReq(taskId, username, transMode, offset, size)
        } catch (e: SQLException) {
            resultCode = DeviceInfo.get().stringId("file_err_sql_exception")
            FileLog.e("下载文件 数据库操作失败", taskId, e)
        }
        return resultCode
    }

    /**
     * 返回原始的 端内会话的 task id
     */
    @JvmStatic
    fun getOrgTaskId(taskId: String): String {
        return try {
            // A SQLException falls back to the given id.
            val orgTaskId = UserHelper.get().fileDao.getOrgTaskId(taskId)
            orgTaskId
        } catch (e: SQLException) {
            e.printStackTrace()
            taskId
        }
    }

    private fun isFileNotExistCacheP(message: IMMessage): Boolean {
        if (ImMessageFileHelper.isWithV5File(message)) {
            return false
        }
        // Both a missing set and an id that is not in the set count as the file still existing.
        val cache = MmkvManager.get().mmkv().getStringSet(FILE_NOT_FOUND_KEY_LIST, null)

        return cache != null && cache.contains(ImMessageFileHelper.id(message))
    }

    private fun updateFileNotExistP(message: IMMessage) {
        if (ImMessageFileHelper.isWithV5File(message)) {
            return
        }
        val cache = MmkvManager.get().mmkv().getStringSet(FILE_NOT_FOUND_KEY_LIST, null)
        if (cache != null && cache.contains(ImMessageFileHelper.id(message))) {
            return
        }
        // Starts a new set when none is stored yet, then writes the whole set back under the same
        // key.
        val newCache: MutableSet<String> = cache ?: HashSet()

        newCache.add(ImMessageFileHelper.id(message))

        MmkvManager.get().mmkv().putStringSet(FILE_NOT_FOUND_KEY_LIST, newCache)
    }

    object Cmd {
        /**
         * 向文件服务器发起下载文件数据请求
         *
         * @param taskId  任务ID
         * @param uid     用户ID
         * @param transMode 文件传输方式
         * @param offset  文件读取位置
         * @param dataSize 文件数据包大小
         */
        @JvmStatic
        fun filePullDataReq(
            taskId: String, uid: String,
            transMode: IMFile.FileType, offset: Long, dataSize: Int
        ) {
            threads.execute {
                val sq = SqGenerator.getInstance().generateSq()
                val req =
                    IMFile.IMFilePullDataReq.newBuilder().setTaskId(taskId)
                        .setUserId(uid)
                        .setTransMode(transMode).setOffset(offset)
                        .setDataSize(dataSize).build()
                if (MIMClient.isDebug()) {
                    FileLog.i(
                        "fileTran send 3.2.5 下载请求 :,offset:" + offset + ",dataSize:" + dataSize,
                        taskId
                    )
                }
                val buffer = PacketCodec.encode(
                    sq,
                    FileCmdType.IMFilePullDataReq, req
                )
                val socketClient = FileHelper.getFileClientRec()
                socketClient?.sendRequest(buffer)
            }
        }

        /**
         * 发送客户端文件数据
         *
         * @param req 转码后数据包
         */

        @JvmStatic
        fun filePullDataRsp(req: IMFile.IMFilePullDataReq, filePath: String?) {
            // The result code is always SUCCESS, and on failure no packet is sent at all.
            val resultCode: Int =
                PullFileDataResultCode.SUCCESS
            val msgSq = SqGenerator.getInstance().generateSq()
            var inputStream: FileInputStream? = null
            try {
                val file = File(filePath)
                inputStream = FileInputStream(file)
                val fileLength = file.length()
                // A negative offset or size, or an offset beyond the end of the file, is rejected
                // as an IOException and only logged.
                if (req.offset < 0 || req.dataSize < 0 || req.offset > fileLength) {
                    throw IOException("invalid range offset:" + req.offset + ",dataSize:" + req.dataSize)
                }
                // Trims the chunk to what remains in the file. For example, with length 1000,
                // offset 900 and dataSize 500, 100 bytes are read.
                val size = minOf(req.dataSize.toLong(), fileLength - req.offset).toInt()
                inputStream.skip(req.offset)
                val bytes = ByteArray(size)
                inputStream.read(bytes)
                val byteString =
                    ByteString.copyFrom(bytes)
                val rsp = IMFile.IMFilePullDataRsp.newBuilder()
                    .setFileData(byteString)
                    .setOffset(req.offset).setUserId(req.userId)
                    .setTaskId(req.taskId).setResultCode(resultCode)
                    .build()
                val buffer =
                    PacketCodec.encode(msgSq, FileCmdType.IMFilePullDataRsp, rsp)
                FileHelper.getFileClient().sendRequest(buffer)
                if (MIMClient.isDebug()) {
                    FileLog.i(
                        "3.2.6.文件数据请求的响应 offset:" + rsp.offset,
                        rsp.taskId
                    )
                }
            } catch (e1: FileNotFoundException) {
                FileLog.e(
                    "3.2.6.文件数据请求的响应 FileNotFoundException offset:" + req.offset,
                    req.taskId, e1
                )
            } catch (e: IOException) {
                FileLog.e(
                    "3.2.6.文件数据请求的响应 IOException offset:" + req.offset,
                    req.taskId, e
                )
            } finally {
                try {
                    inputStream!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * 3.2.3  获取文件信息 下载
         */
        @JvmStatic
        fun receiveFileReq(sq: Int, recUid: String, taskId: String?, transMode: IMFile.FileType, needThum: Int, callBack: ResponseCallback<*>?) {
            threads.execute {
                // Ids that are null or contain '%' are dropped without sending, and the callback
                // is then never registered or called.
                if (taskId == null || taskId.contains("%")) {
                    return@execute
                }
                if (callBack != null) {
                    CallbackRegistry.putCallback(sq, callBack)
                }
                val req = IMFile.IMReceiveFileReq.newBuilder().setTaskId(taskId)
                    .setRecUserId(recUid).setTransMode(transMode)
                    .setFileAction(needThum).build()
                if (MIMClient.isDebug()) {
                    FileLog.i(
                        "fileTran send 3.2.3 获取文件信息(下载) :" + ProtoText.format(
                            req
                        )
                    )
                }
                val buffer =
                    PacketCodec.encode(sq, FileCmdType.IMReceiveFileReq, req)
                val socketClient = FileHelper.getFileClientRec()
                socketClient?.sendRequest(buffer)
            }
        }

        /**
         * 3.2.3  获取文件信息 下载
         */
        @JvmStatic
        fun receiveFileReq(sq: Int, taskId: String?, needThum: Boolean) {
            val username = MIMClient.getUsername()
            val userId = if (ImTextUtils.isEmpty(username)) "null" else username
            receiveFileReq(sq, userId, taskId,  IMFile.FileType.FILE_TYPE_OFFLINE, if (needThum) 1 else 0, null)
        }

        /**
         * 发送文件上传请求
         *
         * @param toID     文件接收者
         * @param filePath 文件路径
         * @param transMode 文件传输方式
         */
        @JvmStatic
        fun sendFileReq(
            toID: String?,
            filePath: String,
            transMode: IMFile.FileType?,
            needThum: Int
        ) {
            threads.execute {
                val sq = SqGenerator.getInstance().generateSq()
                val time = System.currentTimeMillis()
                // The MD5 of the whole file is computed on the pool thread because it reads the
                // entire file.
                val md5 = Md5Helper.md5(File(filePath))
                FileLog.i("md5 cost : " + (System.currentTimeMillis() - time) + "ms")
                val fromID =
                    MIMClient.getUsername()
                val fileName = FileUtil.getFileNameWithExt(filePath)
                val fileSize = FileUtil.getFileSize(filePath)
                if (MIMClient.isDebug()) {
                    FileLog.d("sendFileReq sq:" + sq + "," + filePath)
                }
                try {
                    val req = IMFile.IMSendFileReq.newBuilder()
                        .setAppKey(
                            MIMClient.getAppKey()
                        ).setFileMd5(md5)
                        .setToUserId(toID).setFileName(fileName)
                        .setFileSize(fileSize).setTransMode(transMode)
                        .setFromUserId(fromID).setFromUserToken("")
                        .setFileAction(needThum).build()
                    // 保存发送请求相关信息(重要)
                    UserHelper.get().fileDao
                        .saveSendRequest(sq, filePath, req)
                    if (MIMClient.isDebug()) {
                        FileLog.i(
                            "fileTran send 3.2.1 上传文件信息 :" + ProtoText.format(
                                req
                            )
                        )
                    }
                    val buffer =
                        PacketCodec.encode(sq, FileCmdType.IMSendFileReq, req)
                    FileHelper.getFileClient().sendRequest(buffer)
                } catch (e: Exception) {
                    FileLog.e("3.2.1 上传文件信息", e)
                    FileTaskHelper.onSendError(filePath, e)
                }
            }
        }
    }
}

package com.drarezo.lenovo.utils

import com.drarezo.lenovo.http.LenovoClient
import com.drarezo.lenovo.model.FileInfo

/**
 * The progress of the upload of fileInfo, into its transfer record.
 */
fun uploadListener(fileInfo: FileInfo): LenovoClient.UploadProgressListener =
        LenovoClient.UploadProgressListener { current, total -> TransmissionHelper.updateProgress(fileInfo.id, current, total) }

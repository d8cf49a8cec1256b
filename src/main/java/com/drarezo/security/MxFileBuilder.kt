/*
 * Collects the parameters for one file encryption or decryption through chained setters; encrypt()
 * or decrypt() then validates them and passes them to MxFileManager. Validation runs first: if any
 * of the six strings is null or empty, the native call is skipped and a FILE_BUILDER_PARAM_ERROR
 * result with empty paths is returned. context must be set before encrypt() or decrypt() is
 * called.
 */
package com.drarezo.security

import android.content.Context

class MxFileBuilder {
    /**
     * Reading this before context() has been called throws UninitializedPropertyAccessException,
     * and checkParam does not test it.
     */
    internal lateinit var context: Context
    internal var aeks: String? = null
    internal var inputPath: String? = null
    internal var outputPath: String? = null
    internal var appKey: String? = null
    internal var version: String? = null
    internal var accessToken: String? = null

    fun accessToken(accessToken: String?): MxFileBuilder {
        this.accessToken = accessToken
        return this
    }

    fun aeks(aeks: String?): MxFileBuilder {
        this.aeks = aeks
        return this
    }

    fun appKey(appKey: String?): MxFileBuilder {
        this.appKey = appKey
        return this
    }

    fun context(context: Context): MxFileBuilder {
        this.context = context
        return this
    }

    fun decrypt(): MxFileResult {
        // The Elvis operator returns checkParam's error result when it is non-null. The ?: ""
        // defaults run only after validation has passed, and they just satisfy the non-null
        // parameter types.
        return checkParam("decrypt") ?: MxFileManager.decryptFile(context, aeks ?: "", inputPath
                ?: "", outputPath ?: "", appKey ?: "", version ?: "", accessToken ?: "")
    }

    fun encrypt(): MxFileResult {
        return checkParam("encrypt") ?: MxFileManager.encryptFile(context, aeks ?: "", inputPath
                ?: "", outputPath ?: "", appKey ?: "", version ?: "", accessToken ?: "")
    }

    fun inputPath(inputPath: String?): MxFileBuilder {
        this.inputPath = inputPath
        return this
    }

    fun outputPath(outputPath: String?): MxFileBuilder {
        this.outputPath = outputPath
        return this
    }

    fun version(version: String?): MxFileBuilder {
        this.version = version
        return this
    }

    /**
     * Logs every parameter, then returns an error result if any string is null or empty, or
     * returns null to let the action go ahead; for example, accessToken "" alone yields
     * FILE_BUILDER_PARAM_ERROR.
     */
    private fun checkParam(action: String): MxFileResult? {
        // secret values are masked in the log
        MxLog.i("$action checkParam \n" +
                "aeks:${if (aeks.isNullOrEmpty()) aeks else "***"} \n" +
                "inputPath:$inputPath \n" +
                "outputPath:$outputPath \n" +
                "appKey:$appKey \n" +
                "version:$version \n" +
                "accessToken:${if (accessToken.isNullOrEmpty()) accessToken else "***"} \n")
        return if (aeks.isNullOrEmpty() ||
            inputPath.isNullOrEmpty() ||
            outputPath.isNullOrEmpty() ||
            appKey.isNullOrEmpty() ||
            version.isNullOrEmpty() ||
            accessToken.isNullOrEmpty()) {
            MxFileResult(MxFileResult.Code.FILE_BUILDER_PARAM_ERROR, "", "", "")
        } else {
            null
        }
    }
}

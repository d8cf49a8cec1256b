/*
 * Gives each installation a stable random identifier. The first call on a fresh install writes a
 * UUID to a file in the app's files directory. Every later call reads that file once and caches
 * the value in memory. The synchronized id method guards both the file creation and the cache.
 */
package com.drarezo.util

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

object Installation {
    private const val INSTALLATION = "INSTALLATION"
    private var sID: String? = null

    @JvmStatic
    @Synchronized
    fun id(context: Context): String? {
        if (sID == null) {
            val installation = File(context.filesDir, INSTALLATION)
            try {
                if (!installation.exists()) writeInstallationFile(installation)
                sID = readInstallationFile(installation)
            } catch (e: Exception) {
                // I/O errors are rethrown unchecked, so callers see the failure instead of
                // receiving a null id.
                throw RuntimeException(e)
            }
        }
        return sID
    }

    @Throws(IOException::class)
    private fun readInstallationFile(installation: File): String {
        val f = RandomAccessFile(installation, "r")
        return f.use {
            val bytes = ByteArray(f.length().toInt())
            f.readFully(bytes)
            String(bytes)
        }
    }

    @Throws(IOException::class)
    private fun writeInstallationFile(installation: File) {
        val out = FileOutputStream(installation)
        val id = UUID.randomUUID().toString()
        try {
            out.use { it.write(id.toByteArray()) }
        } catch (e: IOException) {
            installation.delete()
            throw e
        }
    }
}

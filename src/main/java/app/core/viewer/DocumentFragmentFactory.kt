/*
 * Chooses the viewer fragment for a local document from its file extension. PDF always gets a
 * PdfFragment. Text, Word, Excel and PowerPoint extensions get a TbsFileReaderFragment only when
 * the TBS reader says it can open that extension, and null otherwise. The first such query sets up
 * the TBS engine from a bundled archive and records this in tbsEngineInitialized, so later queries
 * skip setup. Because setup copies and unzips files, the creation methods are marked for worker
 * threads.
 */
package app.core.viewer

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.drarezo.util.FileUtils
import com.drarezo.util.ZipUtils
import com.drarezo.viewer.DocumentFragment
import com.drarezo.viewer.PdfFragment
import com.drarezo.viewer.TbsFileReaderFragment
import com.tencent.tbs.reader.TbsFileInterfaceImpl
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object DocumentFragmentFactory {
    /**
     * Set once the engine setup in canOpenWithTbs has run, whether or not extraction succeeded;
     * nothing here resets it.
     */
    var tbsEngineInitialized = false

    @JvmStatic
    fun isOfficeOrTextFile(ext:String?):Boolean{
        if (ext.equals("doc",ignoreCase = true)
                ||ext.equals("docx",ignoreCase = true)
                ||ext.equals("txt",ignoreCase = true)
                ||ext.equals("xls",ignoreCase = true)
                ||ext.equals("xlsx",ignoreCase = true)
                ||ext.equals("ppt",ignoreCase = true)
                ||ext.equals("pptx",ignoreCase = true)
                ||ext.equals("pdf",ignoreCase = true)) {
            return true
        }
        return false
    }

    /**
     * Decodes the first five bytes as UTF-8 and looks for html. A file starting with <html
     * matches, one starting with <!DOC does not, and files of five bytes or fewer are never
     * treated as HTML.
     */
    private fun isHtmlFile(file: File): Boolean{
        if (file.length() > 5) {
            return FileInputStream(file).use { fs ->
                val buffer = ByteArray(5)
                fs.read(buffer)
                val header = String(buffer, Charsets.UTF_8)
                header.contains("html")
            }
        }
        return false
    }


    @JvmStatic
    @WorkerThread
    fun createFragmentForFile(context: Context, file: File): DocumentFragment? {
        val ext = FileUtils.getFileExtension(file.path)
        return createFragmentForExtension(context, file, ext)
    }

    @JvmStatic
    @WorkerThread
    fun createFragmentForExtension(context: Context, file: File?,ext: String): DocumentFragment? {
        // Extensions are compared case-insensitively, and anything not listed yields null.
        return when {
            ext.equals("txt", true) -> {
                if (canOpenWithTbs(context, ext))
                    TbsFileReaderFragment()
                else null
            }
            ext.equals("doc", true)
                    || ext.equals("docx", true)-> {
                // doc后缀但内容是HTML的文件不使用Tbs打开
                if (file != null && isHtmlFile(file)) {
                    null
                } else if (canOpenWithTbs(context, ext))
                    TbsFileReaderFragment()
                else
                    null
            }
            ext.equals("xls", true)
                    || ext.equals("xlsx", true)-> {
                if (canOpenWithTbs(context, ext))
                    TbsFileReaderFragment()
                else null
            }
            ext.equals("ppt", true)
                    || ext.equals("pptx", true)-> {
                if (canOpenWithTbs(context, ext))
                    TbsFileReaderFragment()
                else null
            }
            ext.equals("pdf",true) -> PdfFragment()
            else -> null
        }
    }

    /**
     * Setup runs only on the first call: it empties the tbs directory, copies app_tbs.zip from
     * assets into the cache dir, and unzips it into the parent of that directory, which is where
     * getDir keeps its app_-prefixed folders. Copy or unzip failures are only logged, the engine
     * is still started and the flag still set, so extraction is not retried.
     */
    @Synchronized
    private fun canOpenWithTbs(context: Context,ext:String):Boolean{
        if (!tbsEngineInitialized) {
            val tbsDir = context.getDir("tbs", Context.MODE_PRIVATE)
            FileUtils.deleteAllInDir(tbsDir)
            try {
                context.assets.open("app_tbs.zip").use { inputStream ->
                    val outFile = File(context.cacheDir, "app_tbs.zip")
                    FileOutputStream(outFile).use { fos ->
                        val buffer = ByteArray(4096)
                        var read = 0
                        while (inputStream.read(buffer).also { read = it } != -1) {
                            fos.write(buffer, 0, read)
                        }
                    }
                    ZipUtils.unzipFile(outFile, tbsDir.parentFile)
                }
            } catch (e: Throwable) {
                Log.d("DocumentFragmentFactory", "unzip app_tbs error", e)
            }
            TbsFileInterfaceImpl.initEngine(context.applicationContext)
            TbsFileInterfaceImpl.setProviderSetting("com.drarezo.util.FileProvider")
            tbsEngineInitialized = true
        }
        return TbsFileInterfaceImpl.canOpenFile(ext)
    }

}

/*
 * Shows a preview screen for an attachment the app cannot display itself, with buttons to open it
 * another way or to forward it. The companion start method puts the file name and path into the
 * intent, and onCreate reads them back before initViews and initListener use them, so both fields
 * must be set first. Forwarding decrypts the file on an IO thread, then returns to the main thread
 * to either launch a single-choice contact chooser with the result or show a toast.
 */
package com.drarezo.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife

import com.drarezo.MsmHelper
import com.drarezo.contacts.choose.ChooseActivity
import com.drarezo.security.MxFileManager
import com.drarezo.util.ToastUtils
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.utils.FileUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class NotSupportedAttachmentActivity : McBaseActivity() {
    var mFileName: String = ""
    var mFilePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_support_attachment_file)
        ButterKnife.bind(this)

        // Missing extras become empty strings rather than null; the view setup and both click
        // handlers read these fields, so they are assigned before those calls.
        mFileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: ""
        mFilePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: ""

        initViews()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getActionBarTitle(): Int {
        return R.string.p_session_file_preview
    }

    private fun initViews() {
        // The icon is chosen from the extension of the display name, not from the stored path.
        val extensionName = FileUtil.getExtensionName(mFileName)
        val imageView = findViewById<ImageView>(R.id.iv_icon)
        imageView.setImageResource(FileUtil.getFileIcon(extensionName))
        val tvFileName = findViewById<TextView>(R.id.tv_file_name)
        tvFileName.text = mFileName
    }

    private fun initListener() {
        val btnForward = findViewById<Button>(R.id.btn_forward)
        btnForward.setOnClickListener {
            forwardDecryptFile()
        }
        val btnOpen = findViewById<Button>(R.id.btn_open)
        btnOpen.setOnClickListener {
            val intent = Intent(this, FileEntryActivity::class.java)
            // The open button passes the path as received, not a decrypted copy, under the keys
            // "path" and "name" rather than this activity's own extra keys.
            intent.putExtra("path", mFilePath)
            intent.putExtra("name", mFileName)
            startActivity(intent)
        }
    }

    // Decrypts the attachment into "mail_decrypt" and opens the contact chooser to forward it
    private fun forwardDecryptFile(){
        // The loading dialog shown here is dismissed through hideTipsDialog in both the success
        // and the error callback.
        showLoading()
        val secureDir = MxFileManager.getDir(context)
        val cacheDir =  File(secureDir,"mail_decrypt").apply {
            if (!exists()){
                mkdirs()
            }
        }
        // The decrypted copy keeps the source file's name inside the cache folder, so forwarding
        // the same attachment twice writes to the same output path.
        val decryptFile = File(cacheDir,FileUtil.getFileNameFromPath(mFilePath)).absolutePath
        MsmHelper.decryptFile(this,mFilePath,decryptFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideTipsDialog()
                    // The value emitted by the decryption, not the decryptFile string, is handed
                    // to the chooser; only one target can be picked and the user's own account is
                    // excluded.
                    ChooseActivity.intent(this)
                            .isSingle(true)
                            .actionType(10)
                            .canChooseOwn(false)
                            .file(it)
                            .start()
                }, {
                    hideTipsDialog()
                    // Any decryption error ends the flow with a short toast and nothing is
                    // forwarded.
                    ToastUtils.showShort(this,"解密失败")
                })
    }

    companion object{
        const val EXTRA_FILE_NAME = "file_name"
        const val EXTRA_FILE_PATH = "file_path"

        fun start(context: Context, folderName: String, folderPath: String) {
            val intent = Intent(context, NotSupportedAttachmentActivity::class.java)
            intent.putExtra(EXTRA_FILE_NAME, folderName)
            intent.putExtra(EXTRA_FILE_PATH, folderPath)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows a document in a viewer fragment chosen by file extension. The file comes from an IM
 * message download, a web URL downloaded into the MxFileManager directory, or a local path.
 * onCreate reads the intent extras and calls initView, which builds the fragment off the main
 * thread and adds it. The fragment then calls back onDocumentViewCreated, which starts the right
 * download or opens the local file. The load, page, error and password callbacks update the
 * toolbar and the loading dialog, and mIsShowing keeps repeated showLoading calls from stacking
 * dialogs. When forwarding is allowed, a menu item decrypts the original file and passes it to a
 * chooser activity.
 */
package com.drarezo.session.viewer;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.drarezo.MsmHelper;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.api.utils.Md5Util;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.security.MxFileManager;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.FileUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.viewer.DocumentFragment;
import com.drarezo.viewer.FileNotSupportException;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.fragment.McDialogFragment;
import com.branoro.transfer.Transfer;
import com.branoro.transfer.TransferListener;
import com.branoro.transfer.TransferStateInfo;
import com.branoro.transfer.TransferTask;
import com.branoro.utils.FileUtil;
import com.branoro.utils.FragmentUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.branoro.wrap.R;

import com.liulishuo.filedownloader.BaseDownloadTask;
import app.common.download.DownloadManager;
import app.common.viewer.DocumentViewCallback;
import app.core.viewer.DocumentFragmentFactory;
import app.chat.common.WatermarkUtils;
import app.im.transfer.ImFileUtil;
import app.im.transfer.TransferRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DocumentViewerActivity extends McBaseActivity implements
      DocumentViewCallback {

   public static final String EXTRA_TITLE = "title";
   public static final String EXTRA_PATH = "path";
   public static final String EXTRA_TYPE = "type";
   public static final String EXTRA_ENABLE_FOREIGN = "enableForeign";

   public static final String SCHEME_HTTP = "http";
   public static final String SCHEME_HTTPS = "https";
   public static final String SCHEME_IM_FILE = "message";

   public DocumentFragment documentFragment;
   public BaseDownloadTask downloadTask;

   /**
    * Built in onDocumentViewCreated; the retry button in the error layout executes this same
    * request again.
    */
   public TransferRequest imDownloadFileRequest;//文件下载
   public TransferTask imDownloadFileTask;//文件下载
   public McEmptyLayout emptyLayout;
   /**
    * Read from the "original_path" extra; forwardDecryptFile uses it as the source to decrypt and
    * takes the output file name from it.
    */
   public String mOriginalPath = ""; //原始文件路径
   public boolean mIsForward;//是否支持转发

   /**
    * True between this class's showLoading and the next hideTipsDialog; it stops repeated progress
    * callbacks from reopening the dialog.
    */
   public boolean mIsShowing = false;

   /**
    * Adds the watermark only when access allows it and the built text is non-empty; as the
    * container's foreground, it draws above whatever fragment is placed there.
    */
   private void addBGWaterMark() {
      if (UserAppAccess.hasDOCWaterMark()) {
         String plainWatermark = WatermarkUtils.buildPlainWatermark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName());
         if (!TextUtils.isEmpty(plainWatermark)) {
            Drawable waterDrawable = WaterContainer.getDefaultDrawable(getContext(),
                plainWatermark);
            FrameLayout container = findViewById(R.id.container);
            container.setForeground(waterDrawable);
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(com.branoro.connect.R.layout.p_session_document_viewer);
      emptyLayout = findViewById(R.id.empty_layout);
      String title = getIntent().getStringExtra(EXTRA_TITLE);
      String path = getIntent().getStringExtra(EXTRA_PATH);
      String type = getIntent().getStringExtra(EXTRA_TYPE);
      mOriginalPath = getIntent().getStringExtra("original_path");
      mIsForward = getIntent().getBooleanExtra("file_sup_share", false);

      // A "message" extra wins over the path extra; when neither is present, only the watermark is
      // set up and no viewer fragment is created.
      Object object = getIntent().getSerializableExtra("message");
      if (object != null) {
         setToolbarTitle(title);
         // No file exists yet, so the viewer can only be picked from the type extra; an empty type
         // gives an empty extension and the unsupported-file fragment.
         initView(null, type, title);

         //error layout
         emptyLayout.setStateAppearance(0, getString(com.branoro.connect.R.string.mc_preview_load_fail));
         emptyLayout.showButton(true);
         emptyLayout.setButtonText(com.branoro.connect.R.string.p_session_click_to_retry);
         emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               emptyLayout.setVisibility(View.GONE);
               imDownloadFileTask = Transfer.execute(imDownloadFileRequest);
            }
         });

      } else if (!TextUtils.isEmpty(path)) {
         File file = null;
         // Only non-URL paths become a File; for a URL the File stays null and an empty title
         // falls back to the full URL string.
         if (!path.startsWith(SCHEME_HTTP) && !path.startsWith(SCHEME_HTTPS)) {
            file = new File(path);
         }

         if (TextUtils.isEmpty(title)) {
            title = file == null ? path : file.getName();
         }
         setToolbarTitle(title);
         initView(file, type, title);
      }
      addBGWaterMark();
   }

   @Override
   public void onDestroy() {
      // Clears the MxFileManager files before teardown; any running web download is paused and any
      // IM transfer is cancelled after super.onDestroy.
      MxFileManager.clear(getContext());
      super.onDestroy();
      if (downloadTask != null) {
         downloadTask.pause();
      }
      if (imDownloadFileTask != null) {
         imDownloadFileTask.cancel();
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      // The forward item is added only when the "file_sup_share" extra was true.
      if (mIsForward) { //显示转发按钮
         inflater.inflate(com.branoro.connect.R.menu.file_forward, menu);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(@NonNull MenuItem item) {
      if (item.getItemId() == com.branoro.connect.R.id.action_file_forward) {
         forwardDecryptFile();
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Decrypts mOriginalPath on the io scheduler into a "mail_decrypt" folder under the
    * MxFileManager directory, keeping the file name. On success it starts the chooser activity by
    * class name with the decrypted path, single choice and actionType 10. On failure it only hides
    * the dialog and shows a toast.
    */
   private void forwardDecryptFile() {
      showLoading();
      File dir = new File(MxFileManager.getDir(getContext()), "mail_decrypt");
      String desPath = new File(dir, FileUtil.getFileNameFromPath(mOriginalPath)).getAbsolutePath();
      MsmHelper.decryptFile(this, mOriginalPath, desPath)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<String>() {
             @Override
             public void accept(String desPath) throws Exception {
                hideTipsDialog();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(DocumentViewerActivity.this, "com.drarezo.contacts.choose.ChooseActivity"));
                intent.putExtra("isSingle", true);
                intent.putExtra("file", desPath);
                intent.putExtra("actionType", 10);
                startActivity(intent);

             }
          }, new Consumer<Throwable>() {
             @Override
             public void accept(Throwable throwable) throws Exception {
                hideTipsDialog();
                ToastUtils.showShort(DocumentViewerActivity.this, "解密失败");
             }
          });
   }


   private void initView(final File path, final String type, final String title) {
      //show tips dialog
      Observable.fromCallable(() -> {
         String fileExtension = type;
         if (TextUtils.isEmpty(fileExtension)) {
            fileExtension = path != null ? FileUtils.getFileExtension(path) : "";
         }

         if (!TextUtils.isEmpty(fileExtension)) {
            documentFragment = DocumentFragmentFactory.createFragmentForExtension(getAppContext(), path, fileExtension);
         }

         if (documentFragment == null) {
            boolean enableForeign = getIntent().getBooleanExtra(EXTRA_ENABLE_FOREIGN, false);
            documentFragment = UnsupportedFileFragment.newInstance(title, fileExtension, enableForeign);
         }

         return true;
      })
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(disposable -> showLoading())
            .compose(bindToLifecycle())
            .doFinally(DocumentViewerActivity.this::hideTipsDialog)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aBoolean -> {
               if (documentFragment != null) {
                  FragmentUtil.replaceFragment(getSupportFragmentManager(), documentFragment, R.id.container);
                  // Registering this activity as listener is what later drives
                  // onDocumentViewCreated, the load callbacks and the page callbacks.
                  documentFragment.setDocumentLoadListener(this);
               } else {
                  showTips(3, getString(com.branoro.connect.R.string.p_session_unsupported_document));
               }
            }, e -> MLog.e("newDocumentFragment error:" + e.getMessage()));
   }

   @Override
   public void onDocumentViewCreated(@NonNull View view) {
      String path = getIntent().getStringExtra(EXTRA_PATH);
      final String type = getIntent().getStringExtra(EXTRA_TYPE);
      //文件预览
      if (TextUtils.isEmpty(path) && getIntent().getSerializableExtra("message") == null) return;
      if (getIntent().getSerializableExtra("message") != null) {//im下载文件
         TransferListener<TransferRequest, TransferStateInfo> listener = new TransferListener<TransferRequest, TransferStateInfo>() {
            @Override
            public void onProcess(@NotNull TransferRequest transferRequest, @Nullable TransferStateInfo transferStateInfo) {
            }

            @Override
            public void onSuccess(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
               // runOnUiThread makes the dialog and fragment calls run on the main thread,
               // whatever thread calls the transfer listener.
               runOnUiThread(() -> {
                  hideTipsDialog();
                  documentFragment.open(info.getFilePath(), null, type);
               });
            }

            @Override
            public void onFail(@NotNull TransferRequest request, @Nullable Throwable t) {
               runOnUiThread(() -> {
                  hideTipsDialog();
                  emptyLayout.setVisibility(View.VISIBLE);
                  showTips(3, getString(com.branoro.connect.R.string.p_session_download_document_failed));
               });
            }

            @Override
            public void onCancel(@NotNull TransferRequest request) {
               runOnUiThread(() -> hideTipsDialog());
            }

            @Override
            public void onStart(@NotNull TransferRequest request, @Nullable TransferStateInfo info) {
               showLoading();
            }
         };
         imDownloadFileRequest = Transfer.download((IMMessage) getIntent().getSerializableExtra("message"), null).listener(listener)
             .build();

         // An available file is fetched at once. Otherwise its size is compared with the limit in
         // megabytes times 1024 times 1024. For example, a limit of 20 gives 20971520 bytes, so a
         // 30 MB file first shows a non-cancelable notice whose only button starts the download.
         if (ImFileUtil.isFileAvailable((IMMessage) getIntent().getSerializableExtra("message"))) {
            imDownloadFileTask = Transfer.execute(imDownloadFileRequest);
         }else {
            long fileSize = ImMessageFileHelper.elementFile((IMMessage) getIntent().getSerializableExtra("message")).fSize;
            if (fileSize>BuildConfigHelper.onLineEditFileSizeLimit()*1024L*1024L){
               McDialogFragment.newInstance(new AlertDialog.Builder(this)
                       .setTitle(com.branoro.connect.R.string.dialog_tips)
                       .setMessage(com.branoro.connect.R.string.mc_large_file_tips)
                       .setPositiveButton(com.branoro.connect.R.string.p_session_voice_guide_knows, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                             imDownloadFileTask = Transfer.execute(imDownloadFileRequest);
                             dialog.dismiss();
                          }
                       })
                       .setCancelable(false)
                       .create())
                       .show(getSupportFragmentManager());
            }else {
               imDownloadFileTask = Transfer.execute(imDownloadFileRequest);
            }
         }
      } else {
         if (path.startsWith(SCHEME_HTTP) || path.startsWith(SCHEME_HTTPS)) { // Web file
            // Names the target file after the MD5 of the URL, so the same URL always maps to the
            // same local path.
            File file = new File(MxFileManager.getDir(this), Md5Util.getMd5(path));
            downloadTask = DownloadManager.getInstance().download(path, file.getAbsolutePath(), new MsmHelper.FileListener() {
               @Override
               public void warn(BaseDownloadTask task) {

               }

               @Override
               public void pending(BaseDownloadTask task, long current, long total) {
                  showLoading(getString(com.branoro.connect.R.string.downloading), true);
               }

               @Override
               public void progress(BaseDownloadTask task, long current, long total) {
                  // A negative total means the size is unknown, so no percentage is shown.
                  // Otherwise, for example, current 512 and total 2048 give 0.25, shown as "25%",
                  // with the fraction cut off by the int cast.
                  if (total < 0) {
                     return;
                  }
                  float percent = current * 1f / total;
                  showProgress(((int) (percent * 100)) + "%");
               }

               @Override
               public void paused(BaseDownloadTask task, long current, long total) {

               }

               @Override
               public void error(BaseDownloadTask task, Throwable e) {
                  showTips(3, getString(com.branoro.connect.R.string.p_session_download_document_failed));
               }

               @Override
               public void onCompleted(@NonNull String path) {
                  runOnUiThread(() -> documentFragment.open(path, null, type));
               }
            });
            downloadTask.start();
         } else {
            documentFragment.open(path, null, type);
         }
      }
   }

   /**
    * Updates the tip text of the dialog already showing; when none is showing, opens a loading
    * dialog with the text instead.
    */
   private void showProgress(String progress) {
      runOnUiThread(() -> {
         if (isShowing()) {
            TextView dialogTip = ((McTipsDialogDelegate) getDialogDelegate()).getDialog().findViewById(com.branoro.wrap.R.id.dialog_tip);
            if (dialogTip != null) {
               dialogTip.setText(progress);
            }
         } else {
            showLoading(progress, true);
         }
      });
   }

   @Override
   public void onDocumentLoaded(int totalPages) {
      hideTipsDialog();
   }

   /**
    * Unsupported files get a user-facing tip; any other error is only logged, and the loading
    * dialog is closed.
    */
   @Override
   public void onError(@Nullable File path, @Nullable String password, Throwable e) {
      if (e instanceof FileNotSupportException) {
         showTips(3, getString(com.branoro.connect.R.string.p_session_unsupported_document));
      } else {
         MLog.e(e);
         hideTipsDialog();
      }
   }

   @Override
   public void onPageChange(int page, int total) {
      // Shows the page position as the toolbar subtitle, for example "3/10".
      setToolbarSubtitle(page + "/" + total);
   }

   @Override
   public void onProgressChanged(int progress) {
      // The progress value is ignored; it only makes sure a loading dialog is visible while the
      // document loads.
      if (!isShowing()) {
         showLoading();
      }
   }

   @Override
   public void onWrongPassword() {
      showTips(3, "Invalid password");
   }

   @Override
   public void showLoading() {
      // Opens the base dialog only on the first call until hideTipsDialog resets the flag.
      if (!mIsShowing) {
         mIsShowing = true;
         super.showLoading();
      }
   }

   @Override
   public void hideTipsDialog() {
      // Always resets the flag, so the next showLoading opens the dialog again.
      mIsShowing = false;
      super.hideTipsDialog();
   }


}

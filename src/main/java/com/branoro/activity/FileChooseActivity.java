/*
 * Lets the user pick up to nine files from the mail download folder and returns them to the
 * caller. loadData lists that folder off the main thread, newest first, and hands the files to
 * FileChooseAdapter. The adapter toggles files in the chooseFiles set it shares with the activity.
 * On every toggle the activity recomputes the size total and the button label. A tap on the send
 * button decrypts the chosen files into a mail_decrypt folder and finishes with a result Intent.
 * That Intent holds the decrypted files as Uris in its ClipData and as paths in the "data" extra.
 */
package com.branoro.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aima.connect.ame.R;
import com.drarezo.MsmHelper;
import com.drarezo.mail.utils.DrareZoMailHelper;
import com.drarezo.security.MxFileManager;
import com.drarezo.util.FileProvider7;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.utils.FileUtil;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;

public class FileChooseActivity extends McBaseActivity {
    /**
     * Binary units: KB is 1024 bytes and MB is 1,048,576 bytes. Both the total and the per-row
     * sizes are scaled by them.
     */
    public static final long B = 1;
    public static final long KB = B * 1024;
    public static final long MB = KB * 1024;
    public RecyclerView recyclerView;
    public FileChooseAdapter adapter;


    /**
     * The adapter receives this same instance through setCheckedFiles and changes it on each
     * click. The activity only reads it to total the sizes, count the selection and send. Being a
     * Set, it cannot hold the same file twice.
     */
    public Set<File> chooseFiles = new HashSet<>();
    public TextView sendBtn;
    public TextView filesSize;
    public boolean email;
    public File dirIM;
    public File dirMail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_file_choose);

        setToolbarTitle(com.branoro.connect.R.string.mc_app_files);
        TextView tvNavButton = getNavigationButton();
        if (tvNavButton != null) {
            tvNavButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            tvNavButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(float)17);
            tvNavButton.setText(com.branoro.connect.R.string.p_session_close);
        }

        //先判断文件是否存在,
        dirIM = new File(MxFileManager.getDir(this));

        // mkdir creates only the last path part, so the parent returned by MxFileManager.getDir
        // must already exist.
        if (!dirIM.exists()) {
            dirIM.mkdir();
        }

        dirMail = new File(MxFileManager.getDir(this), "mail_download");

        // dirIM, the parent of this folder, was created just above, so this single-level mkdir has
        // a parent to create into.
        if (!dirMail.exists()) {
            dirMail.mkdir();
        }

        // This flag picks the button text. button_sure takes only the selected count.
        // button_apply2 takes the count and the limit 9.
        email = getIntent().getBooleanExtra("email",false);
        sendBtn = findViewById(com.branoro.connect.R.id.sendBtn);
        filesSize = findViewById(com.branoro.connect.R.id.filesSize);
        sendBtn.setText(
                email
                        ? getString(com.branoro.connect.R.string.button_sure, 0)
                        : getString(com.branoro.connect.R.string.button_apply2, 0, 9)
        );
        filesSize.setText(getString(com.branoro.wrap.R.string.file_picker_size,"0M"));
        // throttleFirst passes the first tap and drops any further taps within the next second, so
        // rapid taps do not start several decrypt runs at once.
        RxView.clicks(sendBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                sendDecryptFiles();
            }
        });
        configRecycler();
        DrareZoMailHelper.Companion.getInstance().attach(this);
        // Runs after configRecycler, so adapter already exists when the loaded list is delivered.
        loadData();
    }

    private void configRecycler() {
        adapter = new FileChooseAdapter();
        adapter.setCheckedFiles(chooseFiles);
        recyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemCheckListener(new FileChooseAdapter.OnItemCheckListener() {
            @Override
            public void onChecked(boolean deapCheck) {
                double totalLength = 0;
                for (File f : chooseFiles) {
                    totalLength += f.length();
                }
                String format = "";
                if (totalLength > MB) {
                    totalLength = totalLength * 1.0d / MB;
                    format = "MB";
                } else if (totalLength > KB) {
                    totalLength = totalLength * 1.0d / KB;
                    format = "KB";
                } else if (totalLength > B) {
                    totalLength = totalLength * 1.0d / B;
                    format = "B";
                }
                // String.format uses the default locale, so the decimal separator may be a comma.
                String num = String.format("%.2f", totalLength);
                filesSize.setText(getString(com.branoro.wrap.R.string.file_picker_size, num + format));
                sendBtn.setText(email
                        ? getString(com.branoro.connect.R.string.button_sure, chooseFiles.size())
                        : getString(com.branoro.connect.R.string.button_apply2, chooseFiles.size(), 9));
            }

        });

    }

    private void loadData() {
        Flowable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                // If listFiles returns null, Arrays.asList throws inside the callable. The error
                // consumer then only hides the dialog, and the list stays empty.
                File[] files = dirMail.listFiles();
                List<File> fileList = new ArrayList<>();
                fileList.addAll(Arrays.asList(files));
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        // Compares the long difference by its sign instead of casting it to int,
                        // so large time gaps cannot overflow. The newer file sorts first: rhs at
                        // 2000 and lhs at 1000 give 1, which places lhs after rhs.
                        long res = rhs.lastModified() - lhs.lastModified();
                        return res > 0 ? 1 : (res < 0 ? -1 : 0);
                    }
                });
                return fileList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // Shows the loading dialog when the load is subscribed, before the IO work
                // finishes.
                FileChooseActivity.this.showLoading();
            }
        }).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(List<File> data) {
                // Both the success and the error path hide the dialog, so it never stays on
                // screen.
                FileChooseActivity.this.hideTipsDialog();
                adapter.setData(data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                FileChooseActivity.this.hideTipsDialog();
            }
        });
    }

    private void sendDecryptFiles() {
        // An empty selection returns before showLoading, so no dialog is left open.
        if (chooseFiles.isEmpty()) return;
        FileChooseActivity.this.showLoading();
        // subscribeOn(io) makes the path building and the decryption run on an IO thread. Only the
        // result handling runs on the main thread.
        Observable.just(chooseFiles)
                .flatMap(new Function<Set<File>, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(@NonNull Set<File> files) {
                        ArrayList<String> srcList = new ArrayList<>();
                        ArrayList<String> destList = new ArrayList<>();
                        for (File f : files) {
                            File dir = new File(MxFileManager.getDir(getContext()), "mail_decrypt");
                            if (!dir.exists()) dir.mkdirs();
                            // Only the file name is kept. Every listed file comes from the single
                            // dirMail folder, so the names are distinct and no destination is
                            // shared.
                            File dest = new File(dir, f.getName());
                            srcList.add(f.getPath());
                            destList.add(dest.getAbsolutePath());
                        }
                        // The list of paths emitted by decryptFiles, not destList, is what becomes
                        // the result.
                        return MsmHelper.decryptFiles(getContext(), srcList, destList);
                    }
                })
                .map(new Function<List<String>, Intent>() {
                    @Override
                    public Intent apply(@NonNull List<String> decryptFiles) {

                        // newIntent already adds one item holding a null Intent. The file Uris
                        // follow it, so the clip has one more item than there are files.
                        ClipData data = ClipData.newIntent(null, null);
                        for (String itemPath : decryptFiles) {
                            File file = new File(itemPath);
                            Uri uri = FileProvider7.getUriForFile(getApplicationContext(), file);
                            data.addItem(new ClipData.Item(uri));
                        }
                        Intent result = new Intent();
                        result.setClipData(data);
                        // The "data" extra carries the paths in the same order as the Uri items,
                        // which start at clip index 1.
                        result.putStringArrayListExtra("data", new ArrayList<>(decryptFiles));
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) throws Exception {
                        FileChooseActivity.this.hideTipsDialog();
                        // setResult must come before finish so the caller receives RESULT_OK with
                        // this Intent.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the screen stays open with the selection unchanged, so the
                        // user can tap send again.
                        FileChooseActivity.this.hideTipsDialog();
                        ToastUtils.showShort(FileChooseActivity.this, "解密失败");
                    }
                });
    }

    /**
     * Returns the chosen files as they are, without decryption. The result has the same shape:
     * ClipData Uris after the initial null-Intent item, and absolute paths under "data".
     */
    private void sendFiles() {
        if (chooseFiles.isEmpty()) return;
        ArrayList<String> files = new ArrayList<>();

        ClipData data = ClipData.newIntent(null, null);
        for (File f : chooseFiles) {
            files.add(f.getAbsolutePath());
            Uri uri = FileProvider7.getUriForFile(getApplicationContext(), f);
            data.addItem(new ClipData.Item(uri));
        }

        Intent result = new Intent();
        result.setClipData(data);
        result.putStringArrayListExtra("data", files);

        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Until setCheckedFiles is called, the adapter uses its own empty set. Once it is called,
     * clicks change the caller's set directly.
     */
    public static class FileChooseAdapter extends RecyclerView.Adapter<FileViewHolder> {

        public List<File> files = new ArrayList<>();
        public OnItemCheckListener listener;
        public Set<File> checkedFiles = new HashSet<>();

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.mc_view_file_choose_item, parent, false));
        }

        public void setCheckedFiles(Set<File> checkedFiles) {
            this.checkedFiles = checkedFiles;
        }

        /**
         * SimpleDateFormat is not thread-safe. It is used only in onBindViewHolder, which
         * RecyclerView calls on the main thread.
         */
        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            final File file = files.get(position);
            String type = FileUtil.getExtensionName(file.getName());
            holder.icon.setBackgroundResource(FileUtil.getFileIcon(type));
            holder.fileName.setText(file.getName());

            long fileLength = file.length();

            String format = "";
            double totalLength = 0;
            // Uses the same thresholds as the total, but divides as float. Example: 5,000 bytes is
            // above KB and shows "4.88KB".
            if (fileLength > MB) {
                totalLength = fileLength * 1.0f / MB;
                format = "MB";
            } else if (fileLength > KB) {
                totalLength = fileLength * 1.0f / KB;
                format = "KB";
            } else if (fileLength > B) {
                totalLength = fileLength * 1.0f / B;
                format = "B";
            }

            String num = String.format("%.2f",totalLength);
            holder.fileSize.setText(num+format);
            holder.editTime.setText(dateFormat.format(file.lastModified()));
            // Holders are recycled, so the check state is restored from the set on every bind
            // instead of being kept in the view.
            holder.checkbox.setChecked(checkedFiles.contains(file));
            // Chooses the origin label by whether the parent folder name contains "im". For
            // mail_download it does not, so "来自 邮件" is shown.
            if( file.getParentFile().getName().contains("im")) {
                holder.from.setText("来自 聊天");
            } else {
                holder.from.setText("来自 邮件");
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedFiles.contains(file)) {
                        checkedFiles.remove(file);
                        holder.checkbox.setChecked(false);
                    } else {
                        // Adding a tenth file is ignored silently, and the listener is not called,
                        // so the labels stay as they were.
                        if (checkedFiles.size() >= 9) {
                            return;
                        }
                        checkedFiles.add(file);
                        holder.checkbox.setChecked(true);
                    }
                    if (listener != null) {
                        // Reports whether the file is now checked. The activity's listener ignores
                        // this and recounts the whole set.
                        listener.onChecked(checkedFiles.contains(file));
                    }
                }
            });
            // A non-clickable checkbox lets taps fall through to the item view, so the set and the
            // checkbox are always changed together by onClick.
            holder.checkbox.setClickable(false);
        }

        public void setOnItemCheckListener(OnItemCheckListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Copies into the adapter's own list and redraws every row. The caller's list is not kept.
         */
        public void setData(List<File> files) {
            this.files.clear();
            this.files.addAll(files);
            notifyDataSetChanged();
        }

        public interface OnItemCheckListener {
            void onChecked(boolean deapCheck);
        }
    }

    /**
     * Looks up each row view once. The ids come from several R classes.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView fileName;
        public TextView fileSize;
        public TextView editTime;
        public McCheckBox checkbox;
        public TextView from;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(butterknife.R.id.icon);
            fileName = itemView.findViewById(com.branoro.connect.R.id.fileName);
            fileSize = itemView.findViewById(com.branoro.connect.R.id.fileSize);
            editTime = itemView.findViewById(com.branoro.connect.R.id.editTime);
            from = itemView.findViewById(com.branoro.wrap.R.id.from);
            checkbox = itemView.findViewById(com.branoro.oss.R.id.checkbox);

        }
    }
}

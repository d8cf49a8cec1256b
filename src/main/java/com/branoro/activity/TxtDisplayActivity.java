/*
 * Shows the contents of a text file in a scrolling TextView, taking the source address, file
 * identifier and title from Intent extras. onCreate binds the views, reads the extras and calls
 * afterViews. For a local path afterViews passes the file straight to display; for http or ftp
 * addresses it runs downloadTxt. downloadTxt checks connectivity, builds a target path under
 * MxFileManager's directory and starts a download task held in mTask, which onDestroy pauses.
 * Display errors and download-chain failures both fall back to showReload, which swaps the text
 * for a reload prompt.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.log.MLog;
import com.drarezo.security.MxFileManager;
import com.drarezo.util.ToastUtils;
import com.branoro.oss.R;
import com.branoro.utils.ChatUtil;
import com.drarezo.util.NetworkUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import app.core.download.DownloadHelper;
import app.ui.listener.TxtDownloadListener;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.reactivestreams.Subscription;

/**
 *
 * TXT文本内容展示
 */

public class TxtDisplayActivity extends McBaseActivity {
    /**
     * Intent extra keys read in onCreate; callers must put the source address, file identifier and
     * toolbar title under these names.
     */
    public static final String TXT_URL = "txt_url";
    public static final String TXT_IDENTIFIER = "txt_identifier";
    public static final String TXT_TITLE = "txt_title";

    public String url;
    public String identifier;
    public String title;
    public BaseDownloadTask mTask;
    @BindView(R.id.content)
    public TextView content;
    @BindView(com.branoro.connect.R.id.tv_reload)
    public TextView tvReload;

    /**
     * A null or empty url skips both branches, leaving only the title set and the content empty.
     */
    private void afterViews() {
        setToolbarTitle(title);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(!TextUtils.isEmpty(url)) {
            if (isDownloadUrl(url.toLowerCase())) {
                downloadTxt(url);
            } else {
                // Anything not starting with http or ftp is taken as a local file path.
                File file = new File(url);
                display(file);
            }
        }
    }

    /**
     * Results arrive through the callback: success hides the reload prompt and shows the text, and
     * failure shows the reload prompt instead.
     */
    public final void display(File file){
        ChatUtil.displayText(file.getPath(), new ChatUtil.TxtCallback(){

            @Override
            public void onResult(String text) {
                tvReload.setVisibility(View.GONE);
                content.setText(text);
            }

            @Override
            public void onError() {
                showReload();
            }
        },false);
    }

    private void downloadTxt(final String url) {
        // The emitter sends a single connectivity flag and then completes.
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                Boolean isNetworkAvailable = NetworkUtils.isConnected(getContext());
                emitter.onNext(isNetworkAvailable);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            ToastUtils.showShort(TxtDisplayActivity.this, com.branoro.wrap.R.string.tips_network_fail);
                        }
                        return aBoolean;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        // The local file is named after identifier, e.g. identifier "abc" gives
                        // "abc.txt" inside MxFileManager's directory; the path is resolved on an
                        // io thread.
                        String name = identifier + ".txt";
                        File txt = new File(MxFileManager.getDir(TxtDisplayActivity.this), name);
                        return txt.getAbsolutePath();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideTipsDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        // Force-download is enabled, and the task is kept in mTask so onDestroy
                        // can pause it.
                        mTask = DownloadHelper.getInstance()
                                .createTask(url, path, new TxtDownloadListener(TxtDisplayActivity.this))
                                .setForceDownload(true).build();
                        mTask.start();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error in the chain is logged, shows the reload prompt and closes the
                        // activity with RESULT_CANCELED.
                        MLog.e(throwable);
                        showReload();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                });
    }

    /**
     * Plain prefix match on an already-lowercased string, so "https" and "ftps" addresses also
     * match.
     */
    private boolean isDownloadUrl(String url) {
        return url.startsWith("http") || url.startsWith("ftp");
    }

    /**
     * Posted with runOnUiThread so callers on background threads can use it; content becomes
     * INVISIBLE rather than GONE, so it keeps its layout space.
     */
    public final void showReload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideTipsDialog();
                tvReload.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_txt_display);
        ButterKnife.bind(this);
        // Extras are read before afterViews, which depends on url and title; identifier is only
        // used later, when the download file is named.
        url = getIntent().getStringExtra(TXT_URL);
        identifier = getIntent().getStringExtra(TXT_IDENTIFIER);
        title =  getIntent().getStringExtra(TXT_TITLE);
        afterViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTask is assigned only once a download has started, so local-file views and offline runs
        // skip this.
        if (mTask != null) {
            mTask.pause();
        }
    }
}

/*
 * onCreate fills in the name, the state from the extra and the head photo, then wires the save
 * button and the photo tap. The picker's result comes back through onActivityResult to
 * uploadPhoto. A successful upload refreshes the cached user and the shown head. save sends the
 * trimmed state and finishes only when the server accepts it. Both server calls show a loading
 * dialog that doFinally hides again.
 */
package com.drarezo.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.branoro.glide.GlideUtil;
import com.drarezo.log.MLog;
import com.drarezo.me.bean.PhotoPickerHelper;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "My information": the user's head photo, name and state (signature). Started with the current
 * state ("state"); saving the state on the MUC server returns RESULT_OK with the new one ("state").
 * A tap on the photo picks a picture and uploads it as the user's head photo.
 */
public class V5MeActivity extends BaseActivity<BaseApplication> {
    /**
     * This is created when the activity is, from the application context. Crop is false.
     */
    private final PhotoPickerHelper photoPicker = PhotoPickerHelper.newInstance(BaseApplication.getInstance(), false);
    private ImageView photo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_me_activity_info);
        // When no user can log in, the name view keeps the text from the layout.
        if (MucSdk.canLogin()) {
            ((TextView) findViewById(R.id.me_info_name)).setText(MucSdk.curUserInfo().getName());
        }
        EditText state = findViewById(R.id.me_info_state);
        // A missing "state" extra leaves the field empty.
        state.setText(getIntent().getCharSequenceExtra("state"));
        // The trimmed text is sent even when it is empty.
        findViewById(R.id.me_info_save).setOnClickListener(v -> save(state.getText().toString().trim()));
        photo = findViewById(R.id.me_info_photo);
        // The head is loaded by uid and app key, the same pair that uploadPhoto clears and
        // reloads.
        GlideUtil.createContactHead(photo, MucSdk.uid(), MucSdk.appKey());
        photo.setOnClickListener(v -> photoPicker.showPicker(this, null, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns early unless the request is its own and the result is OK with data.
        // Only a picture that was copied into the cache reaches uploadPhoto.
        photoPicker.onActivityResult(this, requestCode, resultCode, data, this::uploadPhoto);
    }

    @SuppressLint("CheckResult")
    private void uploadPhoto(String path) {
        // doFinally hides the dialog whether the call succeeds, fails or is disposed.
        showLoading();
        MucSdk.getInstance().uploadPhoto("file", path)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideTipsDialog)
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        // The cached user gets the new head photo first. The stored request for
                        // this user is then cleared and the head loaded again, in that order.
                        MucSdk.curUserInfo().setHeadPhoto(result.getData().headPhoto);
                        GlideUtil.clearRequest(this, MucSdk.uid(), MucSdk.appKey());
                        GlideUtil.createContactHead(photo, MucSdk.uid(), MucSdk.appKey());
                    } else {
                        // The server answered but refused the upload. The old head stays.
                        ToastUtils.showShort(this, R.string.p_me_photo_upload_failed);
                    }
                }, throwable -> {
                    MLog.e(throwable);
                    ToastUtils.showShort(this, R.string.p_me_photo_upload_failed);
                });
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_me_my_info;
    }

    @SuppressLint("CheckResult")
    private void save(String state) {
        showLoading();
        MucSdk.getInstance().updateSignature(state)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideTipsDialog)
                .subscribe(saved -> {
                    // On false the screen stays open with its text, so the user can save again.
                    if (saved) {
                        // The caller gets back the trimmed text that was saved.
                        setResult(RESULT_OK, new Intent().putExtra("state", state));
                        finish();
                    } else {
                        ToastUtils.showShort(this, R.string.p_me_state_save_failed);
                    }
                }, throwable -> {
                    MLog.e(throwable);
                    ToastUtils.showShort(this, R.string.p_me_state_save_failed);
                });
    }
}

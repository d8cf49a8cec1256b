/*
 * Shows a group chat's QR code and lets the user save it to the gallery or share it. onCreate
 * reads the session id, name and team info from the launching intent, and finishes at once when
 * team info is absent. It also registers a team listener that closes the screen when the group is
 * dismissed or the current user quits it. loadData encodes a vCard into a bitmap off the main
 * thread and puts it into the qrcode view. save and share both work from the displayed code: save
 * reads the drawable held by qrcode, while share renders the whole qrcodeArea view.
 */
package com.drarezo.session.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.bumptech.glide.Glide;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.session.bean.GroupMarkHelper;
import com.drarezo.util.BitmapUtils;
import com.drarezo.util.ConvertUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.GalleryUtil;
import com.branoro.utils.VCardUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class GroupQrCodeActivity extends McBaseActivity {
    /**
     * Filled in by ButterKnife.bind in onCreate through the generated binding class, and set back
     * to null by that class's unbind.
     */
    @BindView(com.branoro.wrap.R.id.name)
    public TextView name;
    @BindView(com.branoro.connect.R.id.qrcode)
    public ImageView qrcode;
    @BindView(R.id.icon)
    public ImageView icon;
    @BindView(com.branoro.connect.R.id.view_qr_code)
    public View viewQrCode;
    @BindView(com.branoro.connect.R.id.save_btn)
    public View saveBtn;
    @BindView(com.branoro.connect.R.id.share_btn)
    public View shareBtn;
    /**
     * Container that share renders to a bitmap, so the shared image covers everything this view
     * holds, not just the raw code bitmap.
     */
    @BindView(com.branoro.connect.R.id.qrcode_area)
    public View qrcodeArea;

    /**
     * Intent extra keys read in onCreate; TEAM_INFO_EXTRA must carry a Serializable TeamInfo or
     * the activity finishes before setting anything up.
     */
    public static final String SID_EXTRA = "sid";
    public static final String NAME_STR_EXTRA = "nameStr";
    public static final String HEAD_INFO_EXTRA = "headInfo";
    public static final String TEAM_INFO_EXTRA = "teamInfo";

    /**
     * Copied from the intent extras in onCreate; sid is both encoded into the QR payload and
     * compared against incoming team events.
     */
    public String sid;
    public String nameStr;
    public String headInfo;

    /**
     * Builds a share dialog listing the MISSION, WECHAT and QQ types; share calls this on every
     * tap, so each tap gets a new dialog instance.
     */
    @McAspect
    private McShareDialogFragment getShareFragment() {
        return McShareDialogFragment.newInstance(
                McShareDialogFragment.Type.MISSION,
                McShareDialogFragment.Type.WECHAT,
                McShareDialogFragment.Type.QQ
        );
    }

    /**
     * Builds the QR bitmap on an io thread and shows it on the main thread, bound to the activity
     * lifecycle. The width is 350 dp in pixels, e.g. 1050 px at density 3. showLoading runs on
     * subscribe and hideTipsDialog runs on both success and failure; on failure the save and share
     * buttons are disabled and the error is logged.
     */
    private void loadData() {
        Observable.fromCallable(() -> {
            int width = SizeUtils.dp2px(getContext(), 350);
            // Every vCard field except the last is null; the last is the package name, then
            // "#groupchat#", then sid, so a null sid becomes the text "null" in the payload.
            Intent intent = VCardUtil.createVcardData(null, null, null, null, null, null, getPackageName() + "#groupchat#" + sid);
            return VCardUtil.createVcard2DCode(getContext(), intent, width);
        }).doOnSubscribe(disposable -> {
            showLoading();
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    hideTipsDialog();
                    // Once Glide has set this bitmap, qrcode.getDrawable is no longer null, which
                    // is the condition save checks before doing any work.
                    Glide.with(qrcode).load(bitmap).into(qrcode);
                }, throwable -> {
                    hideTipsDialog();
                    saveBtn.setEnabled(false);
                    shareBtn.setEnabled(false);
                    MLog.e(throwable);
                });
    }

    /**
     * ButterKnife.bind must follow setContentView and come before any bound field is used. A
     * missing TeamInfo finishes the activity before the listener, the views or the QR work are set
     * up. The team listener is tied to this activity's lifecycle through lifecycle(getLifecycle())
     * before register.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_group_qrcode);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra(SID_EXTRA);
        nameStr = getIntent().getStringExtra(NAME_STR_EXTRA);
        headInfo = getIntent().getStringExtra(HEAD_INFO_EXTRA);
        TeamInfo teamInfo = (TeamInfo) getIntent().getSerializableExtra(TEAM_INFO_EXTRA);
        if (teamInfo == null) {
            finish();
            return;
        }
        // 解散群
        MIMClient.listener(new TeamListener() {
            @Override
            public void dismissed(String teamId, String operatorUsername, String sessionId, String extra) {
                // Matches on the event's session id; TextUtils.equals also counts two nulls as
                // equal.
                if (TextUtils.equals(sessionId, sid))
                    finish();
            }

            @Override
            public void quit(String teamId, String operateId, String username, String extra) {
                // Only closes when the user who quit is the current user and the team is this sid;
                // another member leaving keeps the screen open.
                if (TextUtils.equals(sid, teamId) && TextUtils.equals(operateId, MIMClient.getUsername())) {
                    finish();
                }
            }
        }).lifecycle(getLifecycle()).register();

        disableToolbarElevation();
        name.setText(nameStr);
        GroupMarkHelper.mark(getContext(), teamInfo.getTeam_id(), name, null);
        GlideUtil.loadGroupHead(icon, teamInfo);
        // The code arrives asynchronously, so the buttons below can be tapped while qrcode is
        // still empty; save then only shows its wait toast.
        loadData();
        saveBtn.setOnClickListener(view -> {
            save(qrcode);
        });
        shareBtn.setOnClickListener(this::share);
    }

    /**
     * With no drawable yet, this only shows a wait toast. Otherwise it asks for
     * WRITE_EXTERNAL_STORAGE on the main thread, does the drawing and file work on io, and shows
     * the success toast on main; the chain is dropped at ON_DESTROY. A denied permission or an
     * empty gallery url turns into an error that is only logged.
     */
    @SuppressLint("MissingPermission")
    public void save(ImageView imageView) {
        if (imageView.getDrawable() != null) {
            RxPermissions requester = new RxPermissions(getActivity());
            requester.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .concatMap((Permission permission) -> {
                        if (permission.granted) {
                            // The code is redrawn inside a 10 dp inset, e.g. 30 px on each side at
                            // density 3, wrapping a new drawable from the constant state rather
                            // than the instance shown on screen.
                            int padding = SizeUtils.dp2px(getContext(), 10);
                            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                            InsetDrawable insetDrawable = new InsetDrawable(drawable.getConstantState().newDrawable(), padding);
                            // Layer order matters: the white ColorDrawable is drawn first and the
                            // inset code on top, giving the saved image a white border.
                            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.WHITE), insetDrawable});
                            Bitmap bitmap = ConvertUtils.drawable2Bitmap(layerDrawable);
                            // The bitmap is written to a file first, and that path is handed to
                            // the gallery helper; an empty url back from it is treated as failure.
                            File file = BitmapUtils.toFile(getAppContext(), bitmap);
                            String url = GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath());
                            if (!TextUtils.isEmpty(url)) {
                                return Observable.just(url);
                            } else {
                                return Observable.error(new Exception("Download image failed"));
                            }
                        } else {
                            return Observable.error(new Exception("WRITE_EXTERNAL_STORAGE permission denied"));
                        }
                    })
                    .compose(bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aly -> {
                        ToastUtils.showShort(getContext(), com.branoro.connect.R.string.p_session_group_setting_save_success);
                    }, MLog::e);
        } else {
            ToastUtils.showShort(getContext(), com.branoro.connect.R.string.p_me_please_wait_qrcode);
        }
    }

    /**
     * Each chosen type triggers a fresh rendering of qrcodeArea on an io thread: MISSION gets a
     * file path for ChooseActivity, while the other types get the Bitmap itself. showLoading runs
     * on subscribe and doFinally hides the dialog whether rendering succeeds or fails; errors are
     * only logged.
     */
    public void share(View view) {
        McShareDialogFragment fragment = getShareFragment();
        fragment.setOnShareListener((type) -> {
            Observable.fromCallable(() -> {
                //生成本地图片
                if (type == McShareDialogFragment.Type.MISSION)
                    return BitmapUtils.toFile(getAppContext(), ConvertUtils.view2Bitmap(qrcodeArea)).getPath();
                else
                    return ConvertUtils.view2Bitmap(qrcodeArea);
            }).subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> {
                        showLoading();
                    })
                    .doFinally(this::hideTipsDialog)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((ret) -> {
                        // ret is a String only for MISSION and a Bitmap for every other type, so
                        // each case's cast has to match the branch taken in the callable above.
                        switch (type) {
                            case MISSION: {
                                String path = (String) ret;
                                // Opens the contact picker in single-select mode with action type
                                // 7, passing the saved image path.
                                ChooseActivity.intent(this).actionType(7).supportCustomerTitle(true).isSingle(true)
                                        .qrCodePath(path).start();
                                break;
                            }
                            case WECHAT: {
                                Bitmap bitbmp = (Bitmap) ret;
                                ShareAction shareAction = new ShareAction(this);
                                UMImage shareImage = new UMImage(this, bitbmp);
                                // The same bitmap serves as both the shared image and its
                                // thumbnail; the cases below differ only in SHARE_MEDIA platform.
                                shareImage.setThumb(new UMImage(this, bitbmp));
                                shareAction.withMedia(shareImage);
                                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                                break;
                            }
                            case QQ: {
                                Bitmap bitbmp = (Bitmap) ret;
                                ShareAction shareAction = new ShareAction(this);
                                UMImage shareImage = new UMImage(this, bitbmp);
                                shareImage.setThumb(new UMImage(this, bitbmp));
                                shareAction.withMedia(shareImage);
                                shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                                break;
                            }
                            case QZONE: {
                                Bitmap bitbmp = (Bitmap) ret;
                                ShareAction shareAction = new ShareAction(this);
                                UMImage shareImage = new UMImage(this, bitbmp);
                                shareImage.setThumb(new UMImage(this, bitbmp));
                                shareAction.withMedia(shareImage);
                                shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                                break;
                            }
                            case MOMENTS: {
                                Bitmap bitbmp = (Bitmap) ret;
                                ShareAction shareAction = new ShareAction(this);
                                UMImage shareImage = new UMImage(this, bitbmp);
                                shareImage.setThumb(new UMImage(this, bitbmp));
                                shareAction.withMedia(shareImage);
                                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                                break;
                            }
                        }
                    }, MLog::e);

        });
        // The listener is attached before the dialog is shown.
        fragment.show(getSupportFragmentManager());
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_session_group_edit_brcode;
    }
}

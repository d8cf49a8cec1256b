/*
 * Settings screen for a one-to-one chat: it shows the other user's avatar and name, toggles
 * whether the session is pinned, clears local messages, opens history search and starts group
 * creation seeded with that user. Launch extras come through IntentBuilder, and onCreate copies
 * them into sid, uid, name and appkey before anything reads them. The pinned state is read from
 * and written to CacheManager on io threads. As a UserAppAccess observer it shows or removes the
 * create-group button whenever refreshAccess is called.
 */
package com.drarezo.session.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.GroupTypeInfo;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.search.RoamSearchGroupActivity;
import com.drarezo.session.activity.GroupTypeActivity;
import com.drarezo.session.bean.GroupMarkHelper;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.SettingOptionView;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.wrap.R;

import app.data.manager.MessageDao;
import app.core.im.data.manager.CacheManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class V5ChatSettingActivity extends McBaseActivity implements UserAppAccess.Observer {
    /**
     * Bound by ButterKnife.bind; historyTv and clearLocalTv also get their click handlers through
     * the generated binding class.
     */
    @BindView(R.id.avatar)
    public ImageView avatar;
    @BindView(R.id.name)
    public TextView nameTv;
    @BindView(com.aima.connect.ame.R.id.sticky_switch)
    public SettingOptionView stickySwitch;
    @BindView(com.branoro.connect.R.id.history_tv)
    public SettingOptionView historyTv;
    @BindView(com.branoro.connect.R.id.clear_local_tv)
    public SettingOptionView clearLocalTv;
    @BindView(com.branoro.connect.R.id.create_group_btn)
    public View createGroupBtn;

    /**
     * Written by IntentBuilder and read back in onCreate.
     */
    public static final String SID_EXTRA = "sid";
    public static final String UID_EXTRA = "uid";
    public static final String NAME_EXTRA = "name";
    public static final String FAPP_EXTRA = "fApp";

    public String sid;
    public String uid;
    public String name;
    public String appkey;
    /**
     * Built on the first create-group tap from uid, appkey and name, then reused on later taps.
     */
    public OrganizationUser theOther;

    /**
     * Launch entry point: chain sid, uid, name and appkey, then call start, or call get to obtain
     * the Intent.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Looks up the session in CacheManager on io and sets the switch on main, counting a missing
     * session as not pinned. The change listener is attached right away, before that lookup has
     * finished.
     */
    private void refreshStickySwitch() {
        Observable.just(sid).map(sessionId -> {
            IMSession session = CacheManager.getInstance().query(sessionId);
            return session != null && session.isTop();
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(top -> {
            stickySwitch.setChecked(top);
        });

        // 监听开关
        stickySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle writes on an io thread. If there is no session for sid yet, one is
            // created for this chat (sid, the other user's uid and name), with the new top flag,
            // unread 0 and extra "clear". Otherwise only the existing session's top flag is
            // changed, and notifyChanged then runs on the emitted session.
            Observable.just(isChecked)
                    .subscribeOn(Schedulers.io())
                    .map(isTop -> {
                        IMSession session = CacheManager.getInstance().query(sid);
                        if (session == null) {
                            // 创建一个空会话
                            session = CacheManager.getInstance().createWithLatestMessage(IMSession.builder()
                                    .sid(sid)
                                    .last(IMTime.currentTimeMillis())
                                    .serviceNo("")
                                    .isShown(true)
                                    .isTop(isTop)
                                    .uid(uid)
                                    .name(name)
                                    .extra("clear")
                                    .unread(0));
                        } else {
                            CacheManager.getInstance().toggleTopSession(session.getSid(), isTop);
                        }
                        return session;
                    }).compose(bindToLifecycle())
                    .doOnNext(IMSession::notifyChanged)
                    .subscribe();
        });
    }

    /**
     * Asks for confirmation first; only the positive button deletes, by calling MessageDao.clear
     * for sid on an io thread and then showing the done toast. Cancel has no listener and just
     * closes the dialog.
     */
    @OnClick({com.branoro.connect.R.id.clear_local_tv})
    public void clickClear(View view) {
        McDialogFragment.newInstance(new AlertDialog.Builder(this).setMessage(com.branoro.connect.R.string.p_session_group_setting_clear_history)
                .setPositiveButton(com.branoro.connect.R.string.p_session_group_setting_delete_comfirm, (dialog, which) -> {
                    Observable.just(sid)
                            .subscribeOn(Schedulers.io())
                            .compose(bindToLifecycle())
                            .doOnNext((sid) -> MessageDao.getInstance().clear(sid))
                            .subscribe(ret -> {
                                ToastUtils.showShort(getContext(), com.branoro.connect.R.string.chat_setting_finish_delete);
                            });
                }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).create()).show(getSupportFragmentManager());
    }

    //查看聊天记录
    @OnClick({com.branoro.connect.R.id.history_tv})
    public void clickHistory(View view) {
        // History search is limited to this session's sid and uses name for display.
        RoamSearchGroupActivity.startBySingleSearch(this, sid, name);
    }

    /**
     * Extras are read before nameTv, the avatar and the sticky switch use them. addObserver
     * receives the activity lifecycle together with this observer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.p_session_activity_chat_setting);
        ButterKnife.bind(this);
        sid = getIntent().getStringExtra(SID_EXTRA);
        uid = getIntent().getStringExtra(UID_EXTRA);
        name = getIntent().getStringExtra(NAME_EXTRA);
        this.appkey = getIntent().getStringExtra(FAPP_EXTRA);
        nameTv.setText(name);
        UserAppAccess.addObserver(getLifecycle(), this);

        ((View)avatar.getParent()).setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), V5VCardActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("appkey", appkey);
            startActivity(intent);
        });
        GlideUtil.createContactHead(avatar, uid, appkey);
        refreshStickySwitch();

        createGroupBtn.setOnClickListener(v -> {
            if (theOther == null) {
                theOther = new OrganizationUser();
                theOther.setUid(uid);
                theOther.setAppkey(appkey);
                theOther.setCn(name);
            }
            // With the group-type flag on, and unless GroupMarkHelper reports only the common
            // group, the user picks a group type first. Otherwise the other user is preselected
            // and the picker opens directly with action type 4.
            if (BuildConfigHelper.fGroupType() && !GroupMarkHelper.onlyCommonGroup()) {
                GroupTypeActivity.start(this, theOther);
            } else {
                // The list, holding only theOther, is stored in the SelectedViewModel attached to
                // this activity before the picker is started.
                ArrayList selectedItems = new ArrayList<>(2);
                selectedItems.add(new UserSelectedItem(theOther));
                SelectedViewModel.attachViewModelProvider(this.getActivity()).setSelectedItems(selectedItems, false);

                Intent intent = ChooseActivity.intent(this.getActivity()).actionType(4).supportCustomerTitle(true).get();
                GroupTypeInfo commonGroupTypeInfo = GroupMarkHelper.commonGroupTypeInfo();
                // When a common group type exists, its title text, business type and id go along
                // as extras; otherwise the intent is started without them.
                if (commonGroupTypeInfo != null) {
                    intent.putExtra("group_title", getString(com.branoro.connect.R.string.p_session_group_type_create_text, commonGroupTypeInfo.getName()));
                    intent.putExtra("group_business_type", commonGroupTypeInfo.getType());
                    intent.putExtra("group_type_id", commonGroupTypeInfo.getId());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * The button becomes GONE rather than INVISIBLE without group access, so it takes no layout
     * space.
     */
    @Override
    public void refreshAccess() {
        createGroupBtn.setVisibility(UserAppAccess.hasGroupAccess() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each setter puts one extra and returns the builder so calls can be chained; the Intent
     * targets V5ChatSettingActivity and start launches it from the stored context.
     */
    public static class IntentBuilder {
        public final Intent intent;
        public final Context context;

        public IntentBuilder appkey(String appkey) {
            intent.putExtra(FAPP_EXTRA, appkey);
            return this;
        }

        public Intent get() {
            return intent;
        }

        public IntentBuilder name(String name) {
            intent.putExtra(NAME_EXTRA, name);
            return this;
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public IntentBuilder uid(String uid) {
            intent.putExtra(UID_EXTRA, uid);
            return this;
        }

        /**
         * Private, so a builder can only be obtained through V5ChatSettingActivity.intent.
         */
        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, V5ChatSettingActivity.class);
        }
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_session_chat_setting;
    }
}

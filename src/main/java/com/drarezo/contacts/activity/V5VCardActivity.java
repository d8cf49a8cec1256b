/*
 * Loads a user and what the signed-in user may see of them, then lays out the card. load() chains
 * the user request into the access check and delivers both on the main thread, tied to the
 * activity's lifecycle. show() fills the header, then builds the field rows from the access
 * result, sorted by position. Contact and memo change events rerun load(), so show() must rebuild
 * rows from scratch each time.
 */
package com.drarezo.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drarezo.contacts.model.VCardExtField;
import com.drarezo.contacts.model.VCardField;
import com.drarezo.contacts.model.VCardPhoneField;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.model.VCardExtInfo;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.OrgUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A user's card (extras uid and appkey): name, position and department (a tap opens the
 * department in the organisation), then the fields the org server lets the signed-in user see
 * of them (the mobile, then the others by their place), each with its actions.
 */
public class V5VCardActivity extends McBaseActivity {
    private static final String FIELD_MOBILE = "FD_Mobile";

    private String uid;
    private String appkey;
    private View content;
    private LinearLayout fieldsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_contacts_activity_vcard);
        content = findViewById(R.id.vcard_content);
        fieldsView = findViewById(R.id.vcard_fields);
        // Both extras are read once here and reused by every reload.
        uid = getIntent().getStringExtra("uid");
        appkey = getIntent().getStringExtra("appkey");
        load();
    }

    private void load() {
        Organization organization = Organization.getInstance(this);
        String lang = LocaleHelper.getLocale(this).toString();
        // The access check needs the user's empId, so it runs only after the user arrives. Each
        // user is then paired with its access result, so onSuccess gets both together.
        organization.getUser(OrgRequestHeaderBuilder.max(), uid, appkey)
                .concatMap(user -> organization.getOrgClient().checkUserDetailAccess(lang, user.getEmpId())
                        .map(access -> new Pair<>(user, access)))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new McObserver<Pair<OrganizationUser, Result<VCardExtInfo>>>(this) {
                    @Override
                    public void onSuccess(Pair<OrganizationUser, Result<VCardExtInfo>> card) {
                        hideTipsDialog();
                        // A refused or failed access result still shows the header; its message is
                        // toasted and show() gets whatever data the result holds, possibly null.
                        if (!card.second.isSuccess()) {
                            ToastUtils.showShort(getContext(), card.second.getMsg());
                        }
                        show(card.first, card.second.getData());
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // Type 3 matches TipsDialogDelegate.TYPE_FAILED.
                        showTips(3, getString(R.string.mc_get_user_info_error));
                    }
                });
    }

    private void show(OrganizationUser user, @Nullable VCardExtInfo extInfo) {
        GlideUtil.loadContactHead((ImageView) content.findViewById(com.branoro.wrap.R.id.avatar), user, null);
        ((TextView) content.findViewById(com.branoro.wrap.R.id.name)).setText(OrgUtils.getShowName(user));
        OrgUtils.setShowSubtitle(content.findViewById(com.branoro.wrap.R.id.description), user, OrgUtils.DisplayField.PositionName);
        TextView dept = content.findViewById(R.id.vcard_dept);
        dept.setText(user.getDepartmentPathName());
        dept.setOnClickListener(v -> OrganizationActivity.start(this, user.getDeptId()));
        customHeader(content, user);

        // Fields come only from the access result: with no result or no field list the card shows
        // just its header.
        List<VCardField> fields = new ArrayList<>();
        if (extInfo != null && extInfo.getFieldList() != null) {
            for (VCardExtInfo.Field field : extInfo.getFieldList()) {
                if (FIELD_MOBILE.equals(field.getFieldCode())) {
                    // The mobile row shows the user's own mobile rather than a value from the
                    // field entry, and takes its place from the server's seq.
                    fields.add(new VCardPhoneField(true, null, R.string.p_contacts_vcard_mobile, user.getMobile(), extInfo, user, true) {
                        @Override
                        public boolean visible() {
                            // The row is built anyway but stays out of the list when the user has
                            // no mobile.
                            return !TextUtils.isEmpty(getPhone());
                        }

                        @Override
                        public int getSeq() {
                            return field.getSeq();
                        }
                    });
                } else {
                    // One server field may yield several rows.
                    fields.addAll(VCardExtField.Companion.create(this, user, field, false));
                }
            }
        }
        // Collections.sort is stable, so rows with equal seq keep the server's order. For example,
        // seqs 3, 1, 3 give the 1, then the two 3s in their original order.
        Collections.sort(fields, Comparator.comparingInt(VCardField::getSeq));
        // Earlier rows are cleared because reloads call show() again on the same container.
        fieldsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // position counts only visible rows. For example, with a hidden mobile and two other rows,
        // those rows get 0 and 1.
        int position = 0;
        for (VCardField field : fields) {
            if (field.visible()) {
                View row = inflater.inflate(field.layoutId(), fieldsView, false);
                fieldsView.addView(row);
                field.render(row, position++);
            }
        }
    }

    /**
     * The parts of the card's header that a build may add (the remarks of friends); this card
     * has none of them.
     */
    public void customHeader(View header, OrganizationUser user) {
        // Subclasses may override this to fill the header. This version only hides the remarks
        // container.
        header.findViewById(R.id.mc_vcard_remarks_container).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any contact change refetches the whole card rather than patching the shown rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.ChangeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.MemoEvent event) {
        load();
    }
}

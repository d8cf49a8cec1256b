/*
 * Loads every tag of a page config from the MAP server and lists the user's current tags
 * (widgetIds) first and checked; the user toggles tags and moves them up before saving. Row order
 * lives in tags and the choice lives in checked, a set of ids, so moving a row keeps its checked
 * state. save walks tags to send the checked ids in display order. Both server calls run on the io
 * scheduler, are bound to the activity's lifecycle, and hide the loading dialog when they end,
 * whether they succeed or fail.
 */
package com.drarezo.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.UserTagInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The workplace tag editor: every tag of the page config, the user's own checked and first in
 * their order; the user checks, unchecks and moves tags up, and saves them to the MAP server.
 * Started by WorkplaceFragmentCustom (extras configId, widgetIds, isFirstEditTag); returns
 * RESULT_TAGS_SAVED with the removed tag ids ("myCardIds"), or RESULT_PAGE_NOT_EDITABLE when the
 * server no longer lets the user edit the page.
 */
public class TagEditActivityCustom extends BaseActivity<BaseApplication> {
    /**
     * These custom result codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
     * can tell a save from a lost edit right and from a plain back press.
     */
    public static final int RESULT_TAGS_SAVED = 0x99;
    public static final int RESULT_PAGE_NOT_EDITABLE = 0x98;
    /** The MAP server's code for a page whose tags the user may not edit. */
    public static final int CODE_PAGE_NOT_EDITABLE = 403;

    /**
     * The display order: the adapter reads it, and save sends the checked ids in this order.
     */
    private final List<UserTagInfo> tags = new ArrayList<>();
    /**
     * Checked tags are keyed by id rather than by position, so swapping rows in tags does not
     * change which tags are checked.
     */
    private final Set<String> checked = new HashSet<>();
    private final TagAdapter adapter = new TagAdapter();
    private String configId;
    private ArrayList<String> widgetIds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_app_activity_tag_edit);
        configId = getIntent().getStringExtra("configId");
        widgetIds = getIntent().getStringArrayListExtra("widgetIds");
        // A missing extra becomes an empty list, so the ordering loop and the removed-ids step in
        // save still work and every tag starts unchecked.
        if (widgetIds == null) {
            widgetIds = new ArrayList<>();
        }
        findViewById(R.id.tag_edit_tips).setVisibility(getIntent().getBooleanExtra("isFirstEditTag", false) ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.tag_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.tag_save).setOnClickListener(v -> save());
        loadTags();
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_app_edit_tags;
    }

    @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
    private void loadTags() {
        showLoading();
        MapSDK.provideMapRestClient(this).getAllTags(configId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideTipsDialog)
                .subscribe(result -> {
                    // On a failed or empty answer the current list stays as it was and the
                    // server's message is shown.
                    if (!result.isSuccess() || result.getData() == null || result.getData().getTags() == null) {
                        ToastUtils.showShort(this, result.getMsg());
                        return;
                    }
                    tags.clear();
                    checked.clear();
                    // The user's tags first, in the user's order, then the others.
                    for (String id : widgetIds) {
                        // For example, widgetIds [b, a] and server tags [a, b, c] give tags [b, a,
                        // c] with b and a checked; an id the server no longer returns is not
                        // listed.
                        for (UserTagInfo tag : result.getData().getTags()) {
                            if (TextUtils.equals(id, tag.getId())) {
                                tags.add(tag);
                                checked.add(id);
                            }
                        }
                    }
                    for (UserTagInfo tag : result.getData().getTags()) {
                        if (!checked.contains(tag.getId())) {
                            tags.add(tag);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    MLog.e(throwable);
                    ToastUtils.showShort(this, getString(R.string.p_app_tag_network_error));
                });
    }

    @SuppressLint("CheckResult")
    private void save() {
        // This walks tags rather than checked so the ids keep the order the user arranged: with
        // tags [b, a, c] and only b and c checked, it sends "b,c".
        ArrayList<String> ids = new ArrayList<>();
        for (UserTagInfo tag : tags) {
            if (checked.contains(tag.getId())) {
                ids.add(tag.getId());
            }
        }
        showLoading();
        MapSDK.provideMapRestClient(this).saveUserTags(configId, TextUtils.join(",", ids))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideTipsDialog)
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        // These are the tags the user had before but left unchecked: widgetIds [b,
                        // a] and saved ids [b, c] give ["a"].
                        ArrayList<String> removed = new ArrayList<>(widgetIds);
                        removed.removeAll(ids);
                        setResult(RESULT_TAGS_SAVED, new Intent().putStringArrayListExtra("myCardIds", removed));
                        finish();
                    } else if (result.getCode() == CODE_PAGE_NOT_EDITABLE) {
                        setResult(RESULT_PAGE_NOT_EDITABLE);
                        finish();
                    } else {
                        ToastUtils.showShort(this, result.getMsg());
                    }
                }, throwable -> {
                    MLog.e(throwable);
                    ToastUtils.showShort(this, getString(R.string.p_app_tag_network_error));
                });
    }

    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_app_tag_edit_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserTagInfo tag = tags.get(position);
            CheckBox check = holder.itemView.findViewById(R.id.tag_check);
            // The listener is cleared before setChecked, so a recycled view's old listener does
            // not rewrite another tag's state while the row is rebound.
            check.setOnCheckedChangeListener(null);
            check.setText(tag.getName());
            check.setChecked(checked.contains(tag.getId()));
            check.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    checked.add(tag.getId());
                } else {
                    checked.remove(tag.getId());
                }
            });
            View up = holder.itemView.findViewById(R.id.tag_up);
            up.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            up.setOnClickListener(v -> {
                // The position is read at click time, not taken from the bound position, because
                // swaps move rows after binding. The check also ignores a click on a row that is
                // already first or no longer in the adapter (NO_POSITION is -1).
                int at = holder.getAdapterPosition();
                if (at > 0) {
                    Collections.swap(tags, at, at - 1);
                    // Rebinding both rows refreshes their text, check state and up button, so
                    // whichever row becomes first hides its button.
                    notifyItemRangeChanged(at - 1, 2);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }
    }
}

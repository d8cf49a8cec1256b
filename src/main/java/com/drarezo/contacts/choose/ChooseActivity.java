/*
 * Hosts the chooser for one action type. onCreate builds the SelectHandler from the actionType
 * extra, and finishes at once when there is none. It then reads the isSingle and forceMulti flags,
 * binds to the shared SelectedViewModel and shows the handler's first list in choose_container.
 * Each change of the picks in the view model redraws the bar and the list, so adds and removes
 * made through ChooseEnv by lists or handlers show at once. Lists ask checkSelected whether a row
 * may change and call setResult for a single pick, which goes to the handler's handleSingleSelect;
 * the confirm button hands the extras to handleResult. Callers build the Intent with
 * IntentBuilder, and the getters here read its extras back.
 */
package com.drarezo.contacts.choose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.contacts.choose.handler.AddMiXInChatHandler;
import com.drarezo.contacts.choose.handler.CreateGroupHandler;
import com.drarezo.contacts.choose.handler.InviteMembersHandler;
import com.drarezo.contacts.choose.handler.SendFileHandler;
import com.drarezo.contacts.choose.handler.ShareImageHandler;
import com.drarezo.contacts.choose.handler.LenovoNetDiskHandler;
import com.drarezo.contacts.choose.handler.RoamChoosePersonHandler;
import com.drarezo.contacts.choose.handler.RoamChooseSessionHandler;
import com.drarezo.contacts.choose.handler.RoamSelectMemberHandler;
import com.drarezo.contacts.choose.handler.SelectHandler;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.widget.McCheckBox;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The chooser: a list to pick users (or groups, departments) from, for one action type whose
 * SelectHandler says what may be picked and what becomes of the picks. The picks are shared
 * through SelectedViewModel, so a screen may set some before it opens the chooser; those set
 * as not removable stay picked. In multiple choice a bar shows how many are picked (a tap lists
 * them) and confirms them once there are at least minSelectedCount.
 */
public class ChooseActivity extends McBaseActivity implements ChooseEnv {
    /**
     * Set in onCreate from the actionType extra; when handlerFor gives null, the screen finishes
     * before any view is set up.
     */
    private SelectHandler handler;
    private SelectedViewModel viewModel;
    private McChooseFragment fragment;
    /**
     * From extra isSingle; while it is true, forceMultiple never turns multiple on.
     */
    private boolean single;
    /**
     * Starts true only for forceMulti without isSingle, and forceMultiple may turn it on later; it
     * decides whether the bar shows and whether checkSelected applies the count limit.
     */
    private boolean multiple;
    private TextView selectedView;
    private Button confirmButton;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * The chooser's options; each goes into the Intent under its own name.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;
        private Activity activity;
        /**
         * -1 means no result is wanted, so start() then uses a plain startActivity from the
         * context.
         */
        private int requestCode = -1;

        IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, ChooseActivity.class);
        }

        /**
         * The screen that gets the result (with requestCode).
         */
        public IntentBuilder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public IntentBuilder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public IntentBuilder actionType(int actionType) {
            intent.putExtra("actionType", actionType);
            return this;
        }

        public IntentBuilder confirmText(String confirmText) {
            intent.putExtra("confirmText", confirmText);
            return this;
        }

        public IntentBuilder canChooseOwn(boolean canChooseOwn) {
            intent.putExtra("canChooseOwn", canChooseOwn);
            return this;
        }

        /**
         * Whether the caller's title (extra group_title) replaces the handler's.
         */
        public IntentBuilder supportCustomerTitle(boolean supportCustomerTitle) {
            intent.putExtra("supportCustomerTitle", supportCustomerTitle);
            return this;
        }

        public IntentBuilder isSingle(boolean isSingle) {
            intent.putExtra("isSingle", isSingle);
            return this;
        }

        public IntentBuilder isSingleChat(boolean isSingleChat) {
            intent.putExtra("isSingleChat", isSingleChat);
            return this;
        }

        public IntentBuilder hasGroupAssistant(boolean hasGroupAssistant) {
            intent.putExtra("hasGroupAssistant", hasGroupAssistant);
            return this;
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra("sid", sid);
            return this;
        }

        public IntentBuilder forceMulti(boolean forceMulti) {
            intent.putExtra("forceMulti", forceMulti);
            return this;
        }

        public IntentBuilder minSelectedCount(int minSelectedCount) {
            intent.putExtra("minSelectedCount", minSelectedCount);
            return this;
        }

        public IntentBuilder qrCodePath(String qrCodePath) {
            intent.putExtra("qrCodePath", qrCodePath);
            return this;
        }

        public IntentBuilder file(String file) {
            intent.putExtra("file", file);
            return this;
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            // A result needs both an activity and a non-negative requestCode; requestCode(3)
            // without activity(...) still starts from the context, with no result.
            if (activity != null && requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * The handler of the action type; null for a type that has none.
     */
    @Nullable
    private SelectHandler handlerFor(int actionType) {
        // Unknown types give null, including 0, the default of getActionType when no extra was
        // set; onCreate then logs and finishes.
        switch (actionType) {
            case 19:
                return new AddMiXInChatHandler(this);
            case 20:
                return new RoamChooseSessionHandler(this);
            case 21:
                return new RoamChoosePersonHandler(this);
            case 22:
                return new RoamSelectMemberHandler(this);
            case 23:
                return new LenovoNetDiskHandler(this);
            case 3:
                return new InviteMembersHandler(this);
            case 4:
                return new CreateGroupHandler(this);
            case 7:
                return new ShareImageHandler(this);
            case 10:
                return new SendFileHandler(this);
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = handlerFor(getActionType());
        if (handler == null) {
            MLog.e("ChooseActivity: no handler of action type " + getActionType());
            finish();
            return;
        }
        single = getIntent().getBooleanExtra("isSingle", false);
        // isSingle wins over forceMulti: with both true, multiple stays false.
        multiple = !single && getIntent().getBooleanExtra("forceMulti", false);
        // The view model is shared with whoever set picks before this, so items may already be
        // picked, some of them read-only.
        viewModel = SelectedViewModel.attachViewModelProvider(this);
        setContentView(R.layout.p_contacts_activity_choose);
        String title = getIntent().getStringExtra("group_title");
        // The caller's group_title is used only when supportCustomerTitle is set and the title is
        // non-empty; otherwise the handler's title is shown.
        setToolbarTitle(getIntent().getBooleanExtra("supportCustomerTitle", false) && !TextUtils.isEmpty(title) ? title : handler.title());
        selectedView = findViewById(R.id.choose_selected);
        selectedView.setOnClickListener(v -> showSelected());
        confirmButton = findViewById(R.id.choose_confirm);
        String confirmText = getIntent().getStringExtra("confirmText");
        confirmButton.setText(TextUtils.isEmpty(confirmText) ? getString(com.branoro.wrap.R.string.confirm) : confirmText);
        // Confirm passes all the chooser's extras, which may be null when the Intent carries none.
        confirmButton.setOnClickListener(v -> handler.handleResult(getIntent().getExtras()));

        // After a re-creation the fragment manager already holds the list, so a new one is made
        // and added only on first creation; otherwise a second list would be stacked in the
        // container.
        fragment = (McChooseFragment) getSupportFragmentManager().findFragmentById(R.id.choose_container);
        if (fragment == null) {
            Bundle extras = getIntent().getExtras();
            // Handlers get an empty Bundle rather than null when the Intent has no extras.
            fragment = handler.getIndexFragment(extras != null ? extras : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.choose_container, fragment).commit();
        }
        // Observed with the activity as lifecycle owner; each change of the picks redraws the
        // count, the button state and the whole list, so check boxes follow.
        viewModel.observe(this, items -> {
            refreshBar();
            fragment.notifyDataSetChanged();
        });
    }

    private void refreshBar() {
        // The bar is only for multiple choice; in single choice a pick goes straight to setResult.
        findViewById(R.id.choose_bar).setVisibility(multiple ? View.VISIBLE : View.GONE);
        int count = getSelectedItemSet().size();
        selectedView.setText(getString(R.string.p_contacts_selected_count, count));
        // With minSelectedCount 2 and one pick, the button stays disabled; the default minimum of
        // 1 needs at least one pick.
        confirmButton.setEnabled(count >= minSelectedCount());
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isMultiple() {
        return multiple;
    }

    @Override
    public void forceMultiple() {
        // Switches only once, and never when isSingle was asked for; the list is put into multi
        // mode too.
        if (!single && !multiple) {
            multiple = true;
            refreshBar();
            fragment.setMultiMode(true);
        }
    }

    @Override
    public boolean checkSelected(SelectedItem item) {
        Set<SelectedItem> selected = getSelectedItemSet();
        // Picks the chooser was opened with can't be changed, so their boxes come out disabled.
        if (viewModel.getReadOnlySelectedItems().contains(item)) {
            return false;
        }
        if (handler.onlySelectUser() && !item.isUser()) {
            return false;
        }
        if (!canChooseOwn() && item.isUser() && TextUtils.equals(MucSdk.uid(), item.uniqueKey())) {
            return false;
        }
        // In single choice any allowed item passes. In multiple choice an already picked item can
        // always be unpicked, and a new one only while fewer than maxSelectedCount are picked;
        // that is Integer.MAX_VALUE here, so no count limit applies.
        return !multiple || selected.contains(item) || selected.size() < maxSelectedCount();
    }

    @Override
    public Set<SelectedItem> getSelectedItemSet() {
        return viewModel.getSelectedItems();
    }

    @Nullable
    @Override
    public Set<SelectedItem> getOriginalSelectedItemSet() {
        Set<SelectedItem> original = viewModel.getReadOnlySelectedItems();
        // An empty read-only set is reported as null; InviteMembersHandler then treats every
        // picked user as new.
        return original.isEmpty() ? null : original;
    }

    @Override
    public void addSelected(SelectedItem item) {
        viewModel.addSelectedItem(item);
    }

    @Override
    public void removeSelected(SelectedItem item) {
        viewModel.removeSelectedItem(item);
    }

    /**
     * Unpicks all but those the chooser was opened with.
     */
    @Override
    public void clearSelected() {
        // Walks a copy, so removals don't change the set being walked; read-only picks are kept.
        for (SelectedItem item : new ArrayList<>(getSelectedItemSet())) {
            if (!viewModel.getReadOnlySelectedItems().contains(item)) {
                viewModel.removeSelectedItem(item);
            }
        }
    }

    @Override
    public void setResult(SelectedItem item) {
        // The handler also gets the Intent, to read extras such as sid or file.
        handler.handleSingleSelect(item, getIntent());
    }

    @Override
    public void setCheckBoxCanChooseOwn(McCheckBox checkBox, SelectedItem item) {
        // The box shows whether the item is picked, and it is enabled only when checkSelected
        // allows a change; for example, the signed-in user is disabled unless canChooseOwn is set.
        checkBox.setChecked(getSelectedItemSet().contains(item));
        checkBox.setEnabled(checkSelected(item));
    }

    @Override
    public FragmentActivity context() {
        return this;
    }

    @Override
    public boolean supportFileTransfer() {
        return handler.supportFileTransfer();
    }

    @Override
    public void showSelected() {
        // The dialog only lists the names; a tap on a name does nothing.
        List<String> names = new ArrayList<>();
        for (SelectedItem item : getSelectedItemSet()) {
            names.add(item.name());
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.p_contacts_selected_count, names.size()))
                .setItems(names.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public SelectHandler getSelectHandler() {
        return handler;
    }

    @Override
    public int minSelectedCount() {
        // Defaults to 1 when the caller set no minimum.
        return getIntent().getIntExtra("minSelectedCount", 1);
    }

    @Override
    public int maxSelectedCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getActionType() {
        // 0 when unset, which handlerFor maps to no handler.
        return getIntent().getIntExtra("actionType", 0);
    }

    @Override
    public boolean canChooseOwn() {
        // False by default, so the signed-in user can't be picked unless the caller allows it.
        return getIntent().getBooleanExtra("canChooseOwn", false);
    }
}

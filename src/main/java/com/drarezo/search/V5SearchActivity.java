/*
 * The activity is the SearchEnv that its result fragments call back into for the keyword, the
 * selection rules and picking. onCreate turns the p_search_tabs menu into TabPagerAdapter pages.
 * Typed text reaches search() after a debounce, and search() stores the keyword and hands it to
 * each fragment the adapter holds. The selection lives in SelectedViewModel: its read-only set
 * holds the caller's preselected items, which cannot be toggled or cleared here, and its other set
 * holds the current picks. Every option is read from the Intent extras that IntentBuilder wrote,
 * at the moment it is asked for.
 */
package com.drarezo.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.handler.SelectHandler;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.adapter.TabPagerAdapter;
import com.drarezo.search.fragment.SearchResultFragment;
import com.drarezo.widget.McCheckBox;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.connect.databinding.PSearchActivityIndexBinding;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The search screen: a keyword box over tabs of results (menu p_search_tabs, one
 * SearchResultFragment each, see TabPagerAdapter). Every tab made so far searches again when the
 * keyword changes. Started with toSelect() it picks: a tap picks a result (multiSelect: ticks
 * it) into the selection shared with the chooser (SelectedViewModel) and, picking one, returns
 * RESULT_OK.
 */
public class V5SearchActivity extends McBaseActivity implements SearchEnv {
    private PSearchActivityIndexBinding binding;
    private TabPagerAdapter tabPagerAdapter;
    private SelectedViewModel selectedViewModel;
    /**
     * Starts from the multiSelect extra; forceMultiple can switch it on later, never off.
     */
    private boolean multiple;
    /**
     * Null until the first debounced change, because the initial empty text is skipped.
     */
    private String keyword;

    /**
     * The options of the search; each goes into the Intent under its own name.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, V5SearchActivity.class);
        }

        /**
         * The tab shown first (when there is a tab of that index).
         */
        public IntentBuilder tabPosition(int tabPosition) {
            intent.putExtra("tabPosition", tabPosition);
            return this;
        }

        /**
         * What is searched for: 1 users, 2 departments (picking), 3 anything.
         */
        public IntentBuilder type(int type) {
            intent.putExtra("type", type);
            return this;
        }

        public IntentBuilder minSelectedCount(int minSelectedCount) {
            intent.putExtra("minSelectedCount", minSelectedCount);
            return this;
        }

        public IntentBuilder maxSelectedCount(int maxSelectedCount) {
            intent.putExtra("maxSelectedCount", maxSelectedCount);
            return this;
        }

        public IntentBuilder selectActionType(int actionType) {
            intent.putExtra("actionType", actionType);
            return this;
        }

        public IntentBuilder canChooseOwn(boolean canChooseOwn) {
            intent.putExtra("canChooseOwn", canChooseOwn);
            return this;
        }

        /**
         * Results are picked rather than opened.
         */
        public IntentBuilder toSelect() {
            intent.putExtra("select", true);
            return this;
        }

        public IntentBuilder multiSelect(boolean multiSelect) {
            intent.putExtra("multiSelect", multiSelect);
            return this;
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            // Outside an Activity there is no task to join, so NEW_TASK is required to start the
            // search.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PSearchActivityIndexBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        multiple = getIntent().getBooleanExtra("multiSelect", false);
        selectedViewModel = SelectedViewModel.attachViewModelProvider(this);

        // The PopupMenu is never shown; it only supplies a Menu object to inflate p_search_tabs
        // into, whose items describe the tabs.
        Menu menu = new PopupMenu(this, binding.getRoot()).getMenu();
        new MenuInflater(this).inflate(R.menu.p_search_tabs, menu);
        tabPagerAdapter = new TabPagerAdapter(this, menu);
        binding.pager.setAdapter(tabPagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.pager);
        // setCurrentTab ignores out-of-range positions, so a bad tabPosition leaves the pager on
        // its first page.
        setCurrentTab(getIntent().getIntExtra("tabPosition", 0));

        // Caps the keyword at 50 characters.
        binding.searchView.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // skipInitialValue avoids searching for the empty starting text. debounce waits until 500
        // ms pass without a change, so typing "abc" quickly searches once, for "abc". debounce
        // emits off the main thread, so observeOn brings the text back before fragments are
        // touched. bindToLifecycle ends the stream with the activity.
        RxTextView.textChanges(binding.searchView.getEditText())
                .skipInitialValue()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(text -> search(text.toString()));
    }

    /**
     * Searches keyword in every tab made so far (the others search when they are made).
     */
    private void search(String keyword) {
        this.keyword = keyword;
        // The SparseArray is keyed by tab position and holds only fragments already made, so it is
        // walked with valueAt, not by position.
        SparseArray<SearchResultFragment<?>> fragments = getFragmentArrayMap();
        for (int i = 0; i < fragments.size(); i++) {
            fragments.valueAt(i).search(keyword);
        }
    }

    @Override
    public void setCurrentTab(int position) {
        if (position >= 0 && position < tabPagerAdapter.getCount()) {
            binding.pager.setCurrentItem(position);
        }
    }

    @Override
    public SparseArray<SearchResultFragment<?>> getFragmentArrayMap() {
        return tabPagerAdapter.getFragmentArrayMap();
    }

    @Override
    public boolean selectable() {
        return getIntent().getBooleanExtra("select", false);
    }

    @Nullable
    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public boolean isMultiple() {
        return multiple;
    }

    @Override
    public void forceMultiple() {
        multiple = true;
    }

    @Override
    public boolean checkSelected(SelectedItem item) {
        // Items preselected by the caller are locked: their box can't be changed here.
        if (selectedViewModel.getReadOnlySelectedItems().contains(item)) {
            return false;
        }
        // Unless canChooseOwn is set, the signed-in user can't be picked; the user's uid is
        // compared with the item's uniqueKey.
        if (!canChooseOwn() && item.isUser() && TextUtils.equals(MucSdk.uid(), item.uniqueKey())) {
            return false;
        }
        Set<SelectedItem> selected = getSelectedItemSet();
        // Single choice is always allowed. In multi choice an item already picked can still be
        // unticked, and a new one only while fewer than the maximum are picked. With a maximum of
        // 3 and three picked, a fourth is disabled but those three stay enabled.
        return !multiple || selected.contains(item) || selected.size() < maxSelectedCount();
    }

    @Override
    public Set<SelectedItem> getSelectedItemSet() {
        return selectedViewModel.getSelectedItems();
    }

    @Nullable
    @Override
    public Set<SelectedItem> getOriginalSelectedItemSet() {
        Set<SelectedItem> original = selectedViewModel.getReadOnlySelectedItems();
        // An empty preselection is reported as null, not as an empty set.
        return original.isEmpty() ? null : original;
    }

    @Override
    public void addSelected(SelectedItem item) {
        selectedViewModel.addSelectedItem(item);
    }

    @Override
    public void removeSelected(SelectedItem item) {
        selectedViewModel.removeSelectedItem(item);
    }

    @Override
    public void clearSelected() {
        // Walks a copy so that removals do not change the set being iterated; preselected items
        // stay picked.
        for (SelectedItem item : new ArrayList<>(getSelectedItemSet())) {
            if (!selectedViewModel.getReadOnlySelectedItems().contains(item)) {
                selectedViewModel.removeSelectedItem(item);
            }
        }
    }

    /**
     * A single pick: it joins the selection and the search ends with RESULT_OK.
     */
    @Override
    public void setResult(SelectedItem item) {
        addSelected(item);
        // This is Activity's setResult(int), not a call back into this method.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setCheckBoxCanChooseOwn(McCheckBox checkBox, SelectedItem item) {
        checkBox.setChecked(getSelectedItemSet().contains(item));
        // The box shows whether the item is picked and is enabled only when checkSelected allows a
        // change.
        checkBox.setEnabled(checkSelected(item));
    }

    @Override
    public FragmentActivity context() {
        return this;
    }

    @Override
    public boolean supportFileTransfer() {
        return false;
    }

    @Override
    public void showSelected() {
        // Names are listed in the set's iteration order; the dialog only displays them.
        List<String> names = new ArrayList<>();
        for (SelectedItem item : getSelectedItemSet()) {
            names.add(item.name());
        }
        new AlertDialog.Builder(this)
                .setItems(names.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The search has no handler of its own: its picks go back to the screen that started it.
     */
    @Override
    public SelectHandler getSelectHandler() {
        return null;
    }

    @Override
    public int minSelectedCount() {
        // Defaults when the caller set nothing: at least 1, at most Integer.MAX_VALUE, action type
        // 0, own user not selectable.
        return getIntent().getIntExtra("minSelectedCount", 1);
    }

    @Override
    public int maxSelectedCount() {
        return getIntent().getIntExtra("maxSelectedCount", Integer.MAX_VALUE);
    }

    @Override
    public int getActionType() {
        return getIntent().getIntExtra("actionType", 0);
    }

    @Override
    public boolean canChooseOwn() {
        return getIntent().getBooleanExtra("canChooseOwn", false);
    }
}

/*
 * Lets the user pick one person from a single chat and hands that choice back as the selection
 * result. When the view is created, initView wires up the search box, the list and the empty-state
 * view. initData then loads the chat's participants off the main thread into datas. Searching
 * filters datas by name and pushes the subset, with the key, into mAdapter, while tapping a row
 * converts the user via userToItem and passes it to env().setResult. Both subscriptions go through
 * bindToLifecycle, so they are disposed together with the fragment.
 */
package com.drarezo.contacts.choose;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.adapter.SingleChatChooseAdapter;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;

import com.jakewharton.rxbinding2.widget.RxTextView;
import app.core.chat.session.sid.SidManager2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChooseSingleChatFragment extends McChooseFragment {
    @BindView(R.id.index_list)
    public RecyclerView index_list;

    @BindView(com.aima.connect.ame.R.id.search_view)
    public McSearchView search_view;
    public SingleChatChooseAdapter mAdapter;
    /**
     * Full, unfiltered list that searchData filters from; it starts empty and is replaced
     * wholesale when initData's load succeeds.
     */
    public List<OrganizationUser> datas = new ArrayList<>();
    public McEmptyLayout emptyLayout;

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {

    }


    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    public void setMultiMode(boolean isMulti) {

    }

    @Override
    public void fetchData() {

    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle pb) {
        super.doOnViewCreated(view, pb);
        // initView must run before initData because the load's success handler writes into
        // mAdapter, which initView creates.
        initView();
        initData();
    }

    private void initView() {
        search_view.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key as well as the soft keyboard's search
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_NULL) {
                    //处理事件
                    searchData(search_view.getEditText().getText().toString());
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
        // Emissions derived from the edit text are debounced by 500 ms, so several keystrokes
        // within half a second lead to one search using the latest text. Results are observed on
        // the main thread because searchData updates the adapter.
        RxTextView.textChanges(search_view.getEditText()).skipInitialValue().debounce(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                searchData(search_view.getEditText().getText().toString());
            }
        });
        index_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new SingleChatChooseAdapter(getContext());
        index_list.setAdapter(mAdapter);

        mAdapter.setClickItemListener(new SingleChatChooseAdapter.OnClickItem() {
            @Override
            public void clickItem(OrganizationUser item) {
                SelectedItem selectItem = userToItem(item);
                // The tapped user becomes the result immediately; there is no multi-select path
                // here.
                env().setResult(selectItem);
            }
        });

        emptyLayout = McEmptyLayout.bindTarget(index_list).bindAdapter(index_list.getAdapter());
        emptyLayout.setButtonText(R.string.p_search_click_to_refresh);
        // Whenever the empty layout is shown it gets the no-result appearance and its refresh
        // button is hidden, whatever state is passed in.
        emptyLayout.setOnShowListener((mcEmptyLayout, state) -> {
            mcEmptyLayout.setStateAppearance(3, R.string.p_search_no_result_tip, R.drawable.mc_ic_empty_layout_no_result);
            mcEmptyLayout.showButton(false);
        });
    }

    private void searchData(String key) {
        List<OrganizationUser> searchDatas = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            // An empty key restores the whole list, handing over datas itself rather than a copy.
            searchDatas = datas;
        } else {
            if (null!=datas && datas.size() > 0) {
                for (OrganizationUser item : datas) {
                    // Matching is a case-sensitive substring test on the name; for example, key
                    // "Li" keeps "Li Lei" but drops "li na" and "Wang".
                    if (item.getName().contains(key)) {
                        searchDatas.add(item);
                    }
                }
            }
        }
        // The key is passed along with the data so the adapter can use it when showing the
        // results.
        mAdapter.setKeyWord(key);
        mAdapter.setData(searchDatas);
    }

    private void initData() {
        String sid = env().context().getIntent().getExtras().getString("sid", "");
        // Without a "sid" extra nothing is loaded, so datas stays empty and the list stays blank.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        //获取单聊id
        final String uid = MucSdk.uid();
        // Two ids are looked up: the one SidManager2 takes from sid using "|" as separator, and
        // the current user's own uid.
        final String[] ids = {SidManager2.getInstance().getToId(sid, "|"), uid};
        Observable.fromCallable(() -> Organization.getInstance(getActivity()).getUsersByIds(ids))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable1 -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(list -> {
                    hideTipsDialog();
                    datas = list;
                    mAdapter.setData(datas);
                }, throwable -> {
                    // On failure the loading dialog is still dismissed and datas keeps its
                    // previous, empty value.
                    hideTipsDialog();
                    MLog.e(throwable);
                });

    }

    /**
     * Wraps the user as a user-type SelectedItem with group type 0; uid serves as both avatar key
     * and unique key, and the employee id as sort id.
     */
    private SelectedItem userToItem(final OrganizationUser user) {
        return new SelectedItem() {
            @Override
            public boolean isUser() {
                return true;
            }

            @Override
            @Nullable
            public String appkey() {
                return user.getAppkey();
            }

            @Override
            public Object avatarKey() {
                return user.getUid();
            }

            @Override
            public String name() {
                return user.getName();
            }

            @Override
            public String sortId() {
                return user.getEmpId();
            }

            @NonNull
            @Override
            public String uniqueKey() {
                return user.getUid();
            }

            @Override
            public int getGroupType() {
                return 0;
            }
        };
    }


    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle p) {
        // Inflation and view binding happen only on the first call; later calls return the cached
        // fragmentView.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.p_contacts_fragment_single_chat_choose, container, false);
            ButterKnife.bind(this, fragmentView);
        }
        return fragmentView;
    }
}

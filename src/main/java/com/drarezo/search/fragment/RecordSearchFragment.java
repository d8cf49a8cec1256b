package com.drarezo.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.search.RoamSearchActivity;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.RecordSearchAdapter;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.SqlUtils;

import app.data.manager.MessageDao;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The "chat record" tab: the local messages that hold the keyword, one row per chat (its latest
 * hit, with the number of hits). A chat with one hit opens at the message, one with more opens
 * the message search of that chat; the footer searches all local records, its tips the roaming
 * (server) history.
 */
public class RecordSearchFragment extends SearchResultFragment<IMMessage>
        implements BaseSearchAdapter.OnItemClickListener<IMMessage> {
    /**
     * With one MAX() aggregate, SQLite takes the other columns from the row holding the maximum:
     * each chat's latest hit. The chat is named as the session list names it (its team's name, or
     * its session's: a one-to-one chat's peer), so not after the user when the latest hit is theirs.
     */
    private static final String QUERY = "SELECT Message.*, MAX(Message.timestamp) AS latest, COUNT(*) AS hits, "
            + "COALESCE(TeamInfo.name, Session.name, Message.fName) AS name "
            + "FROM Message LEFT JOIN TeamInfo ON Message.sId = TeamInfo.team_id "
            + "LEFT JOIN Session ON Message.sId = Session.sid "
            + "WHERE Message.body LIKE ? ESCAPE '/' AND Message.visible = 1 AND Message.msgIsDeleted = 0 "
            + "GROUP BY Message.sId ORDER BY latest DESC";

    private RecordSearchAdapter adapter;
    private String keyword;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecordSearchAdapter(new ArrayList<>(), env());
        adapter.showFooter = true;
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        if (adapter == null) {
            return;
        }
        Observable.fromCallable(() -> find(keyword))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(found -> TextUtils.equals(keyword, this.keyword))
                .compose(bindToLifecycle())
                .subscribe(adapter::setData, Throwable::printStackTrace);
    }

    private static List<IMMessage> find(String keyword) {
        List<IMMessage> found = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return found;
        }
        String pattern = "%" + SqlUtils.sqliteEscape(keyword) + "%";
        for (IMRawColumn row : MessageDao.getInstance().query(QUERY, new String[]{pattern})) {
            IMMessage message = new IMMessage();
            MessageDao.getInstance().parse(row, message);
            message.setTag(RecordSearchAdapter.TAG_COUNT, Integer.parseInt(row.getString("hits")));
            message.setTag(RecordSearchAdapter.TAG_NAME, row.getString("name"));
            found.add(message);
        }
        return found;
    }

    @Override
    public void onItemClick(BaseSearchAdapter.ItemHolder holder, IMMessage message) {
        Object hits = message.getTag(RecordSearchAdapter.TAG_COUNT);
        Object name = message.getTag(RecordSearchAdapter.TAG_NAME);
        if (hits instanceof Integer && (Integer) hits > 1) {
            RoamSearchActivity.startByLocalSearch(requireActivity(), message.getSId(), name == null ? null : name.toString(), keyword);
        } else {
            V5ChatActivity.intent(requireContext())
                    .sid(message.getSId())
                    .name(name == null ? null : name.toString())
                    .uid(message.isSender() ? message.getToId() : message.getFId())
                    .appkey(message.isSender() ? message.getApp_key() : message.getfApp())
                    .msg(message)
                    .start();
        }
    }

    @Override
    public void onItemSelect(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {
    }

    @Override
    public void onFooterClick() {
        RoamSearchActivity.startByLocalSearch(requireActivity(), null, null, keyword);
    }

    @Override
    public void onFooterTipsClick() {
        RoamSearchActivity.startByRoamSearch(requireActivity(), keyword);
    }
}

/*
 * Reads one chat's image or video messages from the local message store and shows them as plain
 * text rows. onCreate builds an inline adapter over the media field, runs the query off the main
 * thread, and copies the results into that field. The "mediaType" extra selects both the title and
 * the query's sub-type. A missing extra, or any value other than 2, means images.
 */
package com.drarezo.session.roaming;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.ChatMessageHelper;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.connect.databinding.PSessionActivityRoamingMediaBinding;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.manager.MessageDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The images (or, with extra mediaType 2, the videos) sent in a chat (extra sid), newest first.
 */
public class RoamingMediaActivity extends McBaseActivity {
    /**
     * Backing list of the inline adapter. Only the subscribe callback changes it, and that
     * callback runs on the main thread.
     */
    private final List<IMMessage> media = new ArrayList<>();

    @Override
    public int getActionBarTitle() {
        // This must use the same test as the query below. Otherwise the title could say videos
        // while the rows show images.
        return getIntent().getIntExtra("mediaType", 1) == 2 ? R.string.p_session_group_app_videos : R.string.p_session_group_app_images;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSessionActivityRoamingMediaBinding binding = PSessionActivityRoamingMediaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.bottomBar.setVisibility(View.GONE);
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The cast holds because the root of the platform's simple_list_item_1 layout is a
                // TextView.
                TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                IMMessage m = media.get(position);
                ((TextView) holder.itemView).setText(ChatMessageHelper.getCommonText(getContext(), m) + "  " + m.getFName()
                        + "  " + DateFormat.getDateTimeInstance().format(new Date(m.getTimestamp())));
            }

            @Override
            public int getItemCount() {
                return media.size();
            }
        };
        binding.list.setAdapter(adapter);
        String sid = getIntent().getStringExtra("sid");
        MessageType.SubType subType = getIntent().getIntExtra("mediaType", 1) == 2
                ? MessageType.SubType.MESSAGE_CHAT_VIDEO : MessageType.SubType.MESSAGE_CHAT_IMAGE;
        // The query filters by both the sub-type's parent type value and its own value. When it
        // succeeds, the result replaces the list. When it fails, the error is logged and the list
        // stays empty.
        Observable.fromCallable(() -> MessageDao.getInstance().queryBySubType(sid, subType.getType().getValue(), subType.getValue()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(found -> {
                    media.clear();
                    media.addAll(found);
                    adapter.notifyDataSetChanged();
                }, MLog::e);
    }
}

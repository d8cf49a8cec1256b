/*
 * Shows the messages packed into one merged message. start passes a chat title and the message as
 * extras. onCreate titles the screen, parses the message body as JSON into an ElementMergeMsg, and
 * lists each entry's sender name and display text in two-line rows.
 */
package com.drarezo.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.ElementMergeMsg;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.chat.ChatMessageHelper;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;

import java.io.Serializable;

/**
 * The messages a merged (forwarded together) message holds, each with its sender and text;
 * titled with the chat's name.
 */
public class MergeMsgListActivity extends McBaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MSG = "msg";

    public static void start(Activity activity, String title, IMMessage message) {
        // The cast to Serializable throws ClassCastException at runtime if the IMMessage instance
        // does not implement it.
        activity.startActivity(new Intent(activity, MergeMsgListActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MSG, (Serializable) message));
    }

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_favorites_activity_merge_list);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing or empty title falls back to the generic merged-list title.
        setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.p_favorites_merge_msg_list_title) : title);
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MSG);
        // Starts as an empty instance so every failure path below still leaves something to list.
        ElementMergeMsg merged = new ElementMergeMsg();
        try {
            // A missing extra makes message null and getBody throw a NullPointerException, and
            // malformed JSON makes Gson throw a JsonSyntaxException; both are RuntimeExceptions
            // caught below, and a JSON literal null parses to null, which the check skips.
            ElementMergeMsg parsed = IMMessage.getGson().fromJson(message.getBody(), ElementMergeMsg.class);
            if (parsed != null) {
                merged = parsed;
            }
        } catch (RuntimeException e) {
            // a body that is no list of messages shows an empty list
        }
        // An effectively final copy, since the anonymous adapter below cannot capture merged,
        // which is reassigned.
        ElementMergeMsg messages = merged;
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // text1 gets the sender name and text2 the text ChatMessageHelper renders for the
                // message.
                IMMessage m = messages.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(m.getFName());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(ChatMessageHelper.getCommonText(holder.itemView.getContext(), m));
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        });
    }
}

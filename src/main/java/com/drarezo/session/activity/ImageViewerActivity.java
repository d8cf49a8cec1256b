/*
 * Pages through the pictures of chat messages sideways. previewImageForRoam finds the start index
 * from the mid in the picture's address and passes the messages, that index and the chat name as
 * extras. onCreate rebuilds the list from the extras and shows it in a RecyclerView that snaps one
 * page at a time. Every bind of a page starts a Transfer download for that message, and its result
 * is drawn only if the page's ImageView is still tagged with the same message.
 */
package com.drarezo.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.log.MLog;
import com.branoro.activity.McBaseActivity;
import com.branoro.transfer.Transfer;
import com.branoro.transfer.TransferListener;
import com.branoro.transfer.TransferStateInfo;

import app.im.transfer.TransferRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a chat's messages, one a page, swiped sideways; it opens on the tapped one.
 * Each picture's file is fetched (Transfer) when its page is shown.
 */
public class ImageViewerActivity extends McBaseActivity {
    /**
     * Extra keys shared by previewImageForRoam and onCreate.
     */
    private static final String EXTRA_MESSAGES = "messages";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_NAME = "name";

    /**
     * Shows the pictures of messages (images, and rich text holding one), opening on the one whose
     * address (McUri.toImUri) is imgPath.
     */
    public static void previewImageForRoam(Activity activity, View view, String imgPath, String chatName, List<IMMessage> messages) {
        // The mid query parameter of imgPath picks the start page.
        String mid = Uri.parse(imgPath).getQueryParameter("mid");
        int position = 0;
        // There is no break, so the last message with that mid wins, and with no match the viewer
        // opens at 0. E.g. mids a, b, c and an imgPath ending in ?mid=b give position 1.
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(mid, messages.get(i).getMid())) {
                position = i;
            }
        }
        // The messages are copied into an ArrayList because putExtra needs a Serializable and the
        // List interface is not one.
        activity.startActivity(new Intent(activity, ImageViewerActivity.class)
                .putExtra(EXTRA_MESSAGES, new ArrayList<>(messages))
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_NAME, chatName));
    }

    @Override
    public boolean hasActionbar() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<IMMessage> messages = (List<IMMessage>) getIntent().getSerializableExtra(EXTRA_MESSAGES);
        RecyclerView pager = new RecyclerView(this);
        // A horizontal layout plus PagerSnapHelper makes each fling settle on a single page.
        pager.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // Each page fills the pager, and FIT_CENTER keeps the whole picture visible.
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView image = (ImageView) holder.itemView;
                // Holders are recycled, so the previous picture is cleared before the new
                // download.
                image.setImageDrawable(null);
                IMMessage message = messages.get(position);
                // The mid tag lets a late download for an earlier message see that this view now
                // shows another one.
                image.setTag(message.getMid());
                // A new download runs on every bind, also when a page scrolls back into view.
                show(image, message);
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        });
        setContentView(pager);
        setToolbarTitle(getIntent().getStringExtra(EXTRA_NAME));
        // Falls back to the first page when the extra is missing.
        pager.scrollToPosition(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    private void show(ImageView image, IMMessage message) {
        TransferRequest request = Transfer.download(message, null).listener(new TransferListener<TransferRequest, TransferStateInfo>() {
            @Override
            public void onStart(@NonNull TransferRequest request, @Nullable TransferStateInfo info) {
            }

            @Override
            public void onProcess(@NonNull TransferRequest request, @Nullable TransferStateInfo info) {
            }

            @Override
            public void onSuccess(@NonNull TransferRequest request, @Nullable TransferStateInfo info) {
                // post runs the drawing on the UI thread that owns the view.
                image.post(() -> {
                    // A missing info, or a tag that now names another message, drops the result;
                    // BitmapFactory gives null for a file it cannot decode, which leaves the page
                    // blank.
                    if (info != null && TextUtils.equals(message.getMid(), (String) image.getTag())) {
                        image.setImageBitmap(BitmapFactory.decodeFile(info.getFilePath()));
                    }
                });
            }

            @Override
            public void onFail(@NonNull TransferRequest request, @Nullable Throwable t) {
                // A failed download is only logged, and the page stays empty.
                MLog.e(t);
            }

            @Override
            public void onCancel(@NonNull TransferRequest request) {
            }
        }).build();
        Transfer.execute(request);
    }
}

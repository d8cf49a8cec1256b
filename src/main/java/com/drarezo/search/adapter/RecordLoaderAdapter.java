/*
 * Shows chat-message search results straight from a database Cursor. The RecyclerViewCursorAdapter
 * base hands each row to onBindViewHolder, which parses it into an IMMessage and fills an
 * ItemHolder with the avatar, name, time and a shortened line of text. ItemHolder gets its views
 * through ButterKnife in its constructor, so they are ready before any bind. Taps are sent, with
 * the holder and the parsed message, to whatever OnItemClickListener is set when the tap happens.
 */
package com.drarezo.search.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.provider.ImProvider;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.util.StringUtils;
import com.drarezo.util.TimeUtil;
import com.drarezo.widget.adapter.RecyclerViewCursorAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

public class RecordLoaderAdapter extends RecyclerViewCursorAdapter<RecordLoaderAdapter.ItemHolder> {

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after rows are shown
     * still receives taps; null means taps are ignored.
     */
    public OnItemClickListener mOnItemClickListener;

    public RecordLoaderAdapter(Cursor cursor) {
        super(cursor);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, Cursor cursor) {
        // Each bind parses into its own new message object, and the click lambda below captures
        // that object.
        IMMessage message = ImProvider.parseCursor(cursor,new IMMessage());
        GlideUtil.createContactHead(holder.avatar,message);
        if(message.isPcMessage()){
            holder.name.setText(R.string.p_contacts_file_transfer);
        }else{
            holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(),message.getFName(),getKeyword(), com.branoro.wrap.R.color.A06));
        }
        holder.date.setText(TimeUtil.transformMessageTime2(holder.itemView.getContext(),message.getTimestamp()));
        String description = ChatMessageHelper.getCommonText(holder.itemView.getContext(),message);
        // Keeps at most the first 50 chars before highlighting: an 80-char text shows chars 0 to
        // 49, while a 12-char text stays whole.
        description = description.substring(0,Math.min(description.length(),50));

        holder.description.setText(StringUtils.setKeywordColor(holder.itemView.getContext(),description,getKeyword(),com.branoro.wrap.R.color.A06));

        // Set on every bind, so a recycled holder's old listener is replaced and a tap reports the
        // row now shown.
        holder.itemView.setOnClickListener(v -> {
            if(mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(holder,message);
            }
        });
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_search_recycler_item_record,parent,false));
    }

    @Override
    public String getIdColumnName() {
        return "id";
    }

    /**
     * Passed as the keyword to each setKeywordColor call in onBindViewHolder; it is public and
     * non-final, so a subclass can return another value.
     */
    public String getKeyword() {
        return null;
    }

    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(com.aima.connect.ame.R.id.date)
        public TextView date;
        @BindView(com.branoro.wrap.R.id.description)
        public TextView description;

        public ItemHolder(View v) {
            super(v);
            ButterKnife.bind( this, v);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(ItemHolder holder, IMMessage message);
    }
}

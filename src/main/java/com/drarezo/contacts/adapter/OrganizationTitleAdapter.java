/*
 * Shows a list of organization nodes held in mNodeList, root first, as clickable titles. Every
 * item but the first has an arrow, and the last one gets the line and the highlight color. add
 * appends a level and redraws the old last item; remove trims the list back to a chosen position.
 * Taps pass the holder's current position and node to OnItemClickListener.
 */
package com.drarezo.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.util.SizeUtils;
import com.branoro.connect.R;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationTitleAdapter extends RecyclerView.Adapter<OrganizationTitleAdapter.ViewHolder> {

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.view_organization_title_list_item, parent, false);
        // Width wraps the title, height fills the parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrganizationNode node = mNodeList.get(position);
        // A node with an empty name shows a fixed string resource instead.
        if (TextUtils.isEmpty(node.getName())) {
            holder.title_tv.setText(holder.itemView.getContext().getString(R.string.midea));
        }
        else {
            holder.title_tv.setText(node.getName());
        }

        boolean lastItem = getItemCount() - 1 == position;

        // The first item has no arrow, so its title gets a 15dp left margin instead.
        holder.arrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title_tv.getLayoutParams();
        layoutParams.leftMargin = SizeUtils.dp2px(holder.title_tv.getContext(), position == 0 ? 15 : 0);
        holder.title_tv.setLayoutParams(layoutParams);

        holder.line.setVisibility(lastItem ? View.VISIBLE : View.GONE);

        Context context = holder.itemView.getContext();
        // The last item uses color A06; all others use a fixed ARGB color.
        holder.title_tv.setTextColor(lastItem ?
                ContextCompat.getColor(context, com.drarezo.contacts.R.color.A06) :
                0xFF8D8D8D);

        holder.itemView.setOnClickListener(v -> {
            if (null != onItemClickListener) {
                // getAdapterPosition reads the position at tap time, since the bound position can
                // go stale after inserts or removals.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition(), node);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View line;
        public View arrow;
        public TextView title_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            title_tv = itemView.findViewById(R.id.title_tv);
            arrow = itemView.findViewById(com.branoro.wrap.R.id.arrow);
            line = itemView.findViewById(com.branoro.wrap.R.id.line);
        }
    }

    public List<OrganizationNode> mNodeList = new ArrayList<>();

    /**
     * Replaces the list; null gives an empty list. It does not notify, so the caller must refresh.
     */
    public void setData(Collection<? extends OrganizationNode> data) {
        mNodeList.clear();
        if (null != data) mNodeList.addAll(data);
    }

    public void clearData() {
        mNodeList.clear();
    }

    /**
     * The old last item is also rebound so it loses the line and last-item color.
     */
    public void add(OrganizationDepart depart) {
        int nextPosition = mNodeList.size();
        mNodeList.add(depart);
        notifyItemInserted(nextPosition);
        notifyItemChanged(nextPosition - 1);
    }

    /**
     * Returns null for any position outside the list.
     */
    public OrganizationNode getItem(int position) {
        if (position < mNodeList.size() && position > -1) {
            return mNodeList.get(position);
        }
        return null;
    }

    public void remove(int position) {
        // Keeps items 0 through position and drops the rest, doing nothing with one item or when
        // position is already last. With 5 items and position 1, removeCount is 3, items 2 to 4
        // are removed, and item 1 is rebound as the new last item.
        int itemCount = getItemCount();
        if (itemCount > 1 && position != itemCount - 1) {
            int removeCount = getItemCount() - 1 - position;
            mNodeList.subList(position + 1, mNodeList.size()).clear();

            notifyItemRangeRemoved(position + 1, removeCount);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<OrganizationNode> getData() {
        return mNodeList;
    }

    /**
     * 列表item点击事件
     */
    public static interface OnItemClickListener {
        void onItemClick(View view, int position, OrganizationNode node);
    }

    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}

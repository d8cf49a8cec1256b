/*
 * Fixes how the adapter's positions map to rows for any kind of result, while subclasses bind the
 * item rows. The header and footer flags each add one row around the data, but only while the list
 * has items, so a null or empty list shows no rows at all. This class creates only the title and
 * footer holders; the item holders come from the subclass's override. Taps are reported to
 * OnItemClickListener, whose check and footer callbacks do nothing unless overridden.
 */
package com.drarezo.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.search.SearchEnv;
import com.branoro.connect.R;

import java.util.List;

/**
 * A list of one kind of search result: an optional title row (showHeader), the items (view type
 * 1, made by the subclass) and an optional footer row (showFooter) that leads to more results.
 * Positions passed to the subclass are adapter positions; getItem takes the title row into
 * account.
 */
public abstract class BaseSearchAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    public boolean showHeader;
    public boolean showFooter;
    public final SearchEnv env;
    public OnItemClickListener<T> mOnItemClickListener;
    /**
     * Null counts as no results.
     */
    private List<T> list;

    public BaseSearchAdapter(List<T> list, @NonNull SearchEnv env) {
        this.list = list;
        this.env = env;
    }

    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public String getKeyword() {
        return env.getKeyword();
    }

    private int dataCount() {
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        // With a header, adapter position 1 is list index 0. The footer position has no list item,
        // so this is only for item rows.
        return list.get(showHeader ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        int count = dataCount();
        // With no data, the header and footer are hidden too.
        if (count == 0) {
            return 0;
        }
        // For example, 5 results with both rows make 7 positions: title 0, items 1 to 5, footer 6.
        return count + (showHeader ? 1 : 0) + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && position == 0) {
            return TYPE_TITLE;
        }
        // Checked against the full count, so the footer is always the last row.
        if (showFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_TITLE:
                return new TitleHolder(inflater.inflate(R.layout.p_search_recycler_item_category_title, parent, false));
            case TYPE_FOOTER:
                return new FooterHolder(inflater.inflate(R.layout.p_search_recycler_item_category_footer, parent, false));
            default:
                // Item rows are not made here, so any type other than title or footer lands here.
                throw new IllegalArgumentException("no item view of type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            onBindTitleHolder((TitleHolder) holder, position);
        } else if (holder instanceof FooterHolder) {
            onBindFooterHolder((FooterHolder) holder, position);
        } else {
            // Every holder that is neither title nor footer is cast to ItemHolder, so item holders
            // must extend it.
            onBindItemHolder((ItemHolder) holder, position);
        }
    }

    public void onBindTitleHolder(@NonNull TitleHolder holder, int position) {
    }

    /**
     * A tap on the footer asks for more results of this kind.
     */
    public void onBindFooterHolder(@NonNull FooterHolder holder, int position) {
        // The listener is read at tap time, so one set after binding still gets the tap; with
        // none, the tap is ignored.
        holder.layout_footer_more.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onFooterClick();
            }
        });
    }

    public abstract void onBindItemHolder(@NonNull ItemHolder holder, int position);

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            // The title layout's root view must itself be a TextView, since it is cast directly.
            title = (TextView) itemView;
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        public final View layout_footer_more;
        public final TextView description;
        public final LinearLayout layout_footer_tips;

        public FooterHolder(@NonNull View itemView) {
            super(itemView);
            layout_footer_more = itemView.findViewById(R.id.layout_footer_more);
            // The description view's id comes from the com.branoro.wrap R class, not this
            // module's.
            description = itemView.findViewById(com.branoro.wrap.R.id.description);
            layout_footer_tips = itemView.findViewById(R.id.layout_footer_tips);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(ItemHolder holder, T item);

        void onItemSelect(ItemHolder holder, SelectedItem item);

        default void onCheckChange(ItemHolder holder, SelectedItem item, boolean checked) {
        }

        default void onFooterClick() {
        }

        default void onFooterTipsClick() {
        }
    }
}

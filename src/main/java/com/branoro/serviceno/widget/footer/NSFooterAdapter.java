/*
 * Adds one footer row, plus optional hidden filler rows, after the rows of any number of other
 * adapters. It does this by handing those adapters to the NSMergeAdapter superclass with a
 * FooterViewAdapter appended last. The outer class keeps a reference to that footer adapter and
 * forwards the click, bind, fill-count and visibility settings to it. While visible, the footer
 * adapter reports fillCount + 1 items and none while hidden; position 0 is the footer view and
 * every later position is a collapsed Space. Changing visibility or fill count notifies the footer
 * adapter so the merged list refreshes.
 */
package com.branoro.serviceno.widget.footer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

public class NSFooterAdapter extends NSMergeAdapter {
    public FooterViewAdapter footerAdapter;

    public NSFooterAdapter(@LayoutRes int layoutRes, RecyclerView.Adapter<?>... adapters) {
        super(appendAdapter(adapters, new FooterViewAdapter(layoutRes)));
        // appendAdapter put the footer in the final slot, so the cast reads it back from there;
        // this depends on getAdapters() returning the adapters in the order they were passed.
        footerAdapter = (FooterViewAdapter) getAdapters()[getAdapters().length - 1];
    }

    public NSFooterAdapter(View customView, RecyclerView.Adapter<?>... adapters) {
        super(appendAdapter(adapters, new FooterViewAdapter(customView)));
        footerAdapter = (FooterViewAdapter) getAdapters()[getAdapters().length - 1];
    }


    /**
     * Copies src into an array one slot longer and puts footerAdapter in the last slot, leaving
     * src untouched; an empty src gives an array holding only the footer, and a null src throws
     * when its length is read.
     */
    public static RecyclerView.Adapter<?>[] appendAdapter(RecyclerView.Adapter<?>[] src, RecyclerView.Adapter<?> footerAdapter) {
        RecyclerView.Adapter<?>[] mAdapter = new RecyclerView.Adapter<?>[src.length + 1];
        System.arraycopy(src, 0, mAdapter, 0, src.length);
        mAdapter[src.length] = footerAdapter;
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        footerAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setOnBindFooterListener(OnBindFooterListener onBindFooterListener) {
        footerAdapter.setOnBindFooterListener(onBindFooterListener);
    }

    public void setFillCount(int fillCount) {
        footerAdapter.setFillCount(fillCount);
    }

    public void setVisible(boolean visible) {
        footerAdapter.setVisible(visible);
    }

    /**
     * Supplies the footer rows, and answers clear() from the merge adapter by hiding itself rather
     * than dropping its settings.
     */
    public static class FooterViewAdapter extends RecyclerView.Adapter<NSFooterHolder> implements NSMergeAdapter.Call {
        public OnItemClickListener onItemClickListener;
        public OnBindFooterListener onBindFooterListener;
        /**
         * Stays -1 when a custom view is given, and is only inflated when customView is null.
         */
        public int layoutRes = -1;
        public View customView;
        public static final int VIEW_TYPE_FOOTER = 1;
        public static final int VIEW_TYPE_SPACE = -1;
        public boolean visible = true;
        /**
         * Number of extra Space rows after the footer: with fillCount 2 and visible, getItemCount
         * gives 3, with the footer at 0 and spaces at 1 and 2.
         */
        public int fillCount;

        public FooterViewAdapter(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            // Only this constructor turns on stable ids; with a custom view they stay off.
            setHasStableIds(true);
        }

        public FooterViewAdapter(View customView) {
            this.customView = customView;
        }

        @Override
        public void clear() {
            setVisible(false);
        }

        @Override
        public long getItemId(int position) {
            // Each position reports its own id.
            return (long) Integer.MIN_VALUE + position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position > 0) return VIEW_TYPE_SPACE;
            return VIEW_TYPE_FOOTER;
        }

        @Override
        public void onBindViewHolder(final NSFooterHolder holder, int position) {
            // Only position 0 is made visible and gets the click handler and the bind callback;
            // filler rows are hidden with GONE.
            if (position == 0) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read when the click happens, so a listener set
                        // after binding still takes effect without a rebind.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(holder.itemView);
                        }
                    }
                });
                if (onBindFooterListener != null) {
                    onBindFooterListener.onBind(holder.itemView);
                }
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public NSFooterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_SPACE) {
                View rootView = new Space(parent.getContext());

                return new NSFooterHolder(rootView);
            }
            // A supplied custom view becomes the footer root as is, instead of inflating
            // layoutRes.
            View rootView = customView;
            if (rootView == null) {
                rootView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            }
            return new NSFooterHolder(rootView);
        }

        @Override
        public void onViewAttachedToWindow(NSFooterHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        public void setOnBindFooterListener(OnBindFooterListener onBindFooterListener) {
            this.onBindFooterListener = onBindFooterListener;
        }

        @Override
        public int getItemCount() {
            return visible ? fillCount + 1 : 0;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setFillCount(int fillCount) {
            this.fillCount = fillCount;
            // Notifies even when the count is unchanged, unlike setVisible.
            notifyDataSetChanged();
        }

        public void setVisible(boolean visible) {
            // Skips the notification when the state already matches.
            if (this.visible != visible) {
                this.visible = visible;
                notifyDataSetChanged();
            }
        }
    }

    public interface OnBindFooterListener {
        void onBind(View rootView);
    }

    public interface OnItemClickListener {
        void onItemClick(View rootView);
    }
}

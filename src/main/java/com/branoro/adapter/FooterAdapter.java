/*
 * Wraps a set of RecyclerView adapters in a MergeAdapter and always appends one FooterViewAdapter
 * as the last part. The footer adapter shows one footer row at the first position of its own
 * range, followed by fillCount hidden placeholder rows. The outer setters just forward to that
 * footer adapter. The footer view comes either from an inflated layout resource or from a View the
 * caller supplies.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.widget.adapter.MergeAdapter;
import com.branoro.adapter.holder.FooterHolder;
import com.branoro.connect.R;

public class FooterAdapter extends MergeAdapter {
    public FooterViewAdapter footerViewAdapter;

    public FooterAdapter(@LayoutRes int footerLayoutRes, RecyclerView.Adapter<?>... others) {
        super(appendAdapter(others, new FooterViewAdapter(footerLayoutRes)));
        RecyclerView.Adapter<?>[] adapters = super.getAdapters();
        // The cast assumes getAdapters returns the adapters in the order they were passed, so the
        // appended footer adapter is last.
        footerViewAdapter = (FooterViewAdapter) adapters[adapters.length - 1];
    }

    public FooterAdapter(View header,RecyclerView.Adapter<?>... others) {
        super(appendAdapter(others, new FooterViewAdapter(header)));
        RecyclerView.Adapter<?>[] adapters = super.getAdapters();
        footerViewAdapter =(FooterViewAdapter)adapters[adapters.length-1];
    }

    /**
     * Copies others and adds item at the end; e.g. two adapters give a three-element array with
     * item at index 2, and an empty others gives an array holding only item.
     */
    public static RecyclerView.Adapter<?>[] appendAdapter(RecyclerView.Adapter<?>[] others, RecyclerView.Adapter<?> item) {
        RecyclerView.Adapter<?>[] newAdapters = new RecyclerView.Adapter<?>[others.length + 1];
        System.arraycopy(others, 0, newAdapters, 0, others.length);
        newAdapters[others.length] = item;
        return newAdapters;
    }

    public void setFooterItemClickListener(OnItemClickListener listener) {
        footerViewAdapter.setOnItemClickListener(listener);
    }

    public void setFillCount(int fillCount) {
        footerViewAdapter.setFillCount(fillCount);
    }

    public void setOnBindFooterListener(OnBindFooterListener listener) {
        footerViewAdapter.setOnBindFooterListener(listener);
    }

    public void setVisible(boolean visible) {
        footerViewAdapter.setVisible(visible);
    }

    public static class FooterViewAdapter extends RecyclerView.Adapter<FooterHolder> implements Call {
        public static final int TYPE_FOOTER = 1;
        public static final int TYPE_PLACEHOLDER = -1;
        public View header;
        public int mFooterLayoutRes = -1;
        public boolean mVisible = true;
        public int fillCount;
        public OnBindFooterListener mOnBindFooterListener;
        public OnItemClickListener mOnItemClickListener;

        public FooterViewAdapter(@LayoutRes int footerLayoutRes) {
            this.mFooterLayoutRes = footerLayoutRes;
            setHasStableIds(true);
        }

        public FooterViewAdapter(View header) {
            this.header = header;
        }

        /**
         * Position 0 of this adapter's own range is the footer; every later position is a
         * placeholder row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position > 0) {
                return TYPE_PLACEHOLDER;
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            // Each position reports its own id.
            return (long) Integer.MIN_VALUE + position;
        }

        /**
         * With fillCount 3 and visible, this gives 4 rows: the footer plus three placeholders;
         * when hidden it gives 0 regardless of fillCount.
         */
        @Override
        public int getItemCount() {
            return this.mVisible ? fillCount + 1 : 0;
        }

        /**
         * Clearing only hides the footer; fillCount and the listeners are kept, so
         * setVisible(true) brings it back.
         */
        @Override
        public void clear() {
            setVisible(false);
        }

        public void setFillCount(int fillCount) {
            this.fillCount = fillCount;
            notifyDataSetChanged();
        }

        public void setOnBindFooterListener(OnBindFooterListener listener) {
            mOnBindFooterListener = listener;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        /**
         * Notifies only on an actual change, so repeated calls with the same value cause no
         * rebind.
         */
        public void setVisible(boolean visible) {
            if (this.mVisible != visible) {
                this.mVisible = visible;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final FooterHolder holder, int position) {
            // The click listener is reattached on every bind so it always reads the current
            // mOnItemClickListener; placeholders are bound GONE so they take no visible space.
            if (position == 0) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(holder.itemView);
                        }
                    }
                });
                if (mOnBindFooterListener != null) {
                    mOnBindFooterListener.onBind(holder.itemView);
                }
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public FooterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == TYPE_PLACEHOLDER){
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_app_placeholder, parent, false));
            }
            View emptyView;
            // When a View was supplied, that same instance is returned for every footer holder
            // instead of a new inflation.
            if (header == null) {
                emptyView = LayoutInflater.from(parent.getContext()).inflate(mFooterLayoutRes, parent, false);
            } else {
                emptyView = header;
            }
            return new FooterHolder(emptyView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnBindFooterListener {
        void onBind(View view);
    }
}

/*
 * Shows a row of filter chips for search, one per RoamFilterBean in datas. onBindViewHolder sets
 * each chip's look from its bean. The last chip gets unlimited width and the reset text. A chip
 * with a value is selected and shows that value, or a profile picture for the person filter, plus
 * a clear icon; a chip without a value shows its name. Taps on the text or the picture go to
 * onItemClick, and taps on the clear icon go to onItemClearClick; setDatas swaps the list and
 * rebinds every row.
 */
package com.drarezo.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.search.bean.RoamFilterBean;
import com.branoro.ConnectApplication;
import com.branoro.wrap.R;

import java.util.List;

public class RoamFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<RoamFilterBean> datas;
    public Context context;
    public OnFilterItemClick onFilterItemClick = null;

    public RoamFilterAdapter(Context context, List<RoamFilterBean> data) {
        this.context = context;
        this.datas = data;
    }

    /**
     * Returns null only when there is no list; an out-of-range position still throws from
     * List.get.
     */
    public RoamFilterBean getItem(int position) {
        if (datas == null) {
            return null;
        }
        return datas.get(position);
    }

    /**
     * Scans the list in order and returns the first bean whose key equals key, or null if none
     * does; key must not be null, because equals is called on it.
     */
    public RoamFilterBean  getItemByKey(String key) {
        if (datas == null) {
            return null;
        }
        for (RoamFilterBean roamFilterBean : datas) {
            if (key.equals(roamFilterBean.getKey())) {
                return roamFilterBean;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder                 itemHolder    = (ItemHolder) holder;
        final    RoamFilterBean    roamFilterBean    = datas.get(position);

        if(roamFilterBean == null) {
            return;
        }

        // Max width is set in both branches because holders are recycled; without that, a chip
        // that was last before would keep the unlimited width.
        if (position == datas.size() - 1) {
            itemHolder.tv_reset_width.setVisibility(View.VISIBLE);
            itemHolder.tv_item_filter.setMaxWidth(Integer.MAX_VALUE);
        } else {
            itemHolder.tv_reset_width.setVisibility(View.GONE);
            int maxWidthFilter = itemHolder.tv_item_filter.getContext().getResources().getDimensionPixelSize(com.branoro.wrap.R.dimen.mc_px_120);
            itemHolder.tv_item_filter.setMaxWidth(maxWidthFilter);
        }

        if(TextUtils.isEmpty(roamFilterBean.getValue())) {
            itemHolder.layout_filter_item.setSelected(false);
            itemHolder.im_filter_clear.setVisibility(View.GONE);
            itemHolder.tv_item_filter.setText(roamFilterBean.getName()!= null ? roamFilterBean.getName():"");
        } else {
            itemHolder.layout_filter_item.setSelected(true);
            itemHolder.im_filter_clear.setVisibility(View.VISIBLE);
            itemHolder.tv_item_filter.setText(roamFilterBean.getValue() != null ? roamFilterBean.getValue():"");
        }

        // A chosen person is shown as a profile picture loaded from the value, and the text is
        // hidden; every other case shows the text, so both views are reset on each bind.
        if(roamFilterBean.getFilterType() == RoamFilterBean.CHOOSE_PERSON_TYPE && !TextUtils.isEmpty(roamFilterBean.getValue())) {
            itemHolder.tv_item_filter.setVisibility(View.GONE);
            itemHolder.im_item_filter.setVisibility(View.VISIBLE);
            ConnectApplication.getInstance().loadProfilePicture(itemHolder.im_item_filter, roamFilterBean.getValue(), true, null);
        } else {
            itemHolder.tv_item_filter.setVisibility(View.VISIBLE);
            itemHolder.im_item_filter.setVisibility(View.GONE);
        }

        // Runs after the value branch so that it overrides the clear icon shown there; this chip
        // never offers clearing.
        if(roamFilterBean.getKey().equals("local_roam_key")) {
            itemHolder.im_filter_clear.setVisibility(View.GONE);
        }

        // Listeners capture position at bind time. setDatas calls notifyDataSetChanged, which
        // rebinds all rows, so these positions stay current as long as the list changes only
        // through setDatas.
        itemHolder.im_item_filter.setOnClickListener(v -> {
            if(onFilterItemClick != null) {
                onFilterItemClick.onItemClick(roamFilterBean, position);
            }
        });

        itemHolder.tv_item_filter.setOnClickListener(v -> {
            if(onFilterItemClick != null) {
                onFilterItemClick.onItemClick(roamFilterBean , position);
            }
        });

        itemHolder.im_filter_clear.setOnClickListener(v -> {
            if(onFilterItemClick != null) {
                onFilterItemClick.onItemClearClick(roamFilterBean, position);
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return   new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.p_search_item_filter,parent,false));
    }

    public void setDatas(List<RoamFilterBean> datas) {
        this.datas = datas;
        // Needed because the adapter holds the list by reference and cannot see the swap by
        // itself.
        notifyDataSetChanged();
    }

    public void setOnFilterItemClick(OnFilterItemClick onFilterItemClick){
        this.onFilterItemClick = onFilterItemClick;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(com.branoro.connect.R.id.layout_filter_item)
        public LinearLayout layout_filter_item;
        @BindView(com.branoro.connect.R.id.tv_item_filter)
        public TextView tv_item_filter;
        @BindView(com.branoro.connect.R.id.im_filter_clear)
        public ImageView im_filter_clear;

        @BindView(com.branoro.connect.R.id.im_item_filter)
        public ImageView im_item_filter;
        @BindView(com.branoro.connect.R.id.tv_reset_width)
        public TextView tv_reset_width;

        public ItemHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public interface OnFilterItemClick {
        void onItemClick(RoamFilterBean roamFilterBean, int position);
        void onItemClearClick(RoamFilterBean roamFilterBean, int position);
    }
}

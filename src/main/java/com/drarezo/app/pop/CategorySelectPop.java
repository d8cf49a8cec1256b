/*
 * Shows a popup of category names in a three-column grid and reports which one the user taps. The
 * constructor inflates the content, aligns the popup to the top of its background, and wires a
 * GridLayoutManager and CategoryAdapter to the caller's categoryBeanList. Each bound cell reads
 * its bean's select flag to pick highlighted or normal styling. A tap clears every flag, marks the
 * tapped bean, refreshes the grid, passes the index to the listener and dismisses the popup, then
 * logs a button_click event through BundleHelper. The list object is shared with the caller, so
 * the changed select flags are visible outside the popup.
 */
package com.drarezo.app.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

import app.common.bundle.BundleHelper;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class CategorySelectPop extends BasePopupWindow {


    public OnSelectPopClickListener onSelectPopClickListener;

    public List<CategoryBean> categoryBeanList;
    public RecyclerView category_list;

    public CategoryAdapter mAdapter;

    /**
     * categoryBeanList must be non-null, because getItemCount and every bind read it without a
     * check. The listener may be null; taps then only send the analytics event.
     */
    public CategorySelectPop(Context context, List<CategoryBean> categoryBeanList, OnSelectPopClickListener onSelectPopClickListener) {
        super(context);
        setContentView(R.layout.p_app_dialog_tab_more);
        setAlignBackground(true);
        setAlignBackgroundGravity(Gravity.TOP);
        category_list = findViewById(R.id.category_list);
        this.categoryBeanList = categoryBeanList;

        // The span count of 3 matches the (position + 1) % 3 rule in SpaceItemDecoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        category_list.setLayoutManager(gridLayoutManager);
        mAdapter = new CategoryAdapter();
        category_list.setAdapter(mAdapter);
        this.onSelectPopClickListener = onSelectPopClickListener;
    }


    /**
     * 菜单点击事件
     */
    public interface OnSelectPopClickListener {
        void onSelect(int index);

    }


    /**
     * 增加间距的自定义
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Every cell gets a right gap of space pixels except the third column. Positions 2, 5
            // and 8 give (p + 1) % 3 == 0, so the last cell in each row of three gets no gap.
            outRect.right = space;
            if ((parent.getChildLayoutPosition(view) + 1) % 3 == 0) {
                //每行最后一列不需要右间距
                outRect.right = 0;
            }

        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        private ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(com.branoro.wrap.R.id.name);

        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_app_category_item, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.name.setText(categoryBeanList.get(position).getName());

            // The select flag decides the styling, so after notifyDataSetChanged the rebinding
            // shows the new selection.
            if (categoryBeanList.get(position).select) {

                holder.name.setBackgroundDrawable(getContext().getDrawable(R.drawable.p_app_work_place_category_item_select));
                holder.name.setTextColor(Color.parseColor("#04A0EE"));
            } else {
                holder.name.setBackgroundDrawable(getContext().getDrawable(R.drawable.p_app_work_place_category_item_normal));
                holder.name.setTextColor(Color.parseColor("#191919"));
            }

            // getLayoutPosition is read at click time rather than captured here, because this
            // holder may since have been rebound to another item.
            holder.name.setOnClickListener(v -> {
                if (null != onSelectPopClickListener) {
                    // Clearing every flag before setting one keeps at most one bean selected.
                    for (CategoryBean categoryBean : categoryBeanList) {
                        categoryBean.select = false;
                    }
                    categoryBeanList.get(holder.getLayoutPosition()).select = true;
                    mAdapter.notifyDataSetChanged();
                    // The listener receives the index into categoryBeanList, the same index the
                    // grid shows.
                    onSelectPopClickListener.onSelect(holder.getLayoutPosition());

                    dismiss();
                }


                // The analytics event is sent on every tap, even when no listener is set and the
                // popup stays open. element_content carries the tapped cell's displayed name.
                Bundle bundle = new Bundle();


                bundle.putString("module", "工作台");
                bundle.putString("sub_module", "应用中心");
                bundle.putString("detail_module", "分类面板");
                bundle.putString("page_name", "应用中心");
                bundle.putString("page_path", "工作台-应用中心");
                bundle.putString("reffer_name", "工作台");
                bundle.putString("reffer", "工作台");
                bundle.putString("element_content", holder.name.getText().toString());
                BundleHelper.openWithBundle("button_click", bundle);
            });

        }

        @Override
        public int getItemCount() {
            // Each bean becomes one grid cell.
            return categoryBeanList.size();
        }
    }
}

package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.wrap.R;

/**
 * The "nothing here" view: an image, a text and an optional button, whose look depends on a
 * state (0 is "empty"; callers set other states, e.g. 3 for "no result" or "no right").
 * bindTarget puts it in place of a target view (and shows it); bindAdapter then shows it in
 * state 0 whenever the adapter has no item and shows the target otherwise. The button clicks
 * the layout itself.
 */
public class McEmptyLayout extends LinearLayout {
    public static final int STATE_EMPTY = 0;

    private final ImageView image;
    private final TextView text;
    private final TextView button;
    private final SparseArray<Object[]> appearances = new SparseArray<>();
    private int state = STATE_EMPTY;
    private View target;
    private OnShowListener showListener;

    public McEmptyLayout(Context context) {
        this(context, null);
    }

    public McEmptyLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.mc_ui_empty_layout, this, true);
        image = findViewById(R.id.mc_empty_image);
        text = findViewById(R.id.empty_tv);
        button = findViewById(R.id.mc_empty_button);
        button.setOnClickListener(v -> performClick());
        appearances.put(STATE_EMPTY, new Object[]{context.getString(R.string.mc_empty_no_data), R.drawable.mc_ic_empty_layout_no_result});
        apply();
    }

    /** Puts a new empty layout in the target's place in its parent, shown instead of it. */
    public static McEmptyLayout bindTarget(View target) {
        McEmptyLayout layout = new McEmptyLayout(target.getContext());
        layout.target = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        parent.addView(layout, parent.indexOfChild(target) + 1, target.getLayoutParams());
        layout.show(STATE_EMPTY);
        return layout;
    }

    /** Shows this layout (state 0) while the adapter is empty, the target otherwise. */
    public McEmptyLayout bindAdapter(RecyclerView.Adapter<?> adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                check(adapter);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                check(adapter);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                check(adapter);
            }
        });
        check(adapter);
        return this;
    }

    private void check(RecyclerView.Adapter<?> adapter) {
        if (adapter.getItemCount() == 0) {
            show(STATE_EMPTY);
        } else {
            requestShowTargetView();
        }
    }

    public McEmptyLayout padding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        return this;
    }

    /** Hides this layout and shows the target again. */
    public McEmptyLayout requestShowTargetView() {
        setVisibility(GONE);
        if (target != null) {
            target.setVisibility(VISIBLE);
        }
        return this;
    }

    private void show(int state) {
        this.state = state;
        apply();
        if (target != null) {
            target.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
        if (showListener != null) {
            showListener.onShow(this, state);
        }
    }

    /** Sets the look of a state and makes it the current one. */
    public McEmptyLayout setStateAppearance(int state, String msg) {
        Object[] old = appearances.get(state);
        return setAppearance(state, msg, old != null ? old[1] : null);
    }

    public McEmptyLayout setStateAppearance(int state, int strRes, int drawableRes) {
        return setAppearance(state, getContext().getString(strRes), drawableRes);
    }

    private McEmptyLayout setAppearance(int state, String msg, Object drawableRes) {
        appearances.put(state, new Object[]{msg, drawableRes});
        this.state = state;
        apply();
        return this;
    }

    private void apply() {
        Object[] look = appearances.get(state);
        text.setText(look != null ? (String) look[0] : null);
        Object drawable = look != null ? look[1] : null;
        if (drawable instanceof Integer) {
            image.setImageResource((Integer) drawable);
            image.setVisibility(VISIBLE);
        } else {
            image.setVisibility(GONE);
        }
    }

    public void setButtonText(int resId) {
        button.setText(resId);
    }

    public void showButton(boolean show) {
        button.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    public interface OnShowListener {
        void onShow(McEmptyLayout layout, int state);
    }
}

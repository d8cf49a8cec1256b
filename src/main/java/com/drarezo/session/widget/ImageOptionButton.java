package com.drarezo.session.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.connect.R;

import kotlin.jvm.functions.Function0;

/**
 * The "more" button of a media viewer: a tap lists the options it was bound with (string ids such
 * as transfer, locate in chat, star) in an action sheet; the chosen option goes to the else
 * listener with the bound message.
 */
public class ImageOptionButton extends AppCompatImageView {
    private FragmentActivity activity;
    private Function0<Pair<IMMessage, ?>> messageProvider;
    private int[] options = new int[0];
    private OnElseClickListener onElseClickListener;

    public ImageOptionButton(Context context) {
        this(context, null);
    }

    public ImageOptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.p_session_ic_more);
        setScaleType(ScaleType.CENTER_INSIDE);
        setOnClickListener(v -> showOptions());
    }

    /**
     * @param messageProvider gives the message (and what goes with it) when an option is chosen
     * @param tag             kept for the else listener when the provider gives nothing with it
     * @param options         string ids of the options, in the order shown
     */
    public void bind(FragmentActivity activity, Function0<Pair<IMMessage, ?>> messageProvider, Object tag, int... options) {
        this.activity = activity;
        this.messageProvider = messageProvider;
        this.options = options;
        setTag(tag);
    }

    public void setOnElseClickListener(OnElseClickListener listener) {
        this.onElseClickListener = listener;
    }

    private void showOptions() {
        if (activity == null || options.length == 0) {
            return;
        }
        Integer[] ids = new Integer[options.length];
        for (int i = 0; i < options.length; i++) {
            ids[i] = options[i];
        }
        McActionSheet.ListAdapter<Integer> adapter = new McActionSheet.ListAdapter<Integer>(ids) {
            @Override
            public String getTitle(Context context, Integer option) {
                return context.getString(option);
            }
        };
        adapter.setOnItemClickListener((sheet, holder, option) -> {
            if (onElseClickListener != null) {
                Pair<IMMessage, ?> message = messageProvider == null ? null : messageProvider.invoke();
                onElseClickListener.onElseClick(option, message == null ? getTag() : message.first);
            }
        });
        new McActionSheet.Builder().setAdapter(adapter).build().show(activity.getSupportFragmentManager());
    }

    public interface OnElseClickListener {
        /** @param obj the bound message, or the bound tag when there is none */
        void onElseClick(int id, Object obj);
    }
}

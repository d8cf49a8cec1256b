/*
 * Binds a view group with an icon, a title, an arrow image and an inner ConstraintLayout, all
 * under a LinearLayout root. The inflate overloads inflate the layout and pass it to bind, which
 * finds the four children by id and returns a holder for them. If a child is absent, bind throws
 * naming the first view it could not find.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class PSearchViewGroupBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView itemArrow;
    @NonNull
    public final ConstraintLayout itemLayout;
    @NonNull
    public final ImageView messageItemIcon;
    @NonNull
    public final TextView messageItemTitle;

    public PSearchViewGroupBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemArrow,
                                    @NonNull ConstraintLayout itemLayout, @NonNull ImageView messageItemIcon,
                                    @NonNull TextView messageItemTitle)
    {
        this.rootView = rootView;
        this.itemArrow = itemArrow;
        this.itemLayout = itemLayout;
        this.messageItemIcon = messageItemIcon;
        this.messageItemTitle = messageItemTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PSearchViewGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchViewGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // parent is used for layout params only. Attaching happens below and needs parent to be
        // non-null when attachToRoot is true.
        View root = inflater.inflate(R.layout.p_search_view_group, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchViewGroupBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        // The order is item arrow, item layout, icon, title, so a view missing every child reports
        // the arrow id.
        missingId: {
            id = R.id.item_arrow;
            ImageView itemArrow = rootView.findViewById(id);
            if (itemArrow == null) {
                break missingId;
            }

            // The layout and most ids come from the same R class; only item_layout is taken from
            // another.
            id = com.aima.connect.ame.R.id.item_layout;
            ConstraintLayout itemLayout = rootView.findViewById(id);
            if (itemLayout == null) {
                break missingId;
            }

            id = R.id.message_item_icon;
            ImageView messageItemIcon = rootView.findViewById(id);
            if (messageItemIcon == null) {
                break missingId;
            }

            id = R.id.message_item_title;
            TextView messageItemTitle = rootView.findViewById(id);
            if (messageItemTitle == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; a ConstraintLayout or any other root type
            // throws ClassCastException here.
            return new PSearchViewGroupBinding((LinearLayout) rootView, itemArrow, itemLayout,
                    messageItemIcon, messageItemTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

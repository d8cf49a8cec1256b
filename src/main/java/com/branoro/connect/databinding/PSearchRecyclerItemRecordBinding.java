/*
 * Binds a search row for a record, with avatar, date, description, an inner ConstraintLayout and a
 * name, under a ConstraintLayout root. Callers inflate through either overload or call bind on an
 * existing view. bind looks up each child once, in a fixed order, and returns an instance whose
 * fields stay bound to those views. If a child is absent, it throws naming the first view it could
 * not find.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branoro.wrap.R;

public final class PSearchRecyclerItemRecordBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final TextView date;
    @NonNull
    public final TextView description;
    @NonNull
    public final ConstraintLayout layout;
    @NonNull
    public final TextView name;

    public PSearchRecyclerItemRecordBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
                                             @NonNull TextView date, @NonNull TextView description, @NonNull ConstraintLayout layout,
                                             @NonNull TextView name)
    {
        this.rootView = rootView;
        this.avatar = avatar;
        this.date = date;
        this.description = description;
        this.layout = layout;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PSearchRecyclerItemRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchRecyclerItemRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Giving parent with attach set to false lets the root receive layout params for that
        // parent. Attaching is then done here by a direct addView, which needs parent to be
        // non-null.
        View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_record, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchRecyclerItemRecordBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        missingId: {
            id = R.id.avatar;
            ImageView avatar = rootView.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            id = com.aima.connect.ame.R.id.date;
            TextView date = rootView.findViewById(id);
            if (date == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            // The inner ConstraintLayout is looked up like any other child. Its id and the date id
            // each come from an R class other than the one used for avatar, description and name.
            id = com.branoro.connect.R.id.layout_item_record;
            ConstraintLayout layout = rootView.findViewById(id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            // Besides the lookups, the root itself must be a ConstraintLayout or this cast throws
            // ClassCastException. So both the root type and all five ids are preconditions of
            // bind.
            return new PSearchRecyclerItemRecordBinding((ConstraintLayout) rootView, avatar, date,
                    description, layout, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

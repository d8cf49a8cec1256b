/*
 * Holds typed references to the arrow, avatar, checkbox and name views of a department search row
 * whose root is a ConstraintLayout. Both inflate overloads end in bind, which finds each child
 * once and stores it in a final field, so a holder can reuse the views without looking them up
 * again. bind can also be called directly on a view that is already inflated.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public final class PSearchRecyclerItemDeptBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final AppCompatImageView arrow;
    @NonNull
    public final AppCompatImageView avatar;
    @NonNull
    public final McCheckBox checkbox;
    @NonNull
    public final TextView name;

    public PSearchRecyclerItemDeptBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView arrow,
                                           @NonNull AppCompatImageView avatar, @NonNull McCheckBox checkbox, @NonNull TextView name)
    {
        this.rootView = rootView;
        this.arrow = arrow;
        this.avatar = avatar;
        this.checkbox = checkbox;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PSearchRecyclerItemDeptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchRecyclerItemDeptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The parent only supplies layout params here, because attaching is always refused at this
        // call. The row joins parent below only when attachToRoot is true, and then parent must be
        // non-null or addView throws NullPointerException.
        View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_dept, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchRecyclerItemDeptBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        // Lookups run arrow, avatar, checkbox, name, so when several views are absent only the
        // first is named. The checkbox id comes from a different R class than the other ids.
        missingId: {
            id = R.id.arrow;
            AppCompatImageView arrow = rootView.findViewById(id);
            if (arrow == null) {
                break missingId;
            }

            id = R.id.avatar;
            AppCompatImageView avatar = rootView.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            id = com.branoro.oss.R.id.checkbox;
            McCheckBox checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            return new PSearchRecyclerItemDeptBinding((ConstraintLayout) rootView, arrow, avatar,
                    checkbox, name);
        }
        // The numeric id becomes its full resource name, so the message shows which layout id is
        // missing rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a group search row: an avatar, checkbox, description, star image and name inside a
 * ConstraintLayout root. Inflating a new view and binding an existing one both go through bind.
 * bind resolves the five children in one pass and either returns a fully populated instance or
 * throws, so it never returns an instance with a null field.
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

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public final class PSearchRecyclerItemGroupBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final McCheckBox checkbox;
    @NonNull
    public final TextView description;
    @NonNull
    public final ImageView imgStar;
    @NonNull
    public final TextView name;

    public PSearchRecyclerItemGroupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
                                            @NonNull McCheckBox checkbox, @NonNull TextView description, @NonNull ImageView imgStar,
                                            @NonNull TextView name)
    {
        this.rootView = rootView;
        this.avatar = avatar;
        this.checkbox = checkbox;
        this.description = description;
        this.imgStar = imgStar;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PSearchRecyclerItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater cannot build layout params for the root, so the root's
        // layout_ attributes from the XML are not applied and the row comes back unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchRecyclerItemGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_group, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchRecyclerItemGroupBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        // The order is avatar, checkbox, description, star, name, so with several absent views
        // only the first is reported. The ids come from three different R classes.
        missingId: {
            id = R.id.avatar;
            ImageView avatar = rootView.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            id = com.branoro.oss.R.id.checkbox;
            McCheckBox checkbox = rootView.findViewById(id);
            if (checkbox == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            // The star image id is the only one here taken from the same R class as the layout
            // itself.
            id = com.branoro.connect.R.id.img_star;
            ImageView imgStar = rootView.findViewById(id);
            if (imgStar == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            // Casting requires the inflated root itself to be a ConstraintLayout. A layout whose
            // top element is any other type fails here with ClassCastException, even after all
            // lookups succeed.
            return new PSearchRecyclerItemGroupBinding((ConstraintLayout) rootView, avatar, checkbox,
                    description, imgStar, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

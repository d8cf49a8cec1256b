/*
 * Binds a module search row holding an avatar, an add button and a name inside a ConstraintLayout
 * root. Inflation and binding share one path: the inflate overloads build the view tree and hand
 * it to bind. bind resolves each child by id and returns the populated instance.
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

import com.drarezo.widget.McButton;
import com.branoro.wrap.R;

public final class PSearchRecyclerItemModuleBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final McButton addButton;
    @NonNull
    public final TextView name;

    public PSearchRecyclerItemModuleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
                                             @NonNull McButton addButton, @NonNull TextView name)
    {
        this.rootView = rootView;
        this.avatar = avatar;
        this.addButton = addButton;
        this.name = name;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PSearchRecyclerItemModuleBinding inflate(@NonNull LayoutInflater inflater) {
        // This is equivalent to passing no parent and not attaching, so the returned root has no
        // parent and the caller must add it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchRecyclerItemModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_module, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchRecyclerItemModuleBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        // The add button is looked up with an id from a separate R class and must actually be an
        // McButton. A view of another type under that id fails with ClassCastException at the
        // assignment.
        missingId: {
            id = R.id.avatar;
            ImageView avatar = rootView.findViewById(id);
            if (avatar == null) {
                break missingId;
            }

            id = com.aima.connect.ame.R.id.btn_add;
            McButton addButton = rootView.findViewById(id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            // The root cast succeeds only when the layout's top element is a ConstraintLayout.
            return new PSearchRecyclerItemModuleBinding((ConstraintLayout) rootView, avatar, addButton,
                    name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

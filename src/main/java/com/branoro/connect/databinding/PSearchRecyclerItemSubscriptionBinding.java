/*
 * Binds a subscription search row made of an avatar, an add button and a name inside a
 * ConstraintLayout root. Each inflate overload inflates the row and forwards it to bind. bind
 * resolves the three children by id and returns them in one holder with final fields, or throws
 * when any is absent.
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

public final class PSearchRecyclerItemSubscriptionBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final McButton addButton;
    @NonNull
    public final TextView name;

    public PSearchRecyclerItemSubscriptionBinding(@NonNull ConstraintLayout rootView,
                                                   @NonNull ImageView avatar, @NonNull McButton addButton, @NonNull TextView name)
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
    public static PSearchRecyclerItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchRecyclerItemSubscriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Passing parent while refusing attachment means the root's layout params are built for
        // parent. The row is then added only if attachToRoot is set, so a true flag with a null
        // parent throws NullPointerException.
        View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_subscription, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchRecyclerItemSubscriptionBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        // The lookup order is avatar, addButton, name. The button id comes from a separate R
        // class, and the view found there must be an McButton.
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

            return new PSearchRecyclerItemSubscriptionBinding((ConstraintLayout) rootView, avatar,
                    addButton, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The exception carries the resource name of the failing id. For example, if only
        // addButton is absent, the message names the button id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a roam message search row: avatar, date, description, name and session text under a
 * LinearLayout root. The inflate overloads inflate the layout and pass it to bind, which fetches
 * the five children in order and returns an instance holding them. If a child is absent, bind
 * throws a NullPointerException naming the first one missing from the view tree.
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
import androidx.viewbinding.ViewBinding;

import com.branoro.wrap.R;

public final class PSearchRecyclerItemRoamMessageBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final TextView date;
    @NonNull
    public final TextView description;
    @NonNull
    public final TextView name;
    @NonNull
    public final TextView session;

    public PSearchRecyclerItemRoamMessageBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar,
                                                  @NonNull TextView date, @NonNull TextView description, @NonNull TextView name,
                                                  @NonNull TextView session)
    {
        this.rootView = rootView;
        this.avatar = avatar;
        this.date = date;
        this.description = description;
        this.name = name;
        this.session = session;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PSearchRecyclerItemRoamMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout_ attributes from the XML are dropped and
        // the row comes back unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchRecyclerItemRoamMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_roam_message, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchRecyclerItemRoamMessageBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        // The session text is looked up last, so it is reported missing only when avatar, date,
        // description and name were all found.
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

            id = R.id.name;
            TextView name = rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = com.branoro.connect.R.id.tv_session;
            TextView session = rootView.findViewById(id);
            if (session == null) {
                break missingId;
            }

            // The root must be a LinearLayout, not a ConstraintLayout, for this cast to succeed.
            // Binding a view of any other type throws ClassCastException after the lookups.
            return new PSearchRecyclerItemRoamMessageBinding((LinearLayout) rootView, avatar, date,
                    description, name, session);
        }
        // getResourceName turns the stored id into a readable name for the message. It can itself
        // throw Resources.NotFoundException if the id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

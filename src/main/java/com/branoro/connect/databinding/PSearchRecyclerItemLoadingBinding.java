/*
 * Binds a loading row made of a progress bar and a text view under a ConstraintLayout root. Both
 * inflate overloads delegate to bind, which looks up the two children and builds the binding, or
 * throws naming the first absent one.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branoro.wrap.R;

public final class PSearchRecyclerItemLoadingBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final TextView text;

    public PSearchRecyclerItemLoadingBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progress,
                                              @NonNull TextView text)
    {
        this.rootView = rootView;
        this.progress = progress;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PSearchRecyclerItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PSearchRecyclerItemLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The false argument keeps the inflater from attaching, while parent still supplies layout
        // params. When attachToRoot is true the row is added afterwards, which needs a non-null
        // parent.
        View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_loading, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PSearchRecyclerItemLoadingBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id still in "id".
        int id;
        // There are only two lookups, progress first and then text, so a row missing both reports
        // progress.
        missingId: {
            id = R.id.progress;
            ProgressBar progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = com.branoro.connect.R.id.text;
            TextView text = rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root element is not a
            // ConstraintLayout.
            return new PSearchRecyclerItemLoadingBinding((ConstraintLayout) rootView, progress, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown instead of returning null, so callers never receive a
        // partially bound row.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

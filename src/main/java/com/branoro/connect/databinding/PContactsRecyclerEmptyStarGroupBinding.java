/*
 * Wraps a layout whose root is a single TextView with no children to find. bind therefore only
 * checks the root for null and casts it, and both inflate overloads end in bind.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class PContactsRecyclerEmptyStarGroupBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  public PContactsRecyclerEmptyStarGroupBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PContactsRecyclerEmptyStarGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PContactsRecyclerEmptyStarGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns this TextView rather than the parent; passing true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.p_contacts_recycler_empty_star_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PContactsRecyclerEmptyStarGroupBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is what rejects a null root; a root that is not a
    // TextView fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PContactsRecyclerEmptyStarGroupBinding((TextView) rootView);
  }
}

/*
 * Binds a layout whose root is itself a RecyclerView and exposes it both as rootView and as list.
 * bind looks up no children; it checks the root for null and casts it.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class PFavoritesActivityMergeListBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  @NonNull
  public final RecyclerView list;

  public PFavoritesActivityMergeListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PFavoritesActivityMergeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PFavoritesActivityMergeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the RecyclerView itself rather than the parent, so bind gets the right
    // view. Passing true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.p_favorites_activity_merge_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PFavoritesActivityMergeListBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // list is the root under another name, not a child found by id; a root that is not a
    // RecyclerView throws ClassCastException here.
    RecyclerView list = (RecyclerView) rootView;

    return new PFavoritesActivityMergeListBinding((RecyclerView) rootView, list);
  }
}

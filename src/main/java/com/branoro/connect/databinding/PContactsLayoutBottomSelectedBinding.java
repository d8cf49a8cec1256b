/*
 * Wraps a FrameLayout root without looking up any children: bind, the only way in, throws a
 * NullPointerException with message rootView for null and casts anything else, so a root of
 * another type throws ClassCastException.
 */
package com.branoro.connect.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of p_contacts_layout_bottom_selected, the bar under the search tabs (included as
 * multiple_bottom_bar in p_search_activity_index).
 */
public final class PContactsLayoutBottomSelectedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private PContactsLayoutBottomSelectedBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PContactsLayoutBottomSelectedBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new PContactsLayoutBottomSelectedBinding((FrameLayout) rootView);
  }
}

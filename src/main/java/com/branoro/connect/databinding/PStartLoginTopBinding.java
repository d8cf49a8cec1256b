/*
 * Gives typed access to an already inflated login header layout. getRoot hands back the same
 * LinearLayout that bind received.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * Binds p_start_login_top, the login screen's logo header.
 */
public final class PStartLoginTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PStartLoginTopBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PStartLoginTopBinding bind(@NonNull View rootView) {
    // No child view is looked up, so only this cast can fail, with a ClassCastException when the
    // root is not a LinearLayout.
    return new PStartLoginTopBinding((LinearLayout) rootView);
  }
}

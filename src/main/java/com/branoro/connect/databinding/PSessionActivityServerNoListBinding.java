/*
 * Binds the service-account session list screen (p_session_activity_server_no_list): its root is
 * the FrameLayout main that holds the list fragment.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class PSessionActivityServerNoListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView: bind passes the cast root for both, so main and getRoot() return one
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout main;

  private PSessionActivityServerNoListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout main) {
    this.rootView = rootView;
    this.main = main;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityServerNoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityServerNoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root is returned; it is added to parent by hand only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.p_session_activity_server_no_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityServerNoListBinding bind(@NonNull View rootView) {
    // No child is looked up; the only checks are this null test, which throws with message
    // rootView, and the cast below, which throws ClassCastException for a root that is not a
    // FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    FrameLayout main = (FrameLayout) rootView;
    return new PSessionActivityServerNoListBinding(main, main);
  }
}

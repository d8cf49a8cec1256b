/*
 * Binds the session list tab (p_session_fragment_session_list): the session RecyclerView inside
 * its FrameLayout root.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class PSessionFragmentSessionListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView sessionList;

  private PSessionFragmentSessionListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView sessionList) {
    this.rootView = rootView;
    this.sessionList = sessionList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionFragmentSessionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root is returned; it is added to parent by hand only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.p_session_fragment_session_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionFragmentSessionListBinding bind(@NonNull View rootView) {
    // session_list is the only required child: if it is missing, id still holds R.id.session_list
    // and the message names it.
    int id;
    missingId: {
      id = R.id.session_list;
      // The generic findViewById casts to RecyclerView at the assignment, so a view of another
      // type under session_list throws ClassCastException before the null check.
      RecyclerView sessionList = rootView.findViewById(id);
      if (sessionList == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after the list is found.
      return new PSessionFragmentSessionListBinding((FrameLayout) rootView, sessionList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

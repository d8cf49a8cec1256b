/*
 * Binds the roaming search index screen: a category area with date, file, group member, image and
 * video search buttons, a frame container, a search box and a tip text. inflate builds the layout,
 * and bind resolves all nine views by id one after another, leaving the block at the first miss. A
 * returned holder therefore has all nine fields set, and its root is the CoordinatorLayout that
 * bind was given.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.McSearchView;
import com.branoro.connect.R;

public final class PSessionActivityRoamingIndexBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * Found, like every other field, by searching the whole tree from the root, not by searching
   * inside a parent view.
   */
  @NonNull
  public final ConstraintLayout categoryLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TextView searchDateBtn;

  @NonNull
  public final TextView searchFileBtn;

  @NonNull
  public final TextView searchGroupMemberBtn;

  @NonNull
  public final TextView searchImageBtn;

  @NonNull
  public final TextView searchVideoBtn;

  @NonNull
  public final McSearchView searchView;

  @NonNull
  public final TextView tip;

  public PSessionActivityRoamingIndexBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout categoryLayout, @NonNull FrameLayout frameContainer,
      @NonNull TextView searchDateBtn, @NonNull TextView searchFileBtn,
      @NonNull TextView searchGroupMemberBtn, @NonNull TextView searchImageBtn,
      @NonNull TextView searchVideoBtn, @NonNull McSearchView searchView, @NonNull TextView tip) {
    this.rootView = rootView;
    this.categoryLayout = categoryLayout;
    this.frameContainer = frameContainer;
    this.searchDateBtn = searchDateBtn;
    this.searchFileBtn = searchFileBtn;
    this.searchGroupMemberBtn = searchGroupMemberBtn;
    this.searchImageBtn = searchImageBtn;
    this.searchVideoBtn = searchVideoBtn;
    this.searchView = searchView;
    this.tip = tip;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityRoamingIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the root take the parent's layout params,
    // while this call still returns the root rather than the parent for bind.
    View root = inflater.inflate(R.layout.p_session_activity_roaming_index, parent, false);
    // A true flag needs a non-null parent. With null, addView throws NullPointerException before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityRoamingIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityRoamingIndexBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // The nine lookups run in the order of the constructor parameters. A null result at any step
    // skips the rest and goes to the throw.
    missingId: {
      id = R.id.category_layout;
      ConstraintLayout categoryLayout = rootView.findViewById(id);
      if (categoryLayout == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = rootView.findViewById(id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.search_date_btn;
      TextView searchDateBtn = rootView.findViewById(id);
      if (searchDateBtn == null) {
        break missingId;
      }

      id = R.id.search_file_btn;
      TextView searchFileBtn = rootView.findViewById(id);
      if (searchFileBtn == null) {
        break missingId;
      }

      id = R.id.search_group_member_btn;
      TextView searchGroupMemberBtn = rootView.findViewById(id);
      if (searchGroupMemberBtn == null) {
        break missingId;
      }

      id = R.id.search_image_btn;
      TextView searchImageBtn = rootView.findViewById(id);
      if (searchImageBtn == null) {
        break missingId;
      }

      id = R.id.search_video_btn;
      TextView searchVideoBtn = rootView.findViewById(id);
      if (searchVideoBtn == null) {
        break missingId;
      }

      // Unlike the ids around it, this one comes from another R class; findViewById uses only its
      // int value.
      id = com.aima.connect.ame.R.id.search_view;
      McSearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = rootView.findViewById(id);
      if (tip == null) {
        break missingId;
      }

      // The cast needs a CoordinatorLayout root; otherwise ClassCastException is thrown after all
      // nine views were found.
      return new PSessionActivityRoamingIndexBinding((CoordinatorLayout) rootView, categoryLayout,
          frameContainer, searchDateBtn, searchFileBtn, searchGroupMemberBtn, searchImageBtn,
          searchVideoBtn, searchView, tip);
    }
    // For example, a layout with every view except tip leaves id at the tip id, so getResourceName
    // yields a name ending in id/tip for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

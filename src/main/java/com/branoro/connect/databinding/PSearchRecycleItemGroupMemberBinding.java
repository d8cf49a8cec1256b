/*
 * Binds the p_search_recycle_item_group_member layout, whose ConstraintLayout root holds an avatar
 * image, an McCheckBox, description and name text views and an McButton. The inflate overloads
 * inflate that layout and pass its root to bind, which finds the five children once and also
 * exposes the root a second time as itemLayout. All references are final, so one binding stays
 * tied to one inflated view.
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
import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public final class PSearchRecycleItemGroupMemberBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final McCheckBox checkBox;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final McButton labelButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ConstraintLayout itemLayout;

  public PSearchRecycleItemGroupMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatarImage, @NonNull McCheckBox checkBox,
      @NonNull TextView descriptionText, @NonNull McButton labelButton,
      @NonNull TextView nameText, @NonNull ConstraintLayout itemLayout) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.checkBox = checkBox;
    this.descriptionText = descriptionText;
    this.labelButton = labelButton;
    this.nameText = nameText;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSearchRecycleItemGroupMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchRecycleItemGroupMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout comes from com.branoro.connect.R, while most ids below come from com.branoro.wrap.R
    // and one from com.branoro.oss.R; findViewById only compares integer values, so each must equal
    // the id used in the inflated layout.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycle_item_group_member,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchRecycleItemGroupMemberBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the error below.
    int id;
    missingId: {
      id = R.id.avatar;
      ImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = com.branoro.oss.R.id.checkbox;
      McCheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.description;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.label;
      McButton labelButton = rootView.findViewById(id);
      if (labelButton == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // itemLayout is the root itself, not a child lookup, so it gets no null check and always
      // refers to the same object as rootView; this cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      return new PSearchRecycleItemGroupMemberBinding((ConstraintLayout) rootView, avatarImage,
          checkBox, descriptionText, labelButton, nameText, itemLayout);
    }
    // Reached only through a break, with id holding the first child that was not found, for
    // example R.id.description when avatar and checkbox exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

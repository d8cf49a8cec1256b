/*
 * Binds a selected-contact item layout: a ConstraintLayout root with an avatar ImageView, a name
 * TextView and a remove ImageView. inflate builds the view tree and hands its root to bind. bind
 * finds the three children in that order and throws on the first missing one, so a returned object
 * always holds non-null views.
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

import com.branoro.wrap.R;

public final class PContactsRecylceItemSelectedContactBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView removeButton;

  public PContactsRecylceItemSelectedContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatar, @NonNull TextView name, @NonNull ImageView removeButton) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.name = name;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PContactsRecylceItemSelectedContactBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PContactsRecylceItemSelectedContactBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only provides layout params here. Attach stays false so the new
    // root comes back and can be bound, and attaching happens afterwards if asked.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_contacts_recylce_item_selected_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PContactsRecylceItemSelectedContactBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so breaking out of this block leaves id on the view
    // that was absent. With avatar and name found but no remove button, the exception names the
    // remove button's resource.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = (ImageView) rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.remove_btn;
      ImageView removeButton = (ImageView) rootView.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new PContactsRecylceItemSelectedContactBinding((ConstraintLayout) rootView, avatar,
          name, removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

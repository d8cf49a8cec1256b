/*
 * Binds a list item layout: a ConstraintLayout root with add and delete Buttons and a name
 * TextView. inflate produces the tree and passes its root to bind. bind collects the three
 * children in order and throws on the first missing one, so each field of a returned object is
 * non-null.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.aima.connect.ame.R;

public final class PDevItemListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final TextView nameText;

  public PDevItemListBinding(@NonNull ConstraintLayout rootView, @NonNull Button addButton,
      @NonNull Button deleteButton, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.deleteButton = deleteButton;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PDevItemListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PDevItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.branoro.connect.R.layout.p_dev_item_list, parent, false);
    // Adding the root here, after inflating with attach false, lets bind receive the new root
    // rather than the parent. Passing true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PDevItemListBinding bind(@NonNull View rootView) {
    int id;
    // A failed check breaks past the return with id left on the absent view. With both buttons
    // present but no name view, the message names the name id.
    missingId: {
      id = R.id.btn_add;
      Button addButton = (Button) rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.btn_delete;
      Button deleteButton = (Button) rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = com.branoro.wrap.R.id.name;
      TextView nameText = (TextView) rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // rootView itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PDevItemListBinding((ConstraintLayout) rootView, addButton, deleteButton, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds the views of a select-all row: a ConstraintLayout root with a McCheckBox and a title
 * TextView. Both inflate overloads end in bind, which can also be called on a view that is already
 * inflated. bind looks up each child by id and throws on the first one it cannot find, so every
 * field of a returned instance is set.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.McCheckBox;
import com.branoro.oss.R;

public final class PContactsRecycleOrganizationSelectAllBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final McCheckBox checkbox;

  @NonNull
  public final TextView title;

  public PContactsRecycleOrganizationSelectAllBinding(@NonNull ConstraintLayout rootView,
      @NonNull McCheckBox checkbox, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PContactsRecycleOrganizationSelectAllBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PContactsRecycleOrganizationSelectAllBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the new root rather than the parent.
    // The parent only lends layout params, and attaching is done by hand below.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_contacts_recycle_organization_select_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PContactsRecycleOrganizationSelectAllBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block past the return, leaving id on the missing view. If
    // the checkbox is found but the title is not, the message names the title id.
    missingId: {
      id = R.id.checkbox;
      McCheckBox checkbox = (McCheckBox) rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = butterknife.R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new PContactsRecycleOrganizationSelectAllBinding((ConstraintLayout) rootView, checkbox,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

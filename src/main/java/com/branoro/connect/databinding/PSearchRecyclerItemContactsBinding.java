/*
 * Binds the p_search_recycler_item_contacts layout: a ConstraintLayout root holding an avatar, a
 * call image, an McCheckBox, description and name text views, a star image and an info
 * LinearLayout. The inflate overloads inflate the layout and pass the root to bind, which finds
 * those seven children once and stores them in final fields. Ids come from three R classes, but
 * findViewById only compares integers, so each id must be the one assigned in the inflated layout.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public final class PSearchRecyclerItemContactsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final AppCompatImageView callImage;

  @NonNull
  public final McCheckBox checkBox;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView starImage;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView nameText;

  public PSearchRecyclerItemContactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatarImage, @NonNull AppCompatImageView callImage,
      @NonNull McCheckBox checkBox, @NonNull TextView descriptionText,
      @NonNull ImageView starImage, @NonNull LinearLayout infoLayout, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.callImage = callImage;
    this.checkBox = checkBox;
    this.descriptionText = descriptionText;
    this.starImage = starImage;
    this.infoLayout = infoLayout;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSearchRecyclerItemContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchRecyclerItemContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so parent only supplies layout params; the explicit addView that follows
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_search_recycler_item_contacts,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchRecyclerItemContactsBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the error below.
    int id;
    // The block checks children in statement order and breaks on the first null, leaving id on
    // that child; for example, with avatar and call_btn present but the checkbox absent, the
    // message names com.branoro.oss.R.id.checkbox and description is never looked up.
    missingId: {
      id = R.id.avatar;
      ImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.call_btn;
      AppCompatImageView callImage = rootView.findViewById(id);
      if (callImage == null) {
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

      id = com.branoro.connect.R.id.img_star;
      ImageView starImage = rootView.findViewById(id);
      if (starImage == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.info_layout;
      LinearLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only after all seven lookups succeed and throws
      // ClassCastException if the root is another type.
      return new PSearchRecyclerItemContactsBinding((ConstraintLayout) rootView, avatarImage,
          callImage, checkBox, descriptionText, starImage, infoLayout, nameText);
    }
    // getResourceName resolves the integer id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a remarks layout: a ConstraintLayout root containing a remarks icon, remarks text, a
 * LinearLayout container and a remarks label. bind finds each child by id and exposes the root
 * twice, as rootView and as rootLayout. It throws naming the first child it cannot find. inflate
 * only adds the inflation step and optional attaching before calling bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class PContactsVcardActionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView remarksIcon;

  @NonNull
  public final TextView remarksText;

  @NonNull
  public final LinearLayout remarksContainer;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView remarksLabel;

  public PContactsVcardActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView remarksIcon, @NonNull TextView remarksText,
      @NonNull LinearLayout remarksContainer, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView remarksLabel) {
    this.rootView = rootView;
    this.remarksIcon = remarksIcon;
    this.remarksText = remarksText;
    this.remarksContainer = remarksContainer;
    this.rootLayout = rootLayout;
    this.remarksLabel = remarksLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PContactsVcardActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PContactsVcardActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the new root instead of the parent, which is what bind
    // needs; the parent only shapes layout params.
    View root = inflater.inflate(R.layout.p_contacts_vcard_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PContactsVcardActionBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so a break leaves it on the missing view. If icon,
    // text and container exist but the label does not, the message names the label's resource.
    missingId: {
      id = R.id.img_vcard_remarks;
      ImageView remarksIcon = (ImageView) rootView.findViewById(id);
      if (remarksIcon == null) {
        break missingId;
      }

      id = R.id.mc_text_vcard_remarks;
      TextView remarksText = (TextView) rootView.findViewById(id);
      if (remarksText == null) {
        break missingId;
      }

      id = R.id.mc_vcard_remarks_container;
      LinearLayout remarksContainer = (LinearLayout) rootView.findViewById(id);
      if (remarksContainer == null) {
        break missingId;
      }

      // rootLayout is the root itself under a second name, not a child, so this step needs no
      // lookup and cannot break out. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.vcard_remarks_label;
      TextView remarksLabel = (TextView) rootView.findViewById(id);
      if (remarksLabel == null) {
        break missingId;
      }

      return new PContactsVcardActionBinding((ConstraintLayout) rootView, remarksIcon, remarksText,
          remarksContainer, rootLayout, remarksLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

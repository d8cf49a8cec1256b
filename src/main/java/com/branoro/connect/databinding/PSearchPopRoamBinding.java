/*
 * Binds the p_search_pop_roam layout, a LinearLayout root with cancel, local and roam text views,
 * so callers reach them through final fields after one inflate or bind call. The inflate overloads
 * inflate the layout and delegate to bind, which looks each child up once.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class PSearchPopRoamBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView localText;

  @NonNull
  public final TextView roamText;

  public PSearchPopRoamBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelText,
      @NonNull TextView localText, @NonNull TextView roamText) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.localText = localText;
    this.roamText = roamText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSearchPopRoamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchPopRoamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches afterwards only on request, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.p_search_pop_roam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchPopRoamBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the error below.
    int id;
    // The id being searched is kept in id; the first missing child breaks out with that id, and
    // later children are not looked up.
    missingId: {
      id = R.id.tv_cancel;
      TextView cancelText = rootView.findViewById(id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tv_local;
      TextView localText = rootView.findViewById(id);
      if (localText == null) {
        break missingId;
      }

      id = R.id.tv_roam;
      TextView roamText = rootView.findViewById(id);
      if (roamText == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; otherwise the cast throws ClassCastException, even
      // though all three children were found.
      return new PSearchPopRoamBinding((LinearLayout) rootView, cancelText, localText, roamText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the LinearLayout root of p_start_login_href to three TextViews that bind finds under
 * first_href_layout, second_href_layout and third_href_layout. The constructor is private, so bind
 * is the only way to build an instance, and it throws a NullPointerException naming the first id
 * that is missing.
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

/**
 * Binds p_start_login_href: the three link slots under the login button.
 */
public final class PStartLoginHrefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView firstHrefLayout;

  @NonNull
  public final TextView secondHrefLayout;

  @NonNull
  public final TextView thirdHrefLayout;

  private PStartLoginHrefBinding(@NonNull LinearLayout rootView, @NonNull TextView firstHrefLayout, @NonNull TextView secondHrefLayout, @NonNull TextView thirdHrefLayout) {
    this.rootView = rootView;
    this.firstHrefLayout = firstHrefLayout;
    this.secondHrefLayout = secondHrefLayout;
    this.thirdHrefLayout = thirdHrefLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PStartLoginHrefBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the missing one; with
    // second_href_layout absent, third_href_layout is never searched.
    int id;
    missingId: {
      id = R.id.first_href_layout;
      TextView firstHrefLayout = (TextView) rootView.findViewById(id);
      if (firstHrefLayout == null) {
        break missingId;
      }

      id = R.id.second_href_layout;
      TextView secondHrefLayout = (TextView) rootView.findViewById(id);
      if (secondHrefLayout == null) {
        break missingId;
      }

      id = R.id.third_href_layout;
      TextView thirdHrefLayout = (TextView) rootView.findViewById(id);
      if (thirdHrefLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout last, so a missing child is reported before a root of the
      // wrong type.
      return new PStartLoginHrefBinding((LinearLayout) rootView, firstHrefLayout, secondHrefLayout, thirdHrefLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

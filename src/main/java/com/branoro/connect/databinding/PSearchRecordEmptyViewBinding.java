/*
 * Binds the p_search_record_empty_view layout: a LinearLayout root holding an McEmptyLayout, an
 * image, separate layouts for roam, no-data and no-network, and a tips text view. inflate inflates
 * the layout and passes its root to bind, which resolves all six children once and hands them to
 * the constructor. Nothing here sets visibility or text; callers do that through the fields.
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
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.McEmptyLayout;
import com.branoro.connect.R;

public final class PSearchRecordEmptyViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final McEmptyLayout customerEmptyLayout;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final LinearLayout emptyRoamLayout;

  @NonNull
  public final LinearLayout noDataLayout;

  @NonNull
  public final LinearLayout noNetLayout;

  @NonNull
  public final TextView emptyTipsText;

  public PSearchRecordEmptyViewBinding(@NonNull LinearLayout rootView,
      @NonNull McEmptyLayout customerEmptyLayout, @NonNull ImageView emptyImage,
      @NonNull LinearLayout emptyRoamLayout, @NonNull LinearLayout noDataLayout,
      @NonNull LinearLayout noNetLayout, @NonNull TextView emptyTipsText) {
    this.rootView = rootView;
    this.customerEmptyLayout = customerEmptyLayout;
    this.emptyImage = emptyImage;
    this.emptyRoamLayout = emptyRoamLayout;
    this.noDataLayout = noDataLayout;
    this.noNetLayout = noNetLayout;
    this.emptyTipsText = emptyTipsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSearchRecordEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a detached root without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSearchRecordEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params during inflation; attaching happens in the next step
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.p_search_record_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSearchRecordEmptyViewBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the error below.
    int id;
    // Lookups run in the order of the statements below, and the first one that returns null
    // decides which id is reported; if both im_empty and tv_empty_tips are absent, only im_empty
    // is named.
    missingId: {
      id = R.id.customer_empty_layout;
      McEmptyLayout customerEmptyLayout = rootView.findViewById(id);
      if (customerEmptyLayout == null) {
        break missingId;
      }

      id = R.id.im_empty;
      ImageView emptyImage = rootView.findViewById(id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.layout_empty_roam;
      LinearLayout emptyRoamLayout = rootView.findViewById(id);
      if (emptyRoamLayout == null) {
        break missingId;
      }

      id = R.id.layout_no_data;
      LinearLayout noDataLayout = rootView.findViewById(id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.layout_no_net;
      LinearLayout noNetLayout = rootView.findViewById(id);
      if (noNetLayout == null) {
        break missingId;
      }

      id = R.id.tv_empty_tips;
      TextView emptyTipsText = rootView.findViewById(id);
      if (emptyTipsText == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout's root is another
      // type, even though every child was found.
      return new PSearchRecordEmptyViewBinding((LinearLayout) rootView, customerEmptyLayout,
          emptyImage, emptyRoamLayout, noDataLayout, noNetLayout, emptyTipsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the roaming media screen, which has a list and a bottom bar with download, favourite and
 * forward buttons. inflate builds the layout, and bind finds the bar, the three buttons and the
 * list by id in that order, then wraps them with the LinearLayout root. A missing view makes bind
 * throw with that view's resource name instead of returning.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.branoro.wrap.R;

public final class PSessionActivityRoamingMediaBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageButton downloadBtn;

  @NonNull
  public final ImageButton favBtn;

  @NonNull
  public final ImageButton forwardBtn;

  @NonNull
  public final RecyclerView list;

  public PSessionActivityRoamingMediaBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull ImageButton downloadBtn,
      @NonNull ImageButton favBtn, @NonNull ImageButton forwardBtn, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.downloadBtn = downloadBtn;
    this.favBtn = favBtn;
    this.forwardBtn = forwardBtn;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityRoamingMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout root; whether the root joins the parent
    // depends only on attachToParent below.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_session_activity_roaming_media,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityRoamingMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityRoamingMediaBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      LinearLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      // The button ids come from R classes other than the imported one; findViewById matches on
      // the int value alone.
      id = com.aima.connect.ame.R.id.download_btn;
      ImageButton downloadBtn = rootView.findViewById(id);
      if (downloadBtn == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.fav_btn;
      ImageButton favBtn = rootView.findViewById(id);
      if (favBtn == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.forward_btn;
      ImageButton forwardBtn = rootView.findViewById(id);
      if (forwardBtn == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new PSessionActivityRoamingMediaBinding((LinearLayout) rootView, bottomBar, downloadBtn,
          favBtn, forwardBtn, list);
    }
    // If both the favourite and forward buttons are absent, the message names only fav_btn,
    // because the search stopped there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

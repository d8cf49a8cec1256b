/*
 * Binds the session list header (p_session_view_home_entrances), whose root is the
 * HomeEntranceView itself: the PC-online icon and dot, the @me and later-on counts, the service
 * account and starred icons and the mini-app entrance list.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarezo.session.widget.HomeEntranceView;
import com.branoro.connect.R;

public final class PSessionViewHomeEntrancesBinding implements ViewBinding {
  /**
   * Typed as HomeEntranceView, so getRoot() hands it back without a cast by the caller.
   */
  @NonNull
  private final HomeEntranceView rootView;

  @NonNull
  public final ImageView ivPc;

  @NonNull
  public final ImageView ivServerNo;

  @NonNull
  public final ImageView ivStar;

  @NonNull
  public final RecyclerView rvEntrances;

  @NonNull
  public final TextView tvAt;

  @NonNull
  public final TextView tvLaterOn;

  @NonNull
  public final View viewPcOnline;

  private PSessionViewHomeEntrancesBinding(@NonNull HomeEntranceView rootView, @NonNull ImageView ivPc,
      @NonNull ImageView ivServerNo, @NonNull ImageView ivStar, @NonNull RecyclerView rvEntrances,
      @NonNull TextView tvAt, @NonNull TextView tvLaterOn, @NonNull View viewPcOnline) {
    this.rootView = rootView;
    this.ivPc = ivPc;
    this.ivServerNo = ivServerNo;
    this.ivStar = ivStar;
    this.rvEntrances = rvEntrances;
    this.tvAt = tvAt;
    this.tvLaterOn = tvLaterOn;
    this.viewPcOnline = viewPcOnline;
  }

  @Override
  @NonNull
  public HomeEntranceView getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionViewHomeEntrancesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root is returned rather than parent; it is added by
    // hand only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.p_session_view_home_entrances, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionViewHomeEntrancesBinding bind(@NonNull View rootView) {
    // If rv_entrances is missing, iv_pc, iv_server_no and iv_star have been found, id still holds
    // R.id.rv_entrances for the message, and tv_at, tv_later_on and view_pc_online are never
    // looked up.
    int id;
    missingId: {
      id = R.id.iv_pc;
      // The generic findViewById casts at the assignment, so a view of another type under iv_pc
      // throws ClassCastException rather than reaching the null check.
      ImageView ivPc = rootView.findViewById(id);
      if (ivPc == null) {
        break missingId;
      }

      id = R.id.iv_server_no;
      ImageView ivServerNo = rootView.findViewById(id);
      if (ivServerNo == null) {
        break missingId;
      }

      id = R.id.iv_star;
      ImageView ivStar = rootView.findViewById(id);
      if (ivStar == null) {
        break missingId;
      }

      id = R.id.rv_entrances;
      RecyclerView rvEntrances = rootView.findViewById(id);
      if (rvEntrances == null) {
        break missingId;
      }

      id = R.id.tv_at;
      TextView tvAt = rootView.findViewById(id);
      if (tvAt == null) {
        break missingId;
      }

      id = R.id.tv_later_on;
      TextView tvLaterOn = rootView.findViewById(id);
      if (tvLaterOn == null) {
        break missingId;
      }

      id = R.id.view_pc_online;
      // view_pc_online is kept as a plain View, so any view type under that id passes.
      View viewPcOnline = rootView.findViewById(id);
      if (viewPcOnline == null) {
        break missingId;
      }

      // The root is cast to HomeEntranceView only after all seven children are found, so a missing
      // child is reported before a root of the wrong type.
      return new PSessionViewHomeEntrancesBinding((HomeEntranceView) rootView, ivPc, ivServerNo,
          ivStar, rvEntrances, tvAt, tvLaterOn, viewPcOnline);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

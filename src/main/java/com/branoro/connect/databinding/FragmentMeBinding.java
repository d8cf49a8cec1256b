/*
 * Wraps the eleven views of the profile page layout in one object. inflate inflates without
 * attaching, adds the root to the parent only on request and returns what bind gives back; bind
 * finds the views in turn, checking each for null before the next, and builds the binding only
 * after the last one, otherwise it throws naming the first id it could not find.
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
import com.drarezo.me.widget.MeOptionView;

import com.branoro.connect.R;

/**
 * Binds fragment_me: the header (navigation and QR-code buttons, avatar, name, sex and state) and the rows my information, favourites, feedback and settings.
 */
public final class FragmentMeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnNavigation;

  @NonNull
  public final ImageView btnQrcode;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivSex;

  @NonNull
  public final MeOptionView optionFav;

  @NonNull
  public final MeOptionView optionFeedback;

  @NonNull
  public final MeOptionView optionInfo;

  @NonNull
  public final MeOptionView optionSetting;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvState;

  /**
   * Private: the only way to build one is through bind, which has checked that no argument is
   * null.
   */
  private FragmentMeBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnNavigation, @NonNull ImageView btnQrcode, @NonNull LinearLayout headerLayout, @NonNull ImageView ivAvatar, @NonNull ImageView ivSex, @NonNull MeOptionView optionFav, @NonNull MeOptionView optionFeedback, @NonNull MeOptionView optionInfo, @NonNull MeOptionView optionSetting, @NonNull TextView tvName, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.btnNavigation = btnNavigation;
    this.btnQrcode = btnQrcode;
    this.headerLayout = headerLayout;
    this.ivAvatar = ivAvatar;
    this.ivSex = ivSex;
    this.optionFav = optionFav;
    this.optionFeedback = optionFeedback;
    this.optionInfo = optionInfo;
    this.optionSetting = optionSetting;
    this.tvName = tvName;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a standalone root with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets it supply layout params for the root;
    // attachToParent then decides whether the root is added.
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    int id;
    // Each null check breaks out of this labelled block; its end is never reached by falling
    // through, because the block finishes with a return.
    missingId: {
      id = R.id.btn_navigation;
      ImageView btnNavigation = (ImageView) rootView.findViewById(id);
      if (btnNavigation == null) {
        break missingId;
      }

      id = R.id.btn_qrcode;
      ImageView btnQrcode = (ImageView) rootView.findViewById(id);
      if (btnQrcode == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = (LinearLayout) rootView.findViewById(id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = (ImageView) rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_sex;
      ImageView ivSex = (ImageView) rootView.findViewById(id);
      if (ivSex == null) {
        break missingId;
      }

      // Lookups follow the order of the field names, so if option_info and tv_name are both
      // missing the error names option_info, the one tried first.
      id = R.id.option_fav;
      // A view of another type under this id makes the cast throw ClassCastException before the
      // null check runs.
      MeOptionView optionFav = (MeOptionView) rootView.findViewById(id);
      if (optionFav == null) {
        break missingId;
      }

      id = R.id.option_feedback;
      MeOptionView optionFeedback = (MeOptionView) rootView.findViewById(id);
      if (optionFeedback == null) {
        break missingId;
      }

      id = R.id.option_info;
      MeOptionView optionInfo = (MeOptionView) rootView.findViewById(id);
      if (optionInfo == null) {
        break missingId;
      }

      id = R.id.option_setting;
      MeOptionView optionSetting = (MeOptionView) rootView.findViewById(id);
      if (optionSetting == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = (TextView) rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = (TextView) rootView.findViewById(id);
      if (tvState == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, so a different root type fails after all
      // eleven lookups have succeeded.
      return new FragmentMeBinding((LinearLayout) rootView, btnNavigation, btnQrcode, headerLayout, ivAvatar, ivSex, optionFav, optionFeedback, optionInfo, optionSetting, tvName, tvState);
    }
    // Only reached through a break, so id holds the missing view's id, which comes back in the
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

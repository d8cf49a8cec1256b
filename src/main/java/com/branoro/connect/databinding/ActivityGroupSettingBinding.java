/*
 * Collects the views of the group settings layout into final fields. inflate builds the layout
 * without attaching it, adds it to the parent only when asked and passes the root to bind, which
 * hands it to the private constructor; that constructor looks up every field once, and the two
 * included sections are wrapped in their own bindings.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * The views of activity_group_setting (the group settings page), with its two included parts.
 */
public final class ActivityGroupSettingBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;
  @NonNull
  public final AppBarLayout appBar;
  @NonNull
  public final View header;
  @NonNull
  public final View headEdit;
  @NonNull
  public final ImageView groupHead;
  @NonNull
  public final TextView name;
  @NonNull
  public final TextView groupId;
  @NonNull
  public final TextView toolbarTitle;
  @NonNull
  public final PSessionGroupSettingAppsBinding groupApps;
  @NonNull
  public final PSessionGroupSettingOptionsBinding groupSetting;

  /**
   * Private, so instances come only from bind or inflate.
   */
  private ActivityGroupSettingBinding(@NonNull CoordinatorLayout rootView) {
    this.rootView = rootView;
    appBar = rootView.findViewById(R.id.app_bar);
    header = rootView.findViewById(R.id.header);
    headEdit = rootView.findViewById(R.id.head_edit);
    groupHead = rootView.findViewById(R.id.group_head);
    name = rootView.findViewById(R.id.name);
    groupId = rootView.findViewById(R.id.group_id);
    toolbarTitle = rootView.findViewById(R.id.toolbar_title);
    // The view found under each include's id is passed to the included binding's bind as that
    // binding's root.
    groupApps = PSessionGroupSettingAppsBinding.bind(rootView.findViewById(R.id.group_apps));
    groupSetting = PSessionGroupSettingOptionsBinding.bind(rootView.findViewById(R.id.group_setting));
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but not attaching still lets the parent supply the root's layout
    // params; the root is then added only when attachToParent is set.
    View root = inflater.inflate(R.layout.activity_group_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupSettingBinding bind(@NonNull View rootView) {
    // The root must be a CoordinatorLayout, or this cast throws ClassCastException.
    return new ActivityGroupSettingBinding((CoordinatorLayout) rootView);
  }
}

/*
 * Wraps the LinearLayout root and, in its constructor, looks up five children by id with no null
 * checks, so a missing id leaves its field null instead of throwing; bind only casts the root and
 * calls the constructor, and a root of another type fails with ClassCastException before any
 * lookup.
 */
package com.branoro.connect.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * The views of p_session_group_setting_apps (the group's apps on its settings page).
 */
public final class PSessionGroupSettingAppsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final View coco;
  @NonNull
  public final View bulletin;
  @NonNull
  public final View files;
  @NonNull
  public final View images;
  @NonNull
  public final View videos;

  private PSessionGroupSettingAppsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    coco = rootView.findViewById(R.id.coco);
    bulletin = rootView.findViewById(R.id.bulletin);
    files = rootView.findViewById(R.id.files);
    images = rootView.findViewById(R.id.images);
    videos = rootView.findViewById(R.id.videos);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionGroupSettingAppsBinding bind(@NonNull View rootView) {
    return new PSessionGroupSettingAppsBinding((LinearLayout) rootView);
  }
}

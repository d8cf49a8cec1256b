/*
 * Holds typed references to the mute alerts screen. inflate creates the layout and passes its root
 * to bind, which resolves the alert icon, the mute option row and the login text by id before
 * building the holder. All three views must be present; a missing one ends bind with an exception
 * naming its id.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.SettingOptionView;
import com.branoro.connect.R;

public final class PSessionActivityMuteAlertsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView alertIcon;

  @NonNull
  public final SettingOptionView muteAlertsOption;

  @NonNull
  public final AppCompatTextView pcLoginText;

  public PSessionActivityMuteAlertsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView alertIcon, @NonNull SettingOptionView muteAlertsOption,
      @NonNull AppCompatTextView pcLoginText) {
    this.rootView = rootView;
    this.alertIcon = alertIcon;
    this.muteAlertsOption = muteAlertsOption;
    this.pcLoginText = pcLoginText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityMuteAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so this call returns the layout's own root for bind; with attach
    // set to true it would return the parent instead.
    View root = inflater.inflate(R.layout.p_session_activity_mute_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityMuteAlertsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityMuteAlertsBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // Lookups run in field order and stop at the first null, so the views after it are never
    // searched.
    missingId: {
      id = R.id.alert_icon;
      AppCompatImageView alertIcon = rootView.findViewById(id);
      if (alertIcon == null) {
        break missingId;
      }

      // This id and the next come from another R class; findViewById compares only the int value.
      id = com.aima.connect.ame.R.id.option_mute_alerts;
      SettingOptionView muteAlertsOption = rootView.findViewById(id);
      if (muteAlertsOption == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.pc_login;
      AppCompatTextView pcLoginText = rootView.findViewById(id);
      if (pcLoginText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even after all three lookups succeeded.
      return new PSessionActivityMuteAlertsBinding((ConstraintLayout) rootView, alertIcon,
          muteAlertsOption, pcLoginText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

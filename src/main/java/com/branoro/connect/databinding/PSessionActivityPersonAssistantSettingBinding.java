/*
 * Gives the person assistant settings screen its typed views. inflate builds the layout, and bind
 * finds the arrow, the avatar, the name and description texts, the send-message text, the settings
 * row and the sticky switch by id. The seven lookups run in the same order as the constructor
 * arguments and stop at the first one that is missing. The holder's fields are final, and callers
 * reach the views only through them.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarezo.session.widget.SettingOptionTextView;
import com.branoro.wrap.R;

public final class PSessionActivityPersonAssistantSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView descriptionTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView personAssistantSendMsg;

  @NonNull
  public final SettingOptionTextView personAssistantSetting;

  @NonNull
  public final Switch stickySwitch;

  public PSessionActivityPersonAssistantSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView arrow, @NonNull ImageView avatar, @NonNull TextView descriptionTv,
      @NonNull TextView nameTv, @NonNull TextView personAssistantSendMsg,
      @NonNull SettingOptionTextView personAssistantSetting, @NonNull Switch stickySwitch) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.avatar = avatar;
    this.descriptionTv = descriptionTv;
    this.nameTv = nameTv;
    this.personAssistantSendMsg = personAssistantSendMsg;
    this.personAssistantSetting = personAssistantSetting;
    this.stickySwitch = stickySwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionActivityPersonAssistantSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled separately so that the returned view is the layout's own root, which
    // bind needs to cast to LinearLayout.
    View root = inflater.inflate(
        com.branoro.connect.R.layout.p_session_activity_person_assistant_setting, parent, false);
    // A true flag with a null parent throws NullPointerException at addView. The one-argument
    // overload never reaches this because it passes false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PSessionActivityPersonAssistantSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PSessionActivityPersonAssistantSettingBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // Each failed lookup breaks out of this block to the throw below. The return inside is reached
    // only when all seven views were found.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      // The ids here come from different R classes; findViewById uses only the int each one holds.
      id = com.aima.connect.ame.R.id.description_tv;
      TextView descriptionTv = rootView.findViewById(id);
      if (descriptionTv == null) {
        break missingId;
      }

      id = R.id.name_tv;
      TextView nameTv = rootView.findViewById(id);
      if (nameTv == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.person_assistant_send_msg;
      TextView personAssistantSendMsg = rootView.findViewById(id);
      if (personAssistantSendMsg == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.person_assistant_setting;
      SettingOptionTextView personAssistantSetting = rootView.findViewById(id);
      if (personAssistantSetting == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.sticky_switch;
      Switch stickySwitch = rootView.findViewById(id);
      if (stickySwitch == null) {
        break missingId;
      }

      return new PSessionActivityPersonAssistantSettingBinding((LinearLayout) rootView, arrow,
          avatar, descriptionTv, nameTv, personAssistantSendMsg, personAssistantSetting,
          stickySwitch);
    }
    // If the switch is absent, for example, id was last set to the sticky_switch id, so the
    // message names that view and not any of the six found before it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

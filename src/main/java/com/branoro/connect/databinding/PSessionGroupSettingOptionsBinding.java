/*
 * Wraps the LinearLayout root and fills sixteen fields in the constructor by looking each id up
 * under it, without null checks: an id that is absent leaves its field null, and bind never throws
 * for a missing child. bind only casts the root, so a root that is not a LinearLayout fails with
 * ClassCastException before any lookup.
 */
package com.branoro.connect.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;
import com.drarezo.widget.SettingOptionView;

/**
 * The views of p_session_group_setting_options (the rows of a group's settings page).
 */
public final class PSessionGroupSettingOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final View chatHistory;
  @NonNull
  public final View clearHistory;
  @NonNull
  public final View groupManage;
  @NonNull
  public final View groupInfo;
  @NonNull
  public final View cocoLayout;
  @NonNull
  public final View cocoEdit;
  @NonNull
  public final View cocoMemberOption;
  @NonNull
  public final SettingOptionView muteMode;
  @NonNull
  public final SettingOptionView memberOption;
  @NonNull
  public final SettingOptionView assistant;
  @NonNull
  public final SettingOptionView muteSwitch;
  @NonNull
  public final SettingOptionView starSwitch;
  @NonNull
  public final SettingOptionView stickySwitch;
  @NonNull
  public final TextView quitButton;
  @NonNull
  public final RecyclerView assistantList;
  @NonNull
  public final RecyclerView memberList;

  private PSessionGroupSettingOptionsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // The lookups do not depend on each other, so their order does not matter; the first seven
    // fields are plain View and accept any view type.
    chatHistory = rootView.findViewById(R.id.chat_history);
    clearHistory = rootView.findViewById(R.id.clear_history);
    groupManage = rootView.findViewById(R.id.group_manage);
    groupInfo = rootView.findViewById(R.id.group_info);
    cocoLayout = rootView.findViewById(R.id.coco_layout);
    cocoEdit = rootView.findViewById(R.id.coco_edit);
    cocoMemberOption = rootView.findViewById(R.id.coco_member_option);
    // findViewById is generic, so each result is cast to its field's type at the assignment: a
    // view under mute_mode that is not a SettingOptionView throws ClassCastException here, while a
    // missing one just stays null.
    muteMode = rootView.findViewById(R.id.mute_mode);
    memberOption = rootView.findViewById(R.id.member_option);
    assistant = rootView.findViewById(R.id.assistant);
    muteSwitch = rootView.findViewById(R.id.mute_switch);
    starSwitch = rootView.findViewById(R.id.star_switch);
    stickySwitch = rootView.findViewById(R.id.sticky_switch);
    quitButton = rootView.findViewById(R.id.quit_button);
    assistantList = rootView.findViewById(R.id.assistant_list);
    memberList = rootView.findViewById(R.id.member_list);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PSessionGroupSettingOptionsBinding bind(@NonNull View rootView) {
    return new PSessionGroupSettingOptionsBinding((LinearLayout) rootView);
  }
}

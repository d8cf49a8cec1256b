/*
 * Holds the views of the call screen's head: the other user's picture, name and the tip line.
 * Written by hand like the generated bindings beside it: inflate ends in bind, which looks each
 * child up by id and throws on the first one it cannot find.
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

import com.branoro.connect.R;

/**
 * Used on its own through inflate and also by MeetingWaitingChatBinding, which passes it the head
 * include's root.
 */
public final class MeetingWaitingChatHeadBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivAvUserHead;

  @NonNull
  public final TextView tvAvUserName;

  @NonNull
  public final TextView tvAvAudioChatWaitingTips;

  /**
   * Public, so a binding can be built from views already in hand; bind is the path that checks for
   * null.
   */
  public MeetingWaitingChatHeadBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAvUserHead, @NonNull TextView tvAvUserName, @NonNull TextView tvAvAudioChatWaitingTips) {
    this.rootView = rootView;
    this.ivAvUserHead = ivAvUserHead;
    this.tvAvUserName = tvAvUserName;
    this.tvAvAudioChatWaitingTips = tvAvAudioChatWaitingTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingWaitingChatHeadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated standalone and not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingWaitingChatHeadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Giving the parent while not attaching lets it supply the root's layout params.
    View root = inflater.inflate(R.layout.meeting_waiting_chat_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingWaitingChatHeadBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id set, skipping the return at its end.
    missingId: {
      // Lookup order is picture, name, tips; if name and tips are both missing, only
      // tv_av_user_name is reported.
      id = R.id.iv_av_user_head;
      ImageView ivAvUserHead = (ImageView) rootView.findViewById(id);
      if (ivAvUserHead == null) {
        break missingId;
      }

      id = R.id.tv_av_user_name;
      TextView tvAvUserName = (TextView) rootView.findViewById(id);
      if (tvAvUserName == null) {
        break missingId;
      }

      id = R.id.tv_av_audio_chat_waiting_tips;
      TextView tvAvAudioChatWaitingTips = (TextView) rootView.findViewById(id);
      if (tvAvAudioChatWaitingTips == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new MeetingWaitingChatHeadBinding((LinearLayout) rootView, ivAvUserHead, tvAvUserName, tvAvAudioChatWaitingTips);
    }
    // Converts the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

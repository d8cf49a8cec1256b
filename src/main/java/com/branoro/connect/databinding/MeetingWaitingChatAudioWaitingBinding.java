/*
 * Holds the views of the caller's waiting panel: the hang-up button.
 * Written by hand like the generated bindings beside it: inflate ends in bind, which looks each
 * child up by id and throws on the first one it cannot find.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class MeetingWaitingChatAudioWaitingBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView ivAvHangUp;

  public MeetingWaitingChatAudioWaitingBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAvHangUp) {
    this.rootView = rootView;
    this.ivAvHangUp = ivAvHangUp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingWaitingChatAudioWaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingWaitingChatAudioWaitingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.meeting_waiting_chat_audio_waiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingWaitingChatAudioWaitingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_av_hang_up;
      ImageView ivAvHangUp = (ImageView) rootView.findViewById(id);
      if (ivAvHangUp == null) {
        break missingId;
      }

      return new MeetingWaitingChatAudioWaitingBinding((FrameLayout) rootView, ivAvHangUp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

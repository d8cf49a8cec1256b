/*
 * Holds the views of the 1:1 audio/video call screen (McAudioVideoActivity): the head and the two
 * panels, each an included layout with its own binding.
 * Written by hand like the generated bindings beside it: inflate ends in bind, which looks each
 * child up by id and throws on the first one it cannot find.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * The root field and the constructor are public, so callers can read rootView directly or assemble
 * a binding from parts already bound elsewhere.
 */
public final class MeetingWaitingChatBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MeetingWaitingChatHeadBinding layAvChatHead;

  @NonNull
  public final MeetingWaitingChatAudioWaitingBinding layAvChatAudioWaiting;

  @NonNull
  public final MeetingWaitingChatReceiveCallBinding layAvChatReceiveCall;

  public MeetingWaitingChatBinding(@NonNull LinearLayout rootView, @NonNull MeetingWaitingChatHeadBinding layAvChatHead, @NonNull MeetingWaitingChatAudioWaitingBinding layAvChatAudioWaiting, @NonNull MeetingWaitingChatReceiveCallBinding layAvChatReceiveCall) {
    this.rootView = rootView;
    this.layAvChatHead = layAvChatHead;
    this.layAvChatAudioWaiting = layAvChatAudioWaiting;
    this.layAvChatReceiveCall = layAvChatReceiveCall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingWaitingChatBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root takes no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingWaitingChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params here; the root is added afterwards if
    // attachToParent is set.
    View root = inflater.inflate(R.layout.meeting_waiting_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingWaitingChatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lay_av_chat_head;
      // The view found under the include's id is the included layout's root and is handed to that
      // layout's binding.
      View layAvChatHeadView = rootView.findViewById(id);
      if (layAvChatHeadView == null) {
        break missingId;
      }
      // The nested bind checks its own children and throws by itself, so an error can name a child
      // id such as tv_av_user_name rather than lay_av_chat_head; it also casts this view to
      // LinearLayout.
      MeetingWaitingChatHeadBinding layAvChatHead = MeetingWaitingChatHeadBinding.bind(layAvChatHeadView);

      id = R.id.lay_av_chat_audio_waiting;
      View layAvChatAudioWaitingView = rootView.findViewById(id);
      if (layAvChatAudioWaitingView == null) {
        break missingId;
      }
      // This nested bind casts the view to FrameLayout and needs iv_av_hang_up inside it.
      MeetingWaitingChatAudioWaitingBinding layAvChatAudioWaiting = MeetingWaitingChatAudioWaitingBinding.bind(layAvChatAudioWaitingView);

      id = R.id.lay_av_chat_receive_call;
      View layAvChatReceiveCallView = rootView.findViewById(id);
      if (layAvChatReceiveCallView == null) {
        break missingId;
      }
      MeetingWaitingChatReceiveCallBinding layAvChatReceiveCall = MeetingWaitingChatReceiveCallBinding.bind(layAvChatReceiveCallView);

      // Reached only when all three includes were found and each nested bind returned.
      return new MeetingWaitingChatBinding((LinearLayout) rootView, layAvChatHead, layAvChatAudioWaiting, layAvChatReceiveCall);
    }
    // id still holds the include id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

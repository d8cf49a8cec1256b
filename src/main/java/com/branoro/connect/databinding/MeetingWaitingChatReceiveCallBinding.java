/*
 * Holds the views of the callee's answer panel: refuse, and answer with its icon.
 * Written by hand like the generated bindings beside it: inflate ends in bind, which looks each
 * child up by id and throws on the first one it cannot find.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

public final class MeetingWaitingChatReceiveCallBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout layAvRefuse;

  @NonNull
  public final FrameLayout layAvReceive;

  @NonNull
  public final ImageView ivAvReceive;

  /**
   * Stores the four views exactly as passed and checks none of them; bind is the path that finds
   * them under a root and refuses a missing one.
   */
  public MeetingWaitingChatReceiveCallBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout layAvRefuse, @NonNull FrameLayout layAvReceive, @NonNull ImageView ivAvReceive) {
    this.rootView = rootView;
    this.layAvRefuse = layAvRefuse;
    this.layAvReceive = layAvReceive;
    this.ivAvReceive = ivAvReceive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a parent
   * until it is added somewhere.
   */
  @NonNull
  public static MeetingWaitingChatReceiveCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeetingWaitingChatReceiveCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false makes the inflater return the layout's own root instead
    // of the parent, while a non-null parent still supplies its layout params; attaching is then
    // done by hand.
    View root = inflater.inflate(R.layout.meeting_waiting_chat_receive_call, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingWaitingChatReceiveCallBinding bind(@NonNull View rootView) {
    // Each lookup writes its id here first, so after a break id names the view that was missing:
    // if lay_av_receive is absent, the message names that id and iv_av_receive is never looked up.
    int id;
    missingId: {
      id = R.id.lay_av_refuse;
      FrameLayout layAvRefuse = (FrameLayout) rootView.findViewById(id);
      if (layAvRefuse == null) {
        break missingId;
      }

      id = R.id.lay_av_receive;
      FrameLayout layAvReceive = (FrameLayout) rootView.findViewById(id);
      if (layAvReceive == null) {
        break missingId;
      }

      id = R.id.iv_av_receive;
      ImageView ivAvReceive = (ImageView) rootView.findViewById(id);
      if (ivAvReceive == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a missing child is reported
      // before a root that is not a LinearLayout.
      return new MeetingWaitingChatReceiveCallBinding((LinearLayout) rootView, layAvRefuse, layAvReceive, ivAvReceive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

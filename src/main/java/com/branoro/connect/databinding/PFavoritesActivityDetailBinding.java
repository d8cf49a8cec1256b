/*
 * Binds a detail layout whose ConstraintLayout root holds an avatar, name and date text views, a
 * NestedScrollView and two FrameLayouts. inflate creates the tree and hands the root to bind. bind
 * looks up the six children in order and returns them as final fields, or throws on the first
 * absent one, so no field is ever null.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.branoro.wrap.R;

public final class PFavoritesActivityDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView avatar;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final FrameLayout noScrollContainer;

  @NonNull
  public final NestedScrollView scrollView;

  public PFavoritesActivityDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView avatar, @NonNull FrameLayout contentContainer,
      @NonNull AppCompatTextView dateText, @NonNull AppCompatTextView nameText,
      @NonNull FrameLayout noScrollContainer, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.contentContainer = contentContainer;
    this.dateText = dateText;
    this.nameText = nameText;
    this.noScrollContainer = noScrollContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PFavoritesActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PFavoritesActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the new root rather than the parent, which only
    // lends layout params. The root is attached afterwards only when asked.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_favorites_activity_detail, parent, false);
    // Passing true with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PFavoritesActivityDetailBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block past the return, leaving id on the view just
    // searched. For example, if avatar, content container and date text are found but the name
    // text is not, the exception names the name text's resource.
    missingId: {
      id = R.id.avatar;
      AppCompatImageView avatar = (AppCompatImageView) rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = (FrameLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.date_tv;
      AppCompatTextView dateText = (AppCompatTextView) rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.name_tv;
      AppCompatTextView nameText = (AppCompatTextView) rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.no_scroll_container;
      FrameLayout noScrollContainer = (FrameLayout) rootView.findViewById(id);
      if (noScrollContainer == null) {
        break missingId;
      }

      id = com.aima.connect.ame.R.id.scroll_view;
      // Every lookup searches the whole tree under the root. contentContainer and
      // noScrollContainer therefore only need to sit somewhere beneath it, whether inside
      // scrollView or not.
      NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new PFavoritesActivityDetailBinding((ConstraintLayout) rootView, avatar,
          contentContainer, dateText, nameText, noScrollContainer, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a title bar layout whose RelativeLayout root holds more and search image buttons and a
 * title TextView. Both inflate overloads inflate without attaching, optionally add the root to the
 * parent, then call bind. bind resolves the children and either returns an object with all four
 * views set or throws.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.aima.connect.ame.R;

public final class PContactsTitleBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton moreButton;

  @NonNull
  public final AppCompatImageButton searchButton;

  @NonNull
  public final TextView title;

  public PContactsTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton moreButton, @NonNull AppCompatImageButton searchButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.moreButton = moreButton;
    this.searchButton = searchButton;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PContactsTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PContactsTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.branoro.connect.R.layout.p_contacts_title, parent, false);
    // attachToParent true requires a non-null parent; with null, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PContactsTitleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order more, search, title. The first null breaks to the error path with
    // id still set to that view's id, so a layout lacking both buttons reports only the more
    // button.
    missingId: {
      id = R.id.btn_more;
      AppCompatImageButton moreButton = (AppCompatImageButton) rootView.findViewById(id);
      if (moreButton == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.btn_search;
      AppCompatImageButton searchButton = (AppCompatImageButton) rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = butterknife.R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new PContactsTitleBinding((RelativeLayout) rootView, moreButton, searchButton, title);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

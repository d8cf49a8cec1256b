/*
 * Binds the LinearLayout root of p_start_login_bottom to four children through bind, the only way
 * to build an instance since the constructor is private. bind looks up language_layout,
 * language_text, poc_text and version_text in that order and throws a NullPointerException naming
 * the first id it cannot find.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * Binds p_start_login_bottom: the language switch, the POC line and the version.
 */
public final class PStartLoginBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout languageLayout;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final TextView pocText;

  @NonNull
  public final TextView versionText;

  private PStartLoginBottomBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout languageLayout, @NonNull TextView languageText, @NonNull TextView pocText, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.languageLayout = languageLayout;
    this.languageText = languageText;
    this.pocText = pocText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PStartLoginBottomBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it holds the missing id: with poc_text
    // absent, the message names poc_text and version_text is never looked up.
    int id;
    missingId: {
      id = R.id.language_layout;
      // The explicit cast runs before the null check, so a view of another type under
      // language_layout throws ClassCastException, while a missing one reaches the break.
      LinearLayout languageLayout = (LinearLayout) rootView.findViewById(id);
      if (languageLayout == null) {
        break missingId;
      }

      id = R.id.language_text;
      TextView languageText = (TextView) rootView.findViewById(id);
      if (languageText == null) {
        break missingId;
      }

      id = R.id.poc_text;
      TextView pocText = (TextView) rootView.findViewById(id);
      if (pocText == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = (TextView) rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      return new PStartLoginBottomBinding((LinearLayout) rootView, languageLayout, languageText, pocText, versionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the LinearLayout root of p_start_login_input to six children through bind, since the
 * constructor is private. bind looks them up in a fixed order, login_username, username_clear,
 * login_password, password_clear, password_toggle, login_button, and throws a NullPointerException
 * naming the first id not found; the root is cast only after all six are present.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.connect.R;

/**
 * Binds p_start_login_input: the user name and password fields with their clear and show/hide buttons, and the login button.
 */
public final class PStartLoginInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText loginUsername;

  @NonNull
  public final ImageView usernameClear;

  @NonNull
  public final EditText loginPassword;

  @NonNull
  public final ImageView passwordClear;

  @NonNull
  public final ImageView passwordToggle;

  @NonNull
  public final Button loginButton;

  private PStartLoginInputBinding(@NonNull LinearLayout rootView, @NonNull EditText loginUsername, @NonNull ImageView usernameClear, @NonNull EditText loginPassword, @NonNull ImageView passwordClear, @NonNull ImageView passwordToggle, @NonNull Button loginButton) {
    this.rootView = rootView;
    this.loginUsername = loginUsername;
    this.usernameClear = usernameClear;
    this.loginPassword = loginPassword;
    this.passwordClear = passwordClear;
    this.passwordToggle = passwordToggle;
    this.loginButton = loginButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PStartLoginInputBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it holds the missing id: if password_clear is
    // absent, the three earlier lookups have succeeded, password_toggle and login_button are never
    // searched, and the message names password_clear.
    int id;
    missingId: {
      id = R.id.login_username;
      EditText loginUsername = (EditText) rootView.findViewById(id);
      if (loginUsername == null) {
        break missingId;
      }

      id = R.id.username_clear;
      ImageView usernameClear = (ImageView) rootView.findViewById(id);
      if (usernameClear == null) {
        break missingId;
      }

      id = R.id.login_password;
      EditText loginPassword = (EditText) rootView.findViewById(id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.password_clear;
      ImageView passwordClear = (ImageView) rootView.findViewById(id);
      if (passwordClear == null) {
        break missingId;
      }

      id = R.id.password_toggle;
      ImageView passwordToggle = (ImageView) rootView.findViewById(id);
      if (passwordToggle == null) {
        break missingId;
      }

      id = R.id.login_button;
      // Each explicit cast runs before its null check, so a view of another type under
      // login_button throws ClassCastException rather than the missing-view exception.
      Button loginButton = (Button) rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      return new PStartLoginInputBinding((LinearLayout) rootView, loginUsername, usernameClear, loginPassword, passwordClear, passwordToggle, loginButton);
    }
    // getResourceName gives the id's package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

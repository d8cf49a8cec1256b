/*
 * Connects an AddMailActivity to the views in its layout, then disconnects it. The constructor
 * fills eleven public fields of the activity, each from a call given the source view, a layout id
 * and a field description, plus the expected view class for all fields but one. unbind clears
 * those fields and drops the stored activity. It can succeed only once per binding.
 */
package com.drarezo.mail.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.drarezo.mail.R;

public class AddMailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind treats null here as the sign that the bindings
   * were already cleared.
   */
  public AddMailActivity target;

  @UiThread
  public AddMailActivity_ViewBinding(AddMailActivity target) {
    // Passes the activity window's decor view as the source root, so the activity's content should
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddMailActivity_ViewBinding(AddMailActivity target, View source) {
    this.target = target;

    target.usernameET = Utils.findRequiredViewAsType(source, R.id.login_username_et, "field 'usernameET'", TextInputEditText.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.login_password_et, "field 'passwordET'", TextInputEditText.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.login, "field 'loginBtn'", Button.class);
    target.userClearBtn = Utils.findRequiredViewAsType(source, R.id.login_user_clear, "field 'userClearBtn'", ImageButton.class);
    target.pwdClearBtn = Utils.findRequiredViewAsType(source, R.id.login_pwd_clear, "field 'pwdClearBtn'", ImageButton.class);
    target.pwdShowBtn = Utils.findRequiredViewAsType(source, R.id.login_pwd_show, "field 'pwdShowBtn'", ImageButton.class);
    target.configDropDown = Utils.findRequiredViewAsType(source, R.id.config_drop_down, "field 'configDropDown'", ImageView.class);
    target.curConfigName = Utils.findRequiredViewAsType(source, R.id.cur_config_name, "field 'curConfigName'", TextView.class);
    // Unlike the other fields, config_selector is assigned through a call that takes no view
    // class.
    target.config_selector = Utils.findRequiredView(source, R.id.config_selector, "field 'config_selector'");
    target.mLlOtherMailLay = Utils.findRequiredViewAsType(source, R.id.ll_other_mail_lay, "field 'mLlOtherMailLay'", LinearLayout.class);
    target.mAccountRecyclerView = Utils.findRequiredViewAsType(source, R.id.account_list, "field 'mAccountRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddMailActivity target = this.target;
    // A second unbind reaches this line with target already null, so it throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the activity reachable for the field clearing below, even though the
    // binding itself no longer refers to it.
    this.target = null;

    // Nulling every bound field leaves the activity holding no views after unbind.
    target.usernameET = null;
    target.passwordET = null;
    target.loginBtn = null;
    target.userClearBtn = null;
    target.pwdClearBtn = null;
    target.pwdShowBtn = null;
    target.configDropDown = null;
    target.curConfigName = null;
    target.config_selector = null;
    target.mLlOtherMailLay = null;
    target.mAccountRecyclerView = null;
  }
}

/*
 * Fills and clears the view fields of one SessionSearchAdapter.ItemHolder. The constructor looks
 * up each view by the same ids the holder's @BindView annotations name. unbind hands the
 * references back and can succeed only once.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public class SessionSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
  public SessionSearchAdapter.ItemHolder target;

  @UiThread
  public SessionSearchAdapter$ItemHolder_ViewBinding(SessionSearchAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // avatar, name and description use the imported wrap R class. The other ids are fully
    // qualified to the connect and oss R classes.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.callBtn = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.call_btn, "field 'callBtn'", AppCompatImageView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, com.branoro.oss.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    // star is declared as a plain View, so it is found without a type check, unlike the typed
    // lookups above.
    target.star = Utils.findRequiredView(source, com.branoro.connect.R.id.img_star, "field 'star'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionSearchAdapter.ItemHolder target = this.target;
    // Calling unbind twice throws IllegalStateException, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the holder no longer references the row's views.
    target.avatar = null;
    target.name = null;
    target.description = null;
    target.callBtn = null;
    target.checkbox = null;
    target.star = null;
  }
}

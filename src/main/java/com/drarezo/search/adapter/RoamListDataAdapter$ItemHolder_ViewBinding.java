/*
 * Fills and clears the view fields of one RoamListDataAdapter.ItemHolder. The constructor looks up
 * each @BindView id in the row view. unbind hands the references back once and throws if it is
 * called again.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.branoro.wrap.R;

public class RoamListDataAdapter$ItemHolder_ViewBinding implements Unbinder {
  public RoamListDataAdapter.ItemHolder target;

  @UiThread
  public RoamListDataAdapter$ItemHolder_ViewBinding(RoamListDataAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Ids come from three R classes (wrap, aima, connect), matching the @BindView annotations on
    // each field. The quoted field name is passed along with each lookup.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, com.aima.connect.ame.R.id.date, "field 'date'", TextView.class);
    target.tv_session = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_session, "field 'tv_session'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoamListDataAdapter.ItemHolder target = this.target;
    // A second unbind fails fast with IllegalStateException instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later unbind call takes the exception
    // path.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.description = null;
    target.date = null;
    target.tv_session = null;
  }
}

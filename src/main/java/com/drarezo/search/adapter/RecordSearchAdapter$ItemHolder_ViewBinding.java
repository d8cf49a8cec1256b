/*
 * Binds the five views of RecordSearchAdapter.ItemHolder for ButterKnife, which runs this
 * constructor from the holder's ButterKnife.bind call; unbind nulls the same fields again.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class RecordSearchAdapter$ItemHolder_ViewBinding implements Unbinder {
  public RecordSearchAdapter.ItemHolder target;

  @UiThread
  public RecordSearchAdapter$ItemHolder_ViewBinding(RecordSearchAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing or holds another view type, and names the quoted
    // field in the message. Because these lookups run before the holder's constructor hides the
    // date view, date is never null there.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, com.aima.connect.ame.R.id.date, "field 'date'", TextView.class);
    target.layout_item_record = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.layout_item_record, "field 'layout_item_record'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordSearchAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind fails at the check above instead of clearing the fields
    // twice.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.description = null;
    target.date = null;
    target.layout_item_record = null;
  }
}

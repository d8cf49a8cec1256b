/*
 * Binds and releases the four views of RecordLoaderAdapter.ItemHolder. ButterKnife.bind in the
 * holder's constructor finds this class by its name and runs this constructor, and unbind clears
 * the same fields.
 */
package com.drarezo.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class RecordLoaderAdapter$ItemHolder_ViewBinding implements Unbinder {
  public RecordLoaderAdapter.ItemHolder target;

  @UiThread
  public RecordLoaderAdapter$ItemHolder_ViewBinding(RecordLoaderAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or holds another view type, and
    // names the quoted field in the message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, com.aima.connect.ame.R.id.date, "field 'date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordLoaderAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind call fails at the check above.
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.description = null;
    target.date = null;
  }
}

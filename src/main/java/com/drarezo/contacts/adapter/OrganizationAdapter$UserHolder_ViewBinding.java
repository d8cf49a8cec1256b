/*
 * Finds each UserHolder view by id in the row view and assigns it to the holder's field;
 * Utils.findRequiredViewAsType throws if a view is missing or has the wrong type. unbind clears
 * the fields and throws if called twice.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McCheckBox;
import com.branoro.wrap.R;

public class OrganizationAdapter$UserHolder_ViewBinding implements Unbinder {
	public OrganizationAdapter.UserHolder target;

	@UiThread
	public OrganizationAdapter$UserHolder_ViewBinding(OrganizationAdapter.UserHolder target,
			View source) {
		this.target = target;

		target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
		target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
		target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
		target.checkbox = Utils.findRequiredViewAsType(source, com.drarezo.contacts.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
		// The star id comes from another R class than the other views, yet it must be in the same
		// contact layout.
		target.starIv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.img_star, "field 'starIv'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		OrganizationAdapter.UserHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.avatar = null;
		target.name = null;
		target.description = null;
		target.checkbox = null;
		target.starIv = null;
	}
}

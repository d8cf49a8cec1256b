/*
 * Finds each DeptHolder view by id in the row view and assigns it to the holder's field;
 * Utils.findRequiredViewAsType throws when a view is missing or has another type. unbind nulls
 * those fields and may run only once.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.contacts.R;
import com.drarezo.widget.McCheckBox;

public class OrganizationAdapter$DeptHolder_ViewBinding implements Unbinder {
	public OrganizationAdapter.DeptHolder target;

	@UiThread
	public OrganizationAdapter$DeptHolder_ViewBinding(OrganizationAdapter.DeptHolder target,
			View source) {
		this.target = target;

		// The ids come from several R classes, and all of them must exist in the inflated
		// department layout.
		target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", AppCompatImageView.class);
		target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", McCheckBox.class);
		target.name = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
		target.userCount = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.user_count, "field 'userCount'", TextView.class);
		target.arrow = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.arrow, "field 'arrow'", AppCompatImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		OrganizationAdapter.DeptHolder target = this.target;
		// target is nulled on the first call, so a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.icon = null;
		target.checkbox = null;
		target.name = null;
		target.userCount = null;
		target.arrow = null;
	}
}

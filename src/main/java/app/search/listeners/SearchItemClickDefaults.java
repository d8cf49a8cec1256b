/*
 * Holds static no-op fallbacks for the BaseSearchAdapter.OnItemClickListener footer, footer-tips
 * and check-change callbacks; each takes the listener as its first argument and ignores everything
 * it receives.
 */
package app.search.listeners;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.search.adapter.BaseSearchAdapter;

public final class SearchItemClickDefaults {
	
	public static void $default$onFooterClick(BaseSearchAdapter.OnItemClickListener adapter) {
	}
	
	public static void $default$onCheckChange(BaseSearchAdapter.OnItemClickListener adapter,
	                                          BaseSearchAdapter.ItemHolder itemHolder,
	                                          SelectedItem selectedItem, boolean z) {
	}
	
	public static void $default$onFooterTipsClick(BaseSearchAdapter.OnItemClickListener adapter) {
	}
	
}

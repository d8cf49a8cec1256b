/*
 * Static no-op fallbacks for RoamFilterAdapter.OnFilterItemClick: selection and clear clicks both
 * ignore the RoamFilterBean and its position.
 */
package app.search.listeners;

import com.drarezo.search.adapter.RoamFilterAdapter;
import com.drarezo.search.bean.RoamFilterBean;

public final class FilterItemClickDefaults {
	
	public static void $default$onItemClick(RoamFilterAdapter.OnFilterItemClick filterItemClick, RoamFilterBean roamFilterBean, int i) {
	}
	
	public static void $default$onItemClearClick(RoamFilterAdapter.OnFilterItemClick filterItemClick, RoamFilterBean roamFilterBean, int i) {
	}
	
}

/*
 * Static no-op fallbacks for ChooseRoamPop item and cancel clicks; the chosen position is ignored.
 */
package app.search.popups;

import com.drarezo.search.popupwindows.ChooseRoamPop;

public final class RoamPopItemClickDefaults {
	
	public static void $default$onItemClick(ChooseRoamPop.OnPopItemClick roamPop, int itemPos) {
	}
	
	public static void $default$onCancelClick(ChooseRoamPop.OnPopItemClick roamPop) {
	}
	
}

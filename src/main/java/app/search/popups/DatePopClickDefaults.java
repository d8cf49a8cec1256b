/*
 * Static no-op fallback for ChooseDatePop confirm clicks; both time bounds are ignored.
 */
package app.search.popups;

import com.drarezo.search.popupwindows.ChooseDatePop;

public final class DatePopClickDefaults {
	
	public static void $default$clickConfirm(ChooseDatePop.OnPopClickListener pop, long stime, long eTime) {
	}
	
}

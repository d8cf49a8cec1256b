/*
 * Static no-op fallback for RoamListDataAdapter.OnItemClickListener item clicks; the message,
 * keyword and position are ignored.
 */
package app.search.listeners;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.search.adapter.RoamListDataAdapter;

public final class RoamListItemClickDefaults {
	
	public static void $default$onItemClick(RoamListDataAdapter.OnItemClickListener listener, IMMessage msg, String keyWord, int pos) {
	
	}
	
}

/*
 * Supplies a static no-op for LocalListDataAdapter.OnItemClickListener item clicks; the message,
 * string and position are ignored.
 */
package app.search.listeners;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.search.adapter.LocalListDataAdapter;

public final class ListItemClickDefaults {
	
	public static void $default$onItemClick(LocalListDataAdapter.OnItemClickListener listener, IMMessage iMMessage, String str, int i) {
	}
	
}

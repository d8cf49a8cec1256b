/*
 * Forwards a click on a chat action button in the roaming detail list back to its
 * RoamDetailChatAdapter, together with the button's JSON data, text and cell holder captured when
 * the listener was built.
 */
package app.search.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.JsonElement;
import com.drarezo.search.adapter.RoamDetailChatAdapter;
import com.drarezo.session.chat.V5ChatCellHolder;

public final class RoamDetailClickListener implements View.OnClickListener {
	
	public final RoamDetailChatAdapter adapter;
	
	public final JSONArray jsonArray;
	
	public final JsonElement jsonElement;
	
	public final String text;
	
	public final V5ChatCellHolder holder;
	
	/**
	 * All five references are fixed here, so a later click hands the adapter these exact objects
	 * plus the clicked view.
	 */
	public RoamDetailClickListener(RoamDetailChatAdapter adapter, JSONArray jsonArray,
	                               JsonElement jsonElement, String text, V5ChatCellHolder holder) {
		this.adapter = adapter;
		this.jsonArray = jsonArray;
		this.jsonElement = jsonElement;
		this.text = text;
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
		adapter.onActionButtonClick(jsonArray, jsonElement, text, holder, v);
	}
}

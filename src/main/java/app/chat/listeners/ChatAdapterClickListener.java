/*
 * Forwards a click on a chat action button back to its V5ChatAdapter, together with the button's
 * JSON data, text and cell holder captured when the listener was built.
 */
package app.chat.listeners;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.JsonElement;
import com.drarezo.session.chat.V5ChatAdapter;
import com.drarezo.session.chat.V5ChatCellHolder;

public final class ChatAdapterClickListener implements View.OnClickListener {
	
	public final V5ChatAdapter adapter;
	
	public final JSONArray jsonArray;
	
	public final JsonElement jsonElement;
	
	public final String text;
	
	public final V5ChatCellHolder holder;
	
	/**
	 * The references are fixed at construction; the adapter later receives these same objects plus
	 * the clicked view.
	 */
	public ChatAdapterClickListener(V5ChatAdapter adapter, JSONArray jsonArray,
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

/*
 * An RxJava Consumer that hands each emitted value, untyped, to V5ChatFragment.onAudioResult,
 * together with an AudioManager, two TextViews and four strings fixed at construction.
 */
package app.chat.listeners;

import android.widget.TextView;

import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.session.chat.V5ChatFragment;

import io.reactivex.functions.Consumer;

public final class VoiceMessageConsumer implements Consumer {
	
	public final AudioManager audioManager;
	
	public final TextView timeView;
	
	public final String firstText;
	
	public final String middleText;
	
	public final String lastText;
	
	public final TextView durationView;
	
	public final String extraText;
	
	/**
	 * The seven values are passed on in this same order, so swapping two of the strings goes
	 * unnoticed by the compiler.
	 */
	public VoiceMessageConsumer(AudioManager audioManager, TextView timeView,
	                     String firstText, String middleText, String lastText,
	                     TextView durationView, String extraText) {
		this.audioManager = audioManager;
		this.timeView = timeView;
		this.firstText = firstText;
		this.middleText = middleText;
		this.lastText = lastText;
		this.durationView = durationView;
		this.extraText = extraText;
	}
	
	/**
	 * Being raw-typed, the consumer receives obj as Object. Any exception from onAudioResult
	 * propagates out of accept into the Rx pipeline.
	 */
	@Override
	public final void accept(Object obj) throws Exception {
		V5ChatFragment.onAudioResult(this.audioManager, this.timeView, this.firstText,
				this.middleText, this.lastText, this.durationView, this.extraText, obj);
	}
}

/*
 * Bundles a message's text with a sound name and numeric sound id; the no-argument form starts
 * with empty strings and id zero.
 */
package com.zaldevik.pocbhf;

import android.content.Context;

public class CPRMessage {
	String text;
	String soundName;
	int soundId;
	
	public CPRMessage() {
		text = new String();
		soundName = new String();
		soundId = 0;
	}
	
	public CPRMessage(String text, String soundName, Context context,int id) {
		
		this.text = text;
		this.soundName = soundName;
		this.soundId = id;
	}
	
}

/*
 * Shows an instruction screen that plays its own audio clip on every resume and frees it on pause.
 * It moves on to instr1 by the forward button, a left swipe, or, when the "Auto Screen Advance"
 * preference is on, 3000 ms after the clip finishes. A call-for-help button sends a message to
 * PocCPRActivity's shared handler and stays on this screen. The menu key goes back to
 * PocCPRActivity. The player, handler and pending Runnable are fields shared between the lifecycle
 * methods and the listeners.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;

public class instr3c extends Activity {
	
	/**
	 * Set only when auto-advance is posted; onPause checks it to know whether a callback needs
	 * cancelling.
	 */
	private Handler handler;
	private MediaPlayer mPlayer;		
	private GestureLibrary gLib;
	/**
	 * Defaults to false when the Intent has no "hands" extra; forwarded to instr1.
	 */
	private boolean hands = false;
	/**
	 * Stored so removeCallbacks in onPause can match the exact Runnable that was posted.
	 */
	private Runnable autoAdvance;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instr3c);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			hands = extras.getBoolean("hands", false);
		}
		ImageButton foreward = (ImageButton) findViewById(R.id.foreward);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		foreward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPlayer.stop();
				Intent intent = new Intent(instr3c.this, instr1.class);
				intent.putExtra("hands", hands);
				// The current screen is kept on the back stack, so finishing instr1 comes back
				// here.
				startActivityForResult(intent, 0);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instr3c.this.finish();
			}
		});
		Button cfh = (Button) findViewById(R.id.cfhbutton);
		cfh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The message carries only the MESSAGE_CALL_FOR_HELP code; PocCPRActivity's
				// handler decides what happens, and this screen stays where it is.
				Message msg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_CALL_FOR_HELP);
				PocCPRActivity.mainHandler.sendMessage(msg);
			}
		});
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		gLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// A false result means the gesture library in raw resources could not be loaded; the
		// screen is then finished.
		if (!gLib.load()) {
			finish();
		}
		gestures.addOnGesturePerformedListener(handleGestureListener);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Re-created on each resume because onPause releases the old instance, so the clip replays
		// from the start.
		mPlayer = MediaPlayer.create(this, R.raw.instr3c);
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				// The preference is read when playback ends, not when the player is built.
				SharedPreferences settings = getSharedPreferences("prefrences", MODE_PRIVATE);
				boolean autoAd = settings.getBoolean("Auto Screen Advance", false);
				if(autoAd)
				{
					autoAdvance = new Runnable() {
						public void run() {
							mPlayer.stop();
							Intent intent = new Intent(instr3c.this, instr1.class);
							intent.putExtra("hands", hands);
							startActivityForResult(intent, 0);
						}	
					};
					handler = new Handler();
					// Example: a clip ending at 30 s opens instr1 at 33 s unless onPause removes
					// the callback.
					handler.postDelayed(autoAdvance, 3000);
				}
			}
		});
		mPlayer.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// handler is non-null only if an advance is pending; removing it keeps instr1 from opening
		// after this screen has been paused.
		if(handler != null)
		{
			handler.removeCallbacks(autoAdvance);
			autoAdvance = null;
			handler = null;
		}
		// Stop and release pair with the create in onResume, so the player is held only while the
		// screen is in the foreground.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}

	private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			ArrayList<Prediction> predictions = gLib.recognize(gesture);
			if (predictions.size() > 0) {
				// The list is ordered by score, so the first entry is the best match.
				Prediction prediction = predictions.get(0);
				// Scores of 1.0 or below are treated as unrecognised and ignored.
				if (prediction.score > 1.0) {
					if (prediction.name.matches("swipeleft")) {
						// Swipes while the screen is not resumed, with the player null, do
						// nothing.
						if (mPlayer != null) {
							Intent intent = new Intent(instr3c.this, instr1.class);
							intent.putExtra("hands", hands);
							startActivityForResult(intent, 0);
						}
					}
					if (prediction.name.matches("swiperight")) {
						instr3c.this.finish();
						instr3c.this.finish();
					}
				}
			}
		}
	};
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    boolean wasUsed = false;
	    // FLAG_ACTIVITY_CLEAR_TOP closes whatever sits above an existing PocCPRActivity in the
	    // task instead of stacking a new instance.
	    if(keyCode == KeyEvent.KEYCODE_MENU)
	    {
	    	mPlayer.stop();
	    	Intent intent = new Intent(getApplicationContext(), PocCPRActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      startActivity(intent);
	      wasUsed = true;
	    }
	    else
	    	super.onKeyUp(keyCode, event);
	    // Returns true only for the menu key so the framework treats it as consumed.
	    return wasUsed;
	}
}

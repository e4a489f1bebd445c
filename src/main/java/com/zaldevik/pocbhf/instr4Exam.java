/*
 * Shows an exam instruction screen with a frame animation and an audio clip that plays on each
 * resume and is released on pause. The forward button, the next button and a left swipe all call
 * nextPage, which opens instr5Exam and passes on the "practice" flag received in the launching
 * Intent. Nothing here advances by itself when the clip ends. The menu key returns to
 * TrainingMenu.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

public class instr4Exam extends Activity {
	
	private MediaPlayer mPlayer;		
	private GestureLibrary gLib;
	/**
	 * Defaults to false when the Intent has no "practice" extra; nextPage forwards it unchanged.
	 */
	private boolean practice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instr4exam);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			practice = extras.getBoolean("practice", false);
		}
		ImageButton foreward = (ImageButton) findViewById(R.id.foreward);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		foreward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextPage();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instr4Exam.this.finish();
			}
		});
		// The animation is started from a posted Runnable so it runs after the view is attached;
		// the background must be an AnimationDrawable for the cast.
		final ImageView anim = (ImageView) findViewById(R.id.placeanim);
		anim.post(new Runnable() {
			public void run() {
				AnimationDrawable background = (AnimationDrawable) anim.getBackground();
				background.start();
			}
		});
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		gLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// A false result means the raw gesture library could not be read, and the screen is then
		// finished.
		if (!gLib.load()) {
			finish();
		}
		gestures.addOnGesturePerformedListener(handleGestureListener);
		Button nextButton = (Button) findViewById(R.id.nextbutton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextPage();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Created anew on each resume because onPause releases it, so the clip restarts each time.
		mPlayer = MediaPlayer.create(this, R.raw.instr4exam);
		mPlayer.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stop and release pair with the create in onResume, so the player is held only while in
		// the foreground.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}

	private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			ArrayList<Prediction> predictions = gLib.recognize(gesture);
			if (predictions.size() > 0) {
				// recognize sorts by score, so index 0 is the best match.
				Prediction prediction = predictions.get(0);
				// Predictions scoring 1.0 or below are ignored.
				if (prediction.score > 1.0) {
					if (prediction.name.matches("swipeleft")) {
						// The player is null outside the resumed state, so a swipe then does not
						// advance.
						if (mPlayer != null) 
							nextPage();
					}
					if (prediction.name.matches("swiperight")) {
						instr4Exam.this.finish();
						instr4Exam.this.finish();
					}
				}
			}
		}
	};

	/**
	 * The single path to instr5Exam; this screen is not finished, so it stays on the back stack
	 * below.
	 */
	private void nextPage() {
		Intent intent = new Intent(instr4Exam.this, instr5Exam.class);
		intent.putExtra("practice", practice);
		startActivityForResult(intent, 0);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean wasUsed = false;
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			mPlayer.stop();
			Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing TrainingMenu instead of
			// stacking a new copy; true marks the menu key as consumed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			wasUsed = true;
		}
		else
			super.onKeyUp(keyCode, event);
		return wasUsed;
	}
}

/*
 * Shows an instruction screen with an animated compression image and narration, and moves the user
 * on to CPRView by button, by left swipe, or automatically after the narration ends when the saved
 * preference allows it. The hands flag from the launching intent is passed to CPRView unchanged.
 * Playback is tied to the foreground: onResume creates and starts a player, and onPause cancels
 * any pending advance and releases that player, so a null player marks the paused state. The menu
 * key returns to PocCPRActivity.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class instr5 extends Activity{
	
	private GestureLibrary gLib;
	
	private MediaPlayer mPlayer;
	
	private Handler handler;
	
	private Runnable autoAdvance;
	
	/**
	 * Defaults to false when the launching intent has no extras.
	 */
	private boolean hands=false;

	
	// Swipe left opens the CPR screen, swipe right goes back.
	private OnGesturePerformedListener handleGestureListener = new OnGesturePerformedListener() {
		@Override
		public void onGesturePerformed( GestureOverlayView gestureView, Gesture gesture) {
			// Only the best-ranked prediction is used, and it must score above 1.0 to count; a
			// weaker or empty result does nothing.
			ArrayList<Prediction> preds = gLib.recognize( gesture);
			if (preds.size()>0){
			Prediction p = preds.get( 0);
			if (p.score > 1.0){
				if (p.name.matches( "swipeleft")){
					// The player is non-null only between onResume and onPause, so a swipe while
					// paused is ignored.
					if (mPlayer != null)
					{
					Intent intent = new Intent(getApplicationContext(), CPRView.class);
					intent.putExtra("hands", hands);
					startActivityForResult(intent, 0);
					}
				}
				
				if (p.name.matches("swiperight")){
					finish();
					finish();
				}
				
			}}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instr5);
		
		Bundle extras = getIntent().getExtras();
		if (extras!=null){
			hands=extras.getBoolean("hands");
		}
		
		
		
		TextView title =(TextView)findViewById(R.id.textView1);
		Typeface font =Typeface.createFromAsset(getAssets(), "thand.ttf");
		title.setTypeface(font);
		
		ImageButton foreward = (ImageButton)findViewById(R.id.foreward);
		ImageButton back = (ImageButton)findViewById(R.id.back);
		foreward.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				if (mPlayer != null)
					mPlayer.stop();
				Intent intent = new Intent(getApplicationContext(), CPRView.class);
				intent.putExtra("hands", hands);
				startActivityForResult(intent, 0);
			}});
		
		back.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				finish();
				}});
		
		
		final ImageView anim = (ImageView) findViewById(R.id.compressions);
		// Starting the animation is posted so it runs once the view is attached, not during
		// onCreate.
		anim.post(new Runnable(){

			public void run() {
				AnimationDrawable background = (AnimationDrawable) anim.getBackground();
				background.start();
			}});
		
		
		
		final GestureOverlayView gestures = (GestureOverlayView)findViewById(R.id.gestures);
		gLib = GestureLibraries.fromRawResource( this, R.raw.gestures);
		// If the gesture library cannot be loaded the screen closes.
		if (!gLib.load())
			finish();
		gestures.addOnGesturePerformedListener( handleGestureListener);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// A fresh player is needed on each resume because onPause releases and clears the previous
		// one.
		mPlayer=MediaPlayer.create(this, R.raw.instr5);
		
		// When auto advance is enabled, move on two seconds after the audio ends.
		mPlayer.setOnCompletionListener(new OnCompletionListener(){
			public void onCompletion(MediaPlayer arg0) {
				// The preference is read when the audio finishes, so a change made elsewhere
				// applies on the next completion.
				SharedPreferences prefs = getSharedPreferences("prefrences", Context.MODE_PRIVATE);
				Boolean autoAdvanceBool=prefs.getBoolean("Auto Screen Advance", false);
				if (autoAdvanceBool){
					autoAdvance = new Runnable(){
					public void run(){
					if (mPlayer != null)
						mPlayer.stop();
					Intent intent = new Intent(instr5.this, CPRView.class);
					intent.putExtra("hands", hands);
					startActivityForResult(intent, 0);
					}
				};
				handler=new Handler();
				handler.postDelayed(autoAdvance, 2000);
				}
			}});
		mPlayer.start();
	}
		
	@Override
	protected void onPause(){
		super.onPause();
		// Cancelling here keeps a pending auto advance from launching CPRView after the screen has
		// left the foreground.
		if (handler!=null){
			handler.removeCallbacks(autoAdvance);
			autoAdvance=null;
			handler=null;}
		if (mPlayer!=null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer=null;}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (keyCode==KeyEvent.KEYCODE_MENU){
			if(mPlayer != null)
				mPlayer.stop();
			Intent intent = new Intent(getApplicationContext(), PocCPRActivity.class);
			// CLEAR_TOP brings back an existing PocCPRActivity and closes the screens stacked
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;}
		else{
			super.onKeyUp(keyCode, event);
			return false;}
	}
}

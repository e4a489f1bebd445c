/*
 * Exam variant of the compression instruction screen: it plays the same narration as instr5 and
 * animates the compression image. Its forward button, next button and left swipe all lead to
 * nextPage, which opens CPRView in exam mode. The practice flag from the launching intent is
 * passed through, and the menu key returns to TrainingMenu. The player exists only between
 * onResume and onPause.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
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

public class instr5Exam extends Activity{
		
	private GestureLibrary gLib;
	
	private MediaPlayer mPlayer;
	
	/**
	 * Defaults to false when the launching intent has no extras.
	 */
	private boolean practice=false;
	
	// Swipe left opens the next page, swipe right goes back.
	private OnGesturePerformedListener handleGestureListener = new OnGesturePerformedListener() {
		@Override
		public void onGesturePerformed( GestureOverlayView gestureView, Gesture gesture) {
			// Only the top prediction counts, and only if it scores above 1.0.
			ArrayList<Prediction> preds = gLib.recognize( gesture);
			if (preds.size()>0){
			Prediction p = preds.get( 0);
			if (p.score > 1.0){
				if (p.name.matches( "swipeleft")){
					if (mPlayer != null)
						{nextPage();}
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
		setContentView(R.layout.instr5exam);
		
		Bundle extras = getIntent().getExtras();
		if (extras!=null){
			practice=extras.getBoolean("practice");
		}
		
		ImageButton foreward = (ImageButton)findViewById(R.id.foreward);
		ImageButton back = (ImageButton)findViewById(R.id.back);
		foreward.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				nextPage();
			}});
		
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
				}});
		
		
		final ImageView anim = (ImageView) findViewById(R.id.compressions);
		// Posted so the animation starts after the view is attached rather than during onCreate.
		anim.post(new Runnable(){

			public void run() {
				AnimationDrawable background = (AnimationDrawable) anim.getBackground();
				background.start();
			}});
		
		
		
		final GestureOverlayView gestures = (GestureOverlayView)findViewById(R.id.gestures);
		gLib = GestureLibraries.fromRawResource( this, R.raw.gestures);
		// A gesture library that fails to load closes the screen.
		if (!gLib.load())
			finish();
		gestures.addOnGesturePerformedListener( handleGestureListener);
		
		Button nextButton =(Button)findViewById(R.id.nextbutton);
		nextButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {nextPage();}});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Created on every resume because onPause releases and clears the previous player.
		mPlayer=MediaPlayer.create(instr5Exam.this, R.raw.instr5);
		mPlayer.start();
	}
		
	@Override
	protected void onPause(){
		super.onPause();
			mPlayer.stop();
			mPlayer.release();
			mPlayer=null;
	}
	
	/**
	 * Stops narration and opens CPRView with exam set to true and the practice flag forwarded; it
	 * expects the player created in onResume to still exist.
	 */
	private void nextPage(){
		mPlayer.stop();
		Intent intent = new Intent(getApplicationContext(), CPRView.class);
		intent.putExtra("practice", practice);
		intent.putExtra("exam", true);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (keyCode==KeyEvent.KEYCODE_MENU){
			mPlayer.stop();
			Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
			// CLEAR_TOP returns to an existing TrainingMenu and closes the screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;}
		else{
			// Any key other than menu goes to the default handling, but false is returned whatever
			// that handling reports.
			super.onKeyUp(keyCode, event);
			return false;}
	}
}

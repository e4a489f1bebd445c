/*
 * Shows the "Open Airway" step with a looping frame animation and a narration clip, and moves on
 * to Give2Breaths, or to instr4 when the "instr" extra is true, passing the "hands" flag along.
 * The forward button, a left swipe and an optional auto-advance timer all lead to nextPage. The
 * back button and a right swipe close the screen. onResume creates and starts a new player, and
 * its completion callback may schedule nextPage three seconds later. onPause cancels that timer
 * and releases the player, so handler, autoAdvance and mPlayer live only between a resume and the
 * next pause.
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
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OpenAirway extends Activity{
	private MediaPlayer mPlayer; 
	private Handler handler;
	private Runnable autoAdvance;
	private boolean hands = false;
	private GestureLibrary gLib;
	private boolean instr = false;
	/**
	 * Target of nextPage; onCreate replaces it with instr4 when the "instr" extra is set.
	 */
	Class<?> nextScreen=Give2Breaths.class;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instr3);
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			hands = extras.getBoolean("hands", false);
			instr = extras.getBoolean("instr", false);
		}
		
		if(instr)
			nextScreen = instr4.class;
		
		ImageButton foreward = (ImageButton)findViewById(R.id.foreward);
		ImageButton back = (ImageButton)findViewById(R.id.back);

		foreward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				nextPage();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		

		final ImageView anim = (ImageView) findViewById(R.id.openairway);
		// Starting the AnimationDrawable is posted to the view's queue so it runs after the view
		// is laid out and attached, rather than during onCreate.
		anim.post(new Runnable() {
		  public void run() {
		    AnimationDrawable background = (AnimationDrawable) anim.getBackground();
		    background.start();
		 	}
		});
		TextView title = (TextView)findViewById(R.id.title);
		Typeface font = Typeface.createFromAsset(getAssets(),"thand.ttf");
		title.setTypeface(font);
		title.setText("Open Airway");
		Button cfh = (Button)findViewById(R.id.cfhbutton);
		cfh.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The call-for-help request goes to the main activity through its static handler;
				// when that handler is null the button does nothing.
				if(PocCPRActivity.mainHandler != null){
					Message msg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_CALL_FOR_HELP);
					PocCPRActivity.mainHandler.sendMessage(msg);
				}
			}		
		});
		GestureOverlayView gestures = (GestureOverlayView)findViewById(R.id.gestures);
        gLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
        if (!gLib.load()){
        	finish();
        }
        
        gestures.addOnGesturePerformedListener(handleGestureListener);
	}
	/**
	 * Cancels any pending auto-advance first so the timer cannot open the next screen a second
	 * time. This screen is not finished, so it stays on the back stack.
	 */
	public void nextPage(){
		if(handler != null){
			handler.removeCallbacks(autoAdvance);
			autoAdvance = null;
			handler = null;
		}
		Intent intent = new Intent(OpenAirway.this, nextScreen);
    	intent.putExtra("hands", hands);
    	startActivityForResult(intent, 0);
	}
	private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() 
	{
    	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) 
    	{
			ArrayList<Prediction> predictions = gLib.recognize(gesture);
		    if (predictions.size() > 0) 
		    {
		        Prediction prediction = predictions.get(0);
		        if (prediction.score > 1.00){
		        	if(prediction.name.matches("swipeleft"))
			        	nextPage();
		        	if(prediction.name.matches("swiperight")){
		        		finish();
		        		finish();
		        	}
		        }  	
		    }   
    	}
    	
	};
    @Override
	protected void onResume()
	{
		
    	super.onResume();
		// A fresh player is made on each resume because onPause releases the previous one.
		mPlayer = MediaPlayer.create(this, R.raw.instr3);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			public void onCompletion(MediaPlayer arg0) {
				SharedPreferences settings = getSharedPreferences("prefrences", MODE_PRIVATE);
          		// Auto-advance happens only when the "Auto Screen Advance" preference is on. The
          		// mPlayer check skips scheduling if onPause has already released the player.
          		if(settings.getBoolean("Auto Screen Advance", false) 
          				&& mPlayer != null){
          			autoAdvance = new Runnable(){

						public void run() {
							nextPage();
						}
          				
          			};
          			handler = new Handler();
      				// The next screen opens 3000 ms (3 seconds) after the narration ends, unless
      				// nextPage or onPause removes the callback first.
      				handler.postDelayed(autoAdvance, 3000L);
          		}
			}
    	});
		mPlayer.start();
	}
    @Override
	protected void onPause(){
    	super.onPause();

    	if(handler != null){
    		handler.removeCallbacks(autoAdvance);
    		autoAdvance = null;
			handler = null;
    	}
		if(mPlayer != null)
    	{
    		mPlayer.stop();
    		mPlayer.release();
    		mPlayer = null;
    	}
	}
    /**
     * The menu key brings PocCPRActivity to the front. CLEAR_TOP closes the activities above it in
     * the task. Only that key returns true; other keys go to super, but their result is not
     * returned.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean eventProcessed = false;
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
        	Intent intent = new Intent(getApplicationContext(),
        	    PocCPRActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        	eventProcessed = true;
        }else
        	super.onKeyUp(keyCode, event);

        return eventProcessed;
    }
}

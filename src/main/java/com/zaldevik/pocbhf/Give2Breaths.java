/*
 * Shows the "give two breaths" instruction step: a frame animation, spoken audio and controls that
 * all simply finish the screen, revealing whatever activity lies beneath it. The audio player is
 * created in onResume and released in onPause. When playback ends and the "Auto Screen Advance"
 * preference is on, a handler finishes the screen three seconds later, and onPause cancels that
 * pending step. Swipe gestures matched against a raw gesture library also close the screen. The
 * call-for-help button posts a message to the static handler of PocCPRActivity.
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
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class Give2Breaths extends Activity {
	private Runnable autoAdvance;
	private Handler handler;
	private boolean hands = false;
    public void onCreate(Bundle savedInstanceState) {
    	Bundle extras;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instr3c); 
        
        extras = getIntent().getExtras();
        if( extras != null )
        	hands = extras.getBoolean( "hands", false );

        ImageButton foreward = (ImageButton)findViewById(R.id.foreward);
        ImageButton back = (ImageButton)findViewById(R.id.back);
        
        // Forward and back both only finish, so the next screen shown is whatever lies beneath in
        // the back stack.
        foreward.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				 finish();
			}
		});
        
        
        
        back.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				 finish();
			}
		});
		
        
        final ImageView anim = (ImageView)findViewById(R.id.givebreaths);
        // Start the animation once the view is attached
        anim.post(new Runnable () {
        	public void run() {
        		// The view's background must be an AnimationDrawable, or this cast throws when the
        		// posted runnable runs.
        		AnimationDrawable background = (AnimationDrawable) anim.getBackground();
				 
		        background.start();	        		
        	} 
        });
        
     
  

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("Give Two Breaths");
        
        Button cfh = (Button)findViewById(R.id.cfhbutton);
        cfh.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// mainHandler is a static field of PocCPRActivity and must already be set; the
				// message carries MESSAGE_CALL_FOR_HELP for that handler to act on.
				Message msg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_CALL_FOR_HELP);
				PocCPRActivity.mainHandler.sendMessage(msg);
				
			}
		});
        
      //*** Instructs the GestureOverlayView to fire gesture events
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
	    	 
		gLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// If the gesture library fails to load, the screen closes. finish does not stop the rest
		// of onCreate, which still attaches the listener.
		if (!gLib.load()) {
		      finish();
		}
		// Add Event listener to check performed gestures.
		gestures.addOnGesturePerformedListener(handleGestureListener);
		
    }
    
    

    private GestureLibrary gLib;

	private GestureOverlayView.OnGesturePerformedListener handleGestureListener =
	          new GestureOverlayView.OnGesturePerformedListener() {
	              public void onGesturePerformed(GestureOverlayView gestureView, Gesture gesture) {

	                  // Collection of possible gesture-choices defined in the gestures resource
	                  ArrayList<Prediction> predictions = gLib.recognize(gesture);
	                 
	                  // Check with the prediction.name values
	                  if ((predictions.size() > 0)) {
	                	  // recognize returns predictions best first, so only the top match is
	                	  // considered.
	                	  Prediction prediction = predictions.get(0);
	                	
	                	  // A top score of 1.0 or less counts as no match; for example, a score of
	                	  // 0.8 leaves the screen open.
	                	  if (prediction.score > 1.0) {
		                	  // matches needs the whole name to fit the pattern, so only the exact
		                	  // names swipeleft or swiperight act, and both close the screen.
		                	  if ((prediction.name).matches("swipeleft")) {
		                		  	Give2Breaths.this.finish();
		                	  }	
		                	  if ((prediction.name).matches("swiperight")) {
		                		  	Give2Breaths.this.finish();
		                	  }	
	                	  
	                	  }
	                	 
	                	 
	                      }
	                 
	              }
	          };
	          
	          private MediaPlayer mPlayer;
   
      
       @Override
    protected void onResume() {
        super.onResume();
        // A new player on each resume pairs with the release in onPause, so the clip restarts
        // whenever the screen comes back.
        mPlayer = MediaPlayer.create( this, R.raw.give2breaths );
       mPlayer.setOnCompletionListener( new OnCompletionListener() {
 			public void onCompletion(MediaPlayer arg0) {
 				SharedPreferences preferences = getSharedPreferences("prefrences", MODE_PRIVATE);
	    		boolean autoscreenadvance;
	    		 // The preference is read when playback finishes, so a change made while the audio
	    		 // plays still applies.
	    		 autoscreenadvance = preferences.getBoolean("Auto Screen Advance", false);
	    		 if (autoscreenadvance){
	    			 autoAdvance = new Runnable(){
	    				 public void run(){
	    					 Give2Breaths.this.finish();	
	    				 }
	    			};
	    		
	    		// Post delay operation
	    			handler = new Handler();
	    		// The screen closes 3000 ms after the clip ends, unless onPause removes the
	    		// callback first.
	    		handler.postDelayed(autoAdvance, 3000);
	    		 }
 			}
 		});
        
        mPlayer.start();
    }
       
       @Override
       protected void onPause() {
           super.onPause();
           // handler is non-null only when an auto-advance was scheduled; removing the callback
           // keeps a paused screen from finishing itself later.
           if(handler!=null)
   		{
   			handler.removeCallbacks(autoAdvance);
   			autoAdvance = null;
   			handler=null;
   		}
           // The player is released and nulled here, and onResume creates a new one.
           mPlayer.stop();
           mPlayer.release();
           mPlayer = null;
       }
       
       /**
        * The menu key jumps back to PocCPRActivity, clearing the activities above it; other keys
        * go to the default handling but return false.
        */
       public boolean onKeyUp(int keyCode, KeyEvent event) {
   	    if ((keyCode == KeyEvent.KEYCODE_MENU)) {
   	    	Intent intent = new Intent (this.getApplicationContext(), PocCPRActivity.class);
       		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	    	startActivity(intent);
   	        return true;
   	    } else 
   	    	super.onKeyUp(keyCode, event);
   		return false;
   	}
}

/*
 * Instruction screen that plays the instr2 narration and leads to instr4, passing on "hands" and
 * setting "instr" to true. The forward button, a left swipe and the optional auto-advance all go
 * through nextPage, so the destination is set in one place. The player and any pending advance
 * live from onResume to onPause. A call-for-help button forwards a message to PocCPRActivity's
 * static handler, and the menu key returns to that activity.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Typeface;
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
import android.widget.TextView;

import java.util.ArrayList;

public class instr2 extends Activity {

	/**
	 * Taken from the incoming extras with a default of false and forwarded to instr4.
	 */
	private boolean hands = false;
	 private GestureLibrary gLib;
	 private MediaPlayer mPlayer;
	 private Handler handler;
	 /**
	  * Set only when playback completes with "Auto Screen Advance" on; onPause cancels it and
	  * clears both fields.
	  */
	 private Runnable autoAdvance;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.instr2);
	    
	    Bundle b = getIntent().getExtras();
		if(b!=null)
			hands = b.getBoolean("hands", false);
	    
	    TextView title = (TextView) findViewById(R.id.textView1);
	    Typeface myFont = Typeface.createFromAsset(getAssets(), "thand.ttf");
	    title.setTypeface(myFont);
	    ImageButton forwardbutton = (ImageButton) findViewById(R.id.foreward);
	    ImageButton backbutton = (ImageButton) findViewById(R.id.back);
	     
	        forwardbutton.setOnClickListener(new View.OnClickListener() {
	    	    public void onClick(View v) {
	    	    	nextPage();  
	    	    }
	    	  });
	        
	        backbutton.setOnClickListener(new View.OnClickListener() {
	    	    public void onClick(View v) {
	    	      finish();
	    	    }
	    	  });
	        
	 Button cfh = (Button) findViewById(R.id.cfhbutton);
	    cfh.setOnClickListener(new View.OnClickListener() {
	    	    public void onClick(View v) {
                // The static handler can be null, and then the click does nothing. The message
                // carries only the MESSAGE_CALL_FOR_HELP code.
                if (PocCPRActivity.mainHandler != null)
                {
                        Message msg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_CALL_FOR_HELP);
                        PocCPRActivity.mainHandler.sendMessage(msg);
                }
         }});
	        
	        
        
        
	        GestureOverlayView gestures =  (GestureOverlayView)findViewById(R.id.gestures);
		       gLib = GestureLibraries.fromRawResource(instr2.this, R.raw.gestures);
		       if (!gLib.load()) {
		           finish();
		       }
		       gestures.addOnGesturePerformedListener(handleGestureListener);
		       
	  }
	  
	  /**
	   * Opens instr4 for a result without finishing, so returning from instr4 comes back here. The
	   * "instr" flag is always true from this screen.
	   */
	  public void nextPage(){
		  Intent i = new Intent(instr2.this, instr4.class);
	      i.putExtra("hands", hands);
	      i.putExtra("instr", true);
	       startActivityForResult(i, 0);
	  }
	  
	  @Override
	  protected void onResume() {
	      super.onResume();
	      // Re-created on each resume because onPause releases the previous player.
	      mPlayer = MediaPlayer.create(instr2.this, R.raw.instr2);
				mPlayer.setOnCompletionListener(new OnCompletionListener(){
					public void onCompletion(MediaPlayer arg0) {
						SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
			            if(pref.getBoolean("Auto Screen Advance", false)) { 
			                autoAdvance = new Runnable()
			                {
			                	public void run()
			                	{
		                    		nextPage();
			                	}
			                };
			            	
			            	handler = new Handler();
			            	// The advance runs 2000 ms after the narration ends unless onPause
			            	// removes it first.
			            	handler.postDelayed(autoAdvance, 2000);
			            }
					}
			    });
				mPlayer.start();
	  	  }
		    
		    @Override
		    protected void onPause() {
		    	super.onPause();
		    	if (handler != null) {
		    		// The callback is removed before the fields are cleared, because
		    		// removeCallbacks needs the same Runnable that was posted.
		    		handler.removeCallbacks(autoAdvance);
		            autoAdvance = null;
		            handler = null;
		        }
		    	if (mPlayer != null) {
		    		mPlayer.stop();
		            mPlayer.release();
		            mPlayer = null;
		        }        
		    }
	    
 public boolean onKeyUp(int keyCode, KeyEvent event) {
	 boolean retVal;
	 
	 if (keyCode == KeyEvent.KEYCODE_MENU) {
		 // Stops the narration before leaving; onPause then releases it.
		 if(mPlayer != null){ 
     		mPlayer.stop();
     		}
		 Intent intent = new Intent(getApplicationContext(), PocCPRActivity.class);
		 // CLEAR_TOP brings back an existing PocCPRActivity and clears the screens above it.
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);
		 retVal = true;
	 } else {
		 super.onKeyUp(keyCode, event);
		 retVal = false;
	 }
	 
	 return retVal;
   }
 
	/**
	 * Acts only on the best prediction with a score above 1.0.
	 */
	private OnGesturePerformedListener handleGestureListener = new OnGesturePerformedListener() {
        public void onGesturePerformed(GestureOverlayView view, Gesture gesture) {
        	ArrayList<Prediction> predictions = gLib.recognize(gesture);
        if (predictions.size() > 0) {
        Prediction prediction = predictions.get(0);
        if (prediction.score > 1.0) {
        	// The mPlayer check limits left swipes to the time between onResume and onPause.
        	if (prediction.name.matches("swipeleft") && mPlayer != null){
            	nextPage();	    
          }
        	if (prediction.name.matches("swiperight")){
        	      finish();
	        	  finish();
        	}
        }}}};
}

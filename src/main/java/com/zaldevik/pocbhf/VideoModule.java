/*
 * Shows one numbered training module: its title and description come from string arrays and its
 * video from the raw resource named "module" plus the number. Finishing the video, or pressing
 * back while it plays, stores a flag under the module number in "prefrences", and that flag
 * enables the review button. The review button, or an "istesting" extra, opens TestView for the
 * module, and a result code of 1 from it moves on to the next module. Buttons and swipes replace
 * this activity with a VideoModule for the next or previous module, and forward moves only once
 * the module's "currentquestion" value is 0.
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
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

public class VideoModule extends Activity {  

    /**
     * Loaded from R.raw.gestures in onCreate, and the activity finishes if loading fails.
     */
    private GestureLibrary gLib;
    VideoView videoHolder;
    /**
     * One-based module number read from the "module" extra; it stays 0 when the intent has no
     * extras. It selects the array entries, the video resource name and the preference keys.
     */
    private int module;
    private LinearLayout image;
	private TextView titlebar;
	private Button takereview;
	private TextView text;
	/**
	 * Set true whenever TestView is launched; onActivityResult does nothing unless it is set.
	 */
	private boolean testing;
    
    /**
     * Only the top-ranked prediction counts, and only when its score is above 1.0. matches() tests
     * the whole name, so "swipeleft" calls forward() and "swiperight" calls back().
     */
    private OnGesturePerformedListener handleGestureListener = new OnGesturePerformedListener() {
        public void onGesturePerformed(GestureOverlayView view, Gesture gesture) {
        	ArrayList<Prediction> predictions = gLib.recognize(gesture);
        if (predictions.size() > 0) {
        Prediction prediction = predictions.get(0);
        if (prediction.score > 1.0) {
        	if (prediction.name.matches("swipeleft"))
				forward();
        	if (prediction.name.matches("swiperight"))
				back();
        }}}};
    
    
    
@Override
public void onCreate(Bundle savedInstanceState) {   
	// Window features must be requested before content is set, so this comes before
	// setContentView.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
  super.onCreate(savedInstanceState);
  setContentView(R.layout.videomodule);
  
  GestureOverlayView gestures =  (GestureOverlayView)findViewById(R.id.gestures);
  gLib = GestureLibraries.fromRawResource(VideoModule.this, R.raw.gestures);
  // finish() only schedules the close, so the rest of onCreate still runs.
  if (!gLib.load()) {
      finish();
  }
  
  Bundle b = getIntent().getExtras();// Get the data from prev activity
  if(b!=null){
	  module = b.getInt("module");
	  boolean istesting = b.getBoolean("istesting");
	  // Opens the test straight away instead of waiting for the review button.
	  if(istesting){
		  Intent i = new Intent(VideoModule.this, TestView.class);
			  i.putExtra("module", module);
			  startActivityForResult(i, 0);
			  testing = true; 
	  }
  }
  
  gestures.addOnGesturePerformedListener(handleGestureListener);
  
  takereview = (Button) findViewById(R.id.takereview);
  SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
  // The key is the module number as text, for example "3". The default of false keeps review
  // disabled until the video has been watched once.
  boolean canbuttonbeenabled = pref.getBoolean(Integer.toString(module), false); 
  takereview.setEnabled(canbuttonbeenabled);
  
  titlebar = (TextView) findViewById(R.id.titlebar);
  text = (TextView) findViewById(R.id.description);
    	  image = (LinearLayout) findViewById(R.id.image);
  // The arrays are zero-based, so module 1 reads element 0.
  titlebar.setText(getResources().getStringArray(R.array.module_titles)[module-1]);
  text.setText(getResources().getStringArray(R.array.module_descriptions)[module-1]);

      getWindow().setFormat(PixelFormat.TRANSPARENT);
      videoHolder = (VideoView) findViewById(R.id.videoView);
      MediaController mc = new MediaController(this); 
     videoHolder.setMediaController(mc);
     // For example, module 4 resolves to raw/module4.
     videoHolder.setVideoURI(Uri.parse("android.resource://com.zaldevik.pocbhf/raw/module" + module));
    
      
      
      // Collapses the video to 0x0 so the text shows again. It also persists the watched flag that
      // onCreate reads to enable review on later visits.
      videoHolder.setOnCompletionListener(new OnCompletionListener(){

		@Override
		public void onCompletion(MediaPlayer arg0) {
			takereview.setEnabled(true);
			
			LayoutParams params = videoHolder.getLayoutParams();
			params.height = 0;
			params.width = 0;
			videoHolder.setLayoutParams(params);	
			 SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
			 SharedPreferences.Editor edit = pref.edit();
			 edit.putBoolean(Integer.toString(module), true);
			 // commit() writes synchronously before returning.
			 edit.commit();
			}
		  
	      
	  });
      
      ImageButton forwardbutton = (ImageButton) findViewById(R.id.foreward);
      forwardbutton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	forward();
    	    }
    	  });
      
      ImageButton backbutton = (ImageButton) findViewById(R.id.back);
      backbutton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	back();
    	    }
    	  });
      
        takereview.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	Intent i = new Intent(VideoModule.this, TestView.class);
    			i.putExtra("module", module);
		    	startActivityForResult(i, 0);
		    	testing = true;
    	    }
    	  });
        
        // Expands the collapsed video to fill its parent before starting it; completion or the
        // back key shrinks it again.
        ImageButton play = (ImageButton) findViewById(R.id.playbutton);
        play.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	Log.e("TEST", "TEST");
    	    	DisplayMetrics metrics = new DisplayMetrics ();
    	    	 
    	    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	    	 
    	    	LayoutParams params = videoHolder.getLayoutParams();
    	    	params.height = LayoutParams.FILL_PARENT;
    	    	params.width = LayoutParams.FILL_PARENT;
    	    	videoHolder.setLayoutParams(params);		    	
    	      	 
    	    	videoHolder.requestFocus();
    	    	videoHolder.start();
    	    }
    	  });

      }

@Override
  public void onResume() {
	 super.onResume();
	 SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
	 SharedPreferences.Editor edit = pref.edit();
	 edit.putInt("reviewsaveplace", module);
	 edit.putBoolean("reviewintest", false);
	 edit.commit();
}


/**
 * requestCode is not checked, so a result from any child counts. Only resultCode 1 advances:
 * module 9 sets "startcomplete" and finishes, while lower modules open module+1 and close this
 * one.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  if(testing){
		  if(resultCode == 1){	
				  
		  if(module+1 == 10){//if reching end of list	
			  SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
			  SharedPreferences.Editor edit = pref.edit();
			  edit.putBoolean("startcomplete", true);
			  edit.putBoolean("reviewintest", false);
			  edit.commit();
			  finish();   
		}				  
		  else{	   			 
			    Intent i = new Intent(VideoModule.this, VideoModule.class);
			    i.putExtra("module", module+1);
			    startActivityForResult(i, 0);	
		        finish();	 
		        }
		  
		  }
		  }
	  }
  
/**
 * Advances only when the stored "<module>currentquestion" is 0. The default of 1 means a missing
 * value blocks. For example, module 3 reads "3currentquestion", and module 9 marks "startcomplete"
 * instead of opening module 10.
 */
private void forward(){
	if(module+1 == 10){//if reching end of list	
		SharedPreferences testcomplete = getSharedPreferences("prefrences", MODE_PRIVATE);
		if(testcomplete.getInt("9currentquestion",1) == 0){
		SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("startcomplete", true);
		edit.commit();  
		finish();}   
	}				  
	else{	          
		 SharedPreferences testcomplete = getSharedPreferences("prefrences", MODE_PRIVATE);
		 if(testcomplete.getInt(Integer.toString(module)+"currentquestion",1) == 0){
	    Intent i = new Intent(VideoModule.this, VideoModule.class);
	    i.putExtra("module", module+1);
	    startActivityForResult(i, 0);	 
        // The transition override must follow the start call to apply to it.
        overridePendingTransition(R.anim.r2l, R.anim.r2l2);
        finish();	
		 }
        }
}
	
/**
 * At module 1 this just closes; otherwise it opens module-1 with a left-to-right animation.
 */
private void back(){	
	if(module-1 == 0){	      
        finish();	  
        }
	
	else {
	    Intent i = new Intent(VideoModule.this, VideoModule.class);
	    i.putExtra("module", module-1);
	    startActivityForResult(i, 0);	 
        overridePendingTransition(R.anim.l2r, R.anim.l2r2);
        finish();
	}
}

   public boolean onKeyUp(int keyCode, KeyEvent event) {
	   boolean retVal;
	   
	   // Back while playing counts as watching the whole video: it pauses, collapses the view,
	   // enables review and stores the same flag as completion.
	   if(keyCode == KeyEvent.KEYCODE_BACK && videoHolder.isPlaying()){
		   retVal = true;
		   videoHolder.pause();
		   takereview.setEnabled(true);
			 LayoutParams params = videoHolder.getLayoutParams();
				params.height = 0;
				params.width = 0;
				videoHolder.setLayoutParams(params);
			 SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
			 SharedPreferences.Editor edit = pref.edit();
			 edit.putBoolean(Integer.toString(module), true);
			 edit.commit();		   
		   }
	   
	   else if (keyCode == KeyEvent.KEYCODE_MENU) {
			 // CLEAR_TOP removes the activities above an existing TrainingMenu instead of stacking
			 // a new one.
			 Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
			 retVal = true;
		 } else {
			 super.onKeyUp(keyCode, event);
			 // Returns false for every other key whatever the superclass reported.
			 retVal = false;
		 }
	 
	 return retVal;
   }
   
   
  }

/*
 * Shows an intro screen whose title comes from the "introtitle" string extra and whose body is the
 * string resource named by the "introtext" id, then moves to a follow-on screen chosen by that id.
 * The next button and a recognised left swipe both call nextPage, and a recognised right swipe
 * closes the screen. nextPage maps each known intro text id to a target activity and its extras,
 * then finishes this screen in every case, so the intro does not stay on the back stack.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class IntroPage extends Activity{
	private MediaPlayer mPlayer;
	private GestureLibrary gLib;
	/**
	 * Resource id of the body text, which nextPage uses to choose where to go; with no extras it
	 * stays 0, matches no branch, and next then only closes the screen.
	 */
	int textId;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intropage);

		Intent i = getIntent();
		Bundle extras = getIntent().getExtras();
		if(extras !=null){
			String title = i.getStringExtra("introtitle");
			textId = extras.getInt("introtext", 0);
		    // Any caller passing extras must also pass a real "introtext" id, because the default
		    // 0 is not a valid resource id for getString.
		    String text = getResources().getString(textId);

		    
		    final TextView introTitle = (TextView)findViewById(R.id.titlebar);
		    final TextView introText = (TextView)findViewById(R.id.introtext);

		    introTitle.setText(title);
		    introText.setText(text);
		}
		
		Button next = (Button)findViewById(R.id.nextbutton);
		next.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				nextPage();
				
			}
			
		});
		
		GestureOverlayView gestures = (GestureOverlayView)findViewById(R.id.gestures);
        gLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
        // If the gesture library cannot be loaded, the screen is closed.
        if (!gLib.load()){
        	finish();
        }
        gestures.addOnGesturePerformedListener(handleGestureListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() 
	{
    	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) 
    	{
			ArrayList<Prediction> predictions = gLib.recognize(gesture);
		    // recognize returns predictions best first, so only the top match is checked, and it
		    // must score above 1.0 to count.
		    if (predictions.size() > 0) 
		    {
		        Prediction prediction = predictions.get(0);
		        if (prediction.score > 1.00){
		        	// matches is a whole-string regex match, so the prediction name must be
		        	// exactly "swipeleft" or "swiperight".
		        	if(prediction.name.matches("swipeleft"))
			        	nextPage();
		        	if(prediction.name.matches("swiperight"))
		        		finish();
		        }  	
		    }   
    	}
    	
	};
	
	/**
	 * Example: for take_practical_exam_intro this opens a second IntroPage carrying
	 * take_practical_exam2_intro, and pressing next there opens instr4Exam, giving a two-step
	 * intro.
	 */
	private void nextPage(){
		if(textId == R.string.start_learning_intro)
		{
			Intent intent = new Intent(this, VideoModule.class);
    		intent.putExtra("module", 1);
    		startActivityForResult(intent, 0);
		}else if(textId == R.string.take_written_exam_intro){
			Intent intent = new Intent(this, TestView.class);
    		intent.putExtra("module", 100);
    		startActivityForResult(intent, 0);
		}else if(textId == R.string.practical_exam_practice_intro){
			Intent intent = new Intent(this, instr4Exam.class);
    		intent.putExtra("practice",true);
    		startActivityForResult(intent, 0);
		}else if(textId == R.string.take_practical_exam_intro){
			Intent intent = new Intent(this, IntroPage.class);
    		intent.putExtra("introtitle", "Take Practical Exam");
    		intent.putExtra("introtext", R.string.take_practical_exam2_intro);
    		startActivityForResult(intent, 0);
		}else if(textId == R.string.take_practical_exam2_intro){
			Intent intent = new Intent(this, instr4Exam.class);
    		startActivityForResult(intent, 0);
		}
		// Runs even when no branch matched, so an unknown id simply closes the intro.
		finish();
	}
	
}

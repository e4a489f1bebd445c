/*
 * Shows the written exam result from the correct and incorrect counts passed as intent extras,
 * turning them into a percentage checked against an 84% pass mark. Stored exam progress counters
 * are reset each time, and a pass is saved in the same preferences file. On a fail, a retake
 * button reopens TestView, and the menu key returns to TrainingMenu.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

		public class WrittenResults extends Activity {
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.writtenresults); 
			// Zeroes the stored exam counters every time results are shown, whether the attempt
			// passed or failed.
			SharedPreferences pref = getSharedPreferences("prefrences", MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("examcurrentquestion", 0);
			edit.putInt("examcorrect", 0);
			edit.putInt("examincorrect", 0);
			edit.commit();
			
			final TextView resultstext = (TextView) findViewById(R.id.resultstext);
		    final Button retake = (Button) findViewById(R.id.retakebutton);	
		    retake.setOnClickListener(new View.OnClickListener() {
	    	    public void onClick(View v) {		    		 
	    	      Intent i = new Intent(WrittenResults.this, TestView.class);
	    			// Module 100 is passed to TestView, and this activity finishes so it is not
	    			// left behind the retake.
	    			i.putExtra("module", 100);
	    			startActivityForResult(i, 0);	 
	    	      finish();
	    	    }
	    	  });
		    
            // get the Bundle that stores the data of this activity
		    float correctanswers = 0;
		    float incorrectanswers = 0;
            // If the extras or keys are missing, both counts stay at zero.
            Bundle b = this.getIntent().getExtras();
            if (b != null) {
                correctanswers = b.getInt("correct");
                incorrectanswers = b.getInt("incorrect");
            }
            
            // Float division keeps the fraction and the cast truncates, so 7 correct and 1
            // incorrect gives 87.5, shown as 87 and a pass, while 3 of 4 gives 75 and a fail. With
            // no answers, 0/0 is NaN, which casts to 0.
            int finalscore = (int)((correctanswers/(correctanswers+incorrectanswers))*100);
            if (finalscore >= 84){
                retake.setVisibility(View.INVISIBLE);
            	resultstext.setText("Result: Pass" + "\r\n\r\n" + "You answered " + Integer.toString((int)correctanswers) 
            			+ " out of " + Integer.toString((int)(correctanswers+incorrectanswers)) 
            			+ " questions correctly.  Your score is " + Integer.toString(finalscore) + "%.");   
            	
            	pref = getSharedPreferences("prefrences", MODE_PRIVATE);
    			edit = pref.edit();
    			// Saves the pass flag and the score as text with a percent sign, for example
    			// "87%".
    			edit.putBoolean("writtencomplete", true);
    			edit.putString("writtenscore", Integer.toString(finalscore) + "%"); 
    			edit.commit();
    			} 
            
            else{
                retake.setVisibility(View.VISIBLE);
            	resultstext.setText("Result: Fail" + "\r\n\r\n" + "You answered " + Integer.toString((int)correctanswers) 
            			+ " out of " + Integer.toString((int)(correctanswers+incorrectanswers)) 
            			+ " questions correctly.  Your score is " + Integer.toString(finalscore) + "%.  You must retake the written portion before continuing to the practical exam.");  
            }
		}   
		
		 public boolean onKeyUp(int keyCode, KeyEvent event) {
			 boolean retVal;
			 
			 // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing TrainingMenu.
			 // Other keys keep the default handling.
			 if (keyCode == KeyEvent.KEYCODE_MENU) {
				 Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);
				 finish();
				 retVal = true;
			 } else {
				 retVal = super.onKeyUp(keyCode, event);
			 }
			 
			 return retVal;
		   }
		 
	}

/*
 * Shows the score of a compression session. The session totals are read from shared preferences
 * under CPRView keys: the count of compressions and the count that fell in target. The "practice"
 * extra picks practice or exam wording and decides which completion flag a pass saves. Fewer than
 * 170 compressions gives no score; otherwise a rounded score of 84% or more passes. Each button
 * first brings TrainingMenu forward with CLEAR_TOP, then starts the exam, a practice run or
 * certificate registration.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PracticalResults extends Activity {
	
	String passMessage;
	String failMessage;
	SharedPreferences appPrefs;
	SharedPreferences.Editor appPrefsEd;
	private boolean passed;
	/**
	 * Stays false unless the launching intent carries practice set to true.
	 */
	private boolean isPractice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.practicalresults);
		// Same file name as PocCPRActivity.APP_PREFS, so this reads the counts and writes the
		// completion flags in the shared store.
		appPrefs = getSharedPreferences("prefrences", Activity.MODE_PRIVATE);
		appPrefsEd = appPrefs.edit();
		Bundle extras = getIntent().getExtras();
		
		// Set default values to a float to get the necessary decimal being divided
		// in order to calculate results.
		float compressions = appPrefs.getInt(CPRView.PREF_EXAM_COMPRESSION_COUNT, 0);
		float compressionsInTarget = appPrefs.getInt(CPRView.PREF_EXAM_COMPRESSION_IN_TARGET, 0);
		
		if (extras != null)
		{
			isPractice = extras.getBoolean("practice", false);
		}
		
		TextView title = (TextView) findViewById(R.id.titlebar);
		if(isPractice == true)
		{
			title.setText("Practical Exam Practice");
		}
		else
		{
			title.setText("Practical Exam");
		}

		final TextView bodytext = (TextView) findViewById(R.id.bodytext);
		

		final Button practical = (Button) findViewById(R.id.practical);
		final Button repeat = (Button) findViewById(R.id.repeat);
		final Button certbutton = (Button) findViewById(R.id.certbutton);
		final LinearLayout practicelayout = (LinearLayout) findViewById(R.id.practicelayout);



		// Set click listeners on the result buttons
		practical.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Take users back to main menu first
				Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
				// CLEAR_TOP removes every activity above an existing TrainingMenu, this one
				// included, and the exam is then started after it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Intent examIntent = new Intent(PracticalResults.this, instr4Exam.class);
				startActivityForResult(examIntent, 0);
			}
		});
		repeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Take users back to main menu first
				Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Intent examIntent = new Intent(PracticalResults.this, instr4Exam.class);
				// This extra is the only difference from the practical button.
				examIntent.putExtra("practice",true);
				startActivityForResult(examIntent, 0);
			}
		});
		certbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Take users back to main menu first
				Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Intent registerIntent = new Intent(PracticalResults.this, CertRegister.class);
				startActivityForResult(registerIntent, 0);
			}
		});

		// Too few compressions to give a score
		if (compressions < 170)
		{
			// Below 170, no division is done, so a missing count of 0 never reaches the score
			// line; for example 120 compressions shows this text with 120.
			bodytext.setText("You did not complete the minimum number of compressions required to " +
					"give an accurate score.  The minimum number of compressions is 170, and you " +
					"performed " + Integer.toString((int) compressions) + ".\r\n\r\nPlease try to " +
					"follow the tempo of the metronome beat, and make sure you complete a full 2 " +
					"minutes worth of compressions.");
			passed = false;
		}
		else
		{
			Log.e("comtarget", String.valueOf(compressionsInTarget));
			Log.e("compressions", String.valueOf(compressions));
			Log.e("division", String.valueOf(compressionsInTarget/compressions));
			Log.e("mult", String.valueOf(compressionsInTarget/compressions * 100));
			Log.e("score", Integer.toString((int)(compressionsInTarget/compressions) * 100));
			// The in-target share is rounded to a whole percent: 142 of 170 is 83.53 and rounds to
			// 84, a pass, while 141 of 170 is 82.94 and rounds to 83, a fail.
			int score = Math.round((compressionsInTarget/compressions) * 100);
			if (score >= 84)
			{
				if (isPractice == true)
				{
					passMessage = "Congratulations!  You have achieved a passing score!\r\n\r\n" +
							"Required Score: 84%\r\nYour Score: " + Integer.toString(score) + "%\r\n\r\n" +
							"You may practice again, or continue to the practical exam.";
					SharedPreferences prefrences = getSharedPreferences("prefrences",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefrences.edit();
					// A practice pass records only practicecomplete and leaves the buttons
					// unchanged.
					editor.putBoolean("practicecomplete", true);
					editor.commit();
				}
				else
				{
					passMessage = "Congratulations!  You have passed the practical portion of the CPR" +
							" Certification Program.\r\n\r\nRequired Score: 84%\r\nYour Score: " +
							Integer.toString(score) +"%\r\n\r\nYou may now request a certificate.";
					// An exam pass hides practicelayout, shows the certificate button and stores
					// practicalcomplete plus the score text, such as "88%".
					practicelayout.setVisibility(View.INVISIBLE);
					certbutton.setVisibility(View.VISIBLE);
					SharedPreferences prefrences = getSharedPreferences("prefrences",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefrences.edit();
					editor.putBoolean("practicalcomplete", true);
					editor.putString("practicalscore", Integer.toString(score)+"%");
					editor.commit();
				}
				bodytext.setText(passMessage);
				passed = true;
			}
			else
			{
				if (isPractice == true)
				{
					failMessage = "You did not meet the minimum score required for the practical" +
						" portion of the CPR Certification Program.\r\n\r\nRequired Score: 84%\r\n" +
						"Your Score: " + Integer.toString(score) + "%\r\n\r\nYou may practice again," +
						" or continue to the practical exam.";
				}
				else
				{
					failMessage = "You did not meet the minimum score for the practical portion of" +
						" the CPR Certification Program.\r\n\r\nRequired Score: 84%\r\nYour Score: " + 
						Integer.toString(score) + "%\r\n\r\nYou may re-take the practical exam, or" +
						" return to the practice session.";
				}
				bodytext.setText(failMessage);
				passed = false;
			}
		}
	}
	
	/**
	 * Menu brings TrainingMenu forward with CLEAR_TOP, finishes this screen and reports the key as
	 * handled; any other key goes to the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Take users back to main menu first
			Intent intent = new Intent(getApplicationContext(), TrainingMenu.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

}

/*
 * Runs a multiple-choice quiz over the MultipleChoice table of a bundled SQLite database. The quiz
 * covers one module, or the whole written exam when module is 100. onCreate restores the question
 * index and scores from the saved instance state or, failing that, from SharedPreferences, opens
 * the database and calls loadquestion. The answer button switches between "Submit Answer", which
 * scores the selection and stores progress, and "Next", which advances currentquestion and
 * reloads. Once the cursor runs out, loadquestion either resets the module's progress and
 * finishes, or passes the scores to WrittenResults.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class TestView extends Activity{

	/**
	 * View id of the button showing the correct answer for the current question. loadquestion sets
	 * it after shuffling, and the submit handler compares it with selectedanswer.
	 */
	private int answerid;
	/**
	 * Zero-based cursor row of the question on screen, and also the resume point written to
	 * preferences and to the instance state.
	 */
	private int currentquestion;
	/**
	 * View id of the last tapped answer button. It is not cleared between questions, but submit
	 * stays disabled until a new tap, because loadquestion disables the answer button.
	 */
	private int selectedanswer;
	private int totalquestions;
	/**
	 * 100 selects the full written exam; any other value is a module number from the intent extra,
	 * or 0 if there are no extras.
	 */
	private int module;
	private int correct;
	private int incorrect;

	/**
	 * Backgrounds swapped onto the four answer buttons to mark which one is picked.
	 */
	private Drawable selected;
	private Drawable deselected;
	
	private Cursor questionscursor;
	SQLiteDatabase myDataBase;
	
	private TextView questioncount;
	private TextView questiontext;

	private Button answera;
	private Button answerb;
	private Button answerc;
	private Button answerd;
	private Button answerbutton;
	private ImageView checkbox;
	
	private TextView correctanswer;
	private TextView explanation;
	
	private RelativeLayout buttonsview;
	
	/**
	 * Acquired in onResume and released in onPause, so the screen stays on only while the quiz is
	 * in front.
	 */
	private PowerManager.WakeLock wl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.testview);
		
		//getting data from the intent
		Bundle extras = getIntent().getExtras();
		
		//setting up the wake lock that keeps the screen on
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen bright. ON_AFTER_RELEASE restarts the user-activity
		// timer on release, so the screen does not dim the instant the quiz is left.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
	            "DoNotDimScreen");
		
		//defining current question and the correct count
		if(savedInstanceState == null) {
			// Fresh start; correct and incorrect keep their field default of 0 unless the
			// preferences below hold progress.
			currentquestion = 0;
		}
		else{
			// Restored after rotation. onSaveInstanceState already moved the index past a question
			// whose result was showing.
			currentquestion = savedInstanceState.getInt("currentquestion");
			correct = savedInstanceState.getInt("correct");
			incorrect = savedInstanceState.getInt("incorrect");
		}
		
		//setting the module from the intent
		if (extras != null) {
			module = extras.getInt("module");
		}
		
		//without a saved instance, resume any progress stored in the preferences
		if(savedInstanceState == null) {
			if (module == 100) {
				SharedPreferences prefrences = 
					this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);

				// A stored index of 0 counts as no progress. This works because the submit handler
				// always stores currentquestion+1, which is at least 1.
				if (prefrences.getInt("examcurrentquestion", 0) != 0) {
					currentquestion = prefrences.getInt("examcurrentquestion", 0);
					correct = prefrences.getInt("examcorrect", 0);
					incorrect = prefrences.getInt("examincorrect", 0);	
				}
			}
			else {
				SharedPreferences prefrences = 
					this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);

				// Module keys carry the number as a prefix: module 3 uses "3currentquestion",
				// "3correct" and "3incorrect".
				if (prefrences.getInt(Integer.toString(module) + "currentquestion", 0) != 0) {
					currentquestion = prefrences.getInt(Integer.toString(module) + "currentquestion", 0);
					correct = prefrences.getInt(Integer.toString(module) + "correct", 0);
					incorrect = prefrences.getInt(Integer.toString(module) + "incorrect", 0);
				}
			}
		}
		
		//setting up drawables
		selected = getResources().getDrawable(R.drawable.button_draw_selected);
		deselected = getResources().getDrawable(R.drawable.button_draw);
		
		//setup of all the views
		questioncount =(TextView) findViewById(R.id.titlebar);
		questiontext = (TextView) findViewById(R.id.questext);
		answera = (Button) findViewById(R.id.answera);
		answerb = (Button) findViewById(R.id.answerb);
		answerc = (Button) findViewById(R.id.answerc);
		answerd = (Button) findViewById(R.id.answerd);
		answerbutton = (Button) findViewById(R.id.answerbutton);
		checkbox = (ImageView) findViewById(R.id.checkbox);

		correctanswer = (TextView) findViewById(R.id.correctanswer);
		explanation = (TextView) findViewById(R.id.explanation);

		buttonsview = (RelativeLayout) findViewById(R.id.buttons);
		
		//setting up all the button backgrounds and onclick listeners
		answera.setBackgroundDrawable(deselected);
		answerb.setBackgroundDrawable(deselected);
		answerc.setBackgroundDrawable(deselected);
		answerd.setBackgroundDrawable(deselected);

		answera.setOnClickListener(myButtonListener);
		answerb.setOnClickListener(myButtonListener);
		answerc.setOnClickListener(myButtonListener);
		answerd.setOnClickListener(myButtonListener);
		
		answerbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button's label is the only record of which phase the question is in.
				if(answerbutton.getText().toString().equals("Submit Answer")){
					
					// Both values are view ids, so a tap on the button that loadquestion marked as
					// correct scores a point.
					if(selectedanswer == answerid) {
						Log.e("ANSWER","CORRECT");
						correct +=1;
						// Prefixes the explanation that loadquestion already filled in, so the
						// result and the explanation appear together.
						explanation.setText("Correct! "+ explanation.getText().toString());
						checkbox.setImageResource(R.drawable.youarecorrect);
					}
					else {
						Log.e("ANSWER","INCORRECT");
						incorrect +=1;
						explanation.setText("Incorrect. "+ explanation.getText().toString());
						checkbox.setImageResource(R.drawable.youarenotcorrect);
					}
					
					SharedPreferences prefrences = 
						TestView.this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefrences.edit();

					if (module == 100) {
						// Stores the next index, so a resumed session skips the question just
						// scored. Answering row 4 stores 5.
						editor.putInt("examcurrentquestion", currentquestion+1);
						editor.putInt("examcorrect", correct);
						editor.putInt("examincorrect", incorrect);		
					}
					else {
						editor.putInt(Integer.toString(module) + "currentquestion", currentquestion+1);
						editor.putInt(Integer.toString(module) + "correct", correct);
						editor.putInt(Integer.toString(module) + "incorrect", incorrect);
					}

					editor.commit();
					
					checkbox.setVisibility(View.VISIBLE);
					correctanswer.setVisibility(View.VISIBLE);
					explanation.setVisibility(View.VISIBLE);
					answerbutton.setText("Next");
					
					// The answer buttons fade out and are hidden when the fade ends; the "Next"
					// branch makes them visible again.
					Animation fade = AnimationUtils.loadAnimation(TestView.this, R.anim.fadeanim);
					fade.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							buttonsview.setVisibility(View.INVISIBLE);
						}
						});
					buttonsview.startAnimation(fade);
				}
				else if(answerbutton.getText().toString().equals("Next")){
					correctanswer.setVisibility(View.INVISIBLE);
					explanation.setVisibility(View.INVISIBLE);
					checkbox.setVisibility(View.INVISIBLE);
					buttonsview.setVisibility(View.VISIBLE);
					
					// Advanced before loadquestion, which ends the quiz if this passes the last
					// row.
					currentquestion+=1;
					
					answera.setBackgroundDrawable(deselected);
					answerb.setBackgroundDrawable(deselected);
					answerc.setBackgroundDrawable(deselected);
					answerd.setBackgroundDrawable(deselected);
					answerbutton.setText("Submit Answer");
					loadquestion();
				}
			}
		});
		
		//opening the sqlite3 database
		File dbFile = getDatabasePath("db.sqlite");
		// Copied only when missing, so later starts reuse the file already on disk.
		if (!dbFile.exists()) {
			copyDatabase(dbFile);
		}
		myDataBase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);

		String querystring;
		if (module == 100) {
			// The exam takes every row except those with moduleindex 8.
			querystring = "SELECT * FROM MultipleChoice WHERE moduleindex != 8";
		}
		else {
			// Modules are numbered from 1 and moduleindex from 0: module 3 selects moduleindex 2.
			querystring = "SELECT * FROM MultipleChoice WHERE moduleindex = " + Integer.toString(module-1);	
		}
		
		//performing the search
		questionscursor = myDataBase.rawQuery(querystring, null);
		
		//loading the first question
		loadquestion();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		wl.acquire();
		
		// Records this module, in test mode, as the place TrainingMenu's start button resumes
		// from; it reads these keys and passes them to VideoModule.
		if (module != 100) {
			//saving the last place in the module
			SharedPreferences prefrences = 
				this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrences.edit();
			editor.putInt("reviewsaveplace", module);
			editor.putBoolean("reviewintest", true);

			editor.commit();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wl.release();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database that owns it.
		questionscursor.close();
		myDataBase.close();
	}

	private void loadquestion(){
		
		// Past the last row: with 10 rows, currentquestion 10 gives 11 > 10. A module resets its
		// stored progress so the next run starts over, then returns result 1 to its caller.
		if(currentquestion+1>questionscursor.getCount() && module != 100){
			SharedPreferences prefrences = 
				this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefrences.edit();

			editor.putInt(Integer.toString(module) + "currentquestion", 0);
			editor.putInt(Integer.toString(module) + "correct", 0);
			editor.putInt(Integer.toString(module) + "incorrect", 0);
			editor.commit();
			
			setResult(1);
			finish();
		}
		else if(currentquestion+1>questionscursor.getCount() && module == 100) {
			// The exam's stored keys are not reset on this path; the counts go to WrittenResults
			// instead.
			Intent intent = new Intent(this, WrittenResults.class);
			intent.putExtra("correct", correct);
			intent.putExtra("incorrect", incorrect);
			startActivityForResult(intent, 0);
			finish();
		}
		else {
			// Stays disabled until an answer is tapped.
			answerbutton.setEnabled(false);
			questionscursor.moveToPosition(currentquestion);
			questioncount.setText("Question "+Integer.toString(currentquestion+1)+" of "+Integer.toString(questionscursor.getCount()));
			
			//defining an order array
			int[] orderarray = {1,2,3,4};
			
			//if all answers are set to shuffle then shuffle the order array
			if(questionscursor.getInt(7) == 1) {
				shuffleArray(orderarray);
			}
			
			//setting up question as well as the answers
			questiontext.setText(questionscursor.getString(0));
			answera.setText("A. "+questionscursor.getString(orderarray[0]));
			answerb.setText("B. "+questionscursor.getString(orderarray[1]));
			answerc.setText("C. "+questionscursor.getString(orderarray[2]));
			answerd.setText("D. "+questionscursor.getString(orderarray[3]));
			
			//determining the correct answer
			int answer = questionscursor.getInt(5);
			// Shifts the zero-based index to a column: index 2 reads column 3.
			String answertext = questionscursor.getString(answer+1);
			
			// Matched by text, because shuffling moves the answers. If two answers have the same
			// text, the first button in A–D order wins.
			if(answertext.equals(questionscursor.getString(orderarray[0]))){
				answerid = answera.getId();
				correctanswer.setText("The correct answer is: "+answera.getText().toString());
			}
			else if(answertext.equals(questionscursor.getString(orderarray[1]))){
				answerid = answerb.getId();
				correctanswer.setText("The correct answer is: "+answerb.getText().toString());
			}
			else if(answertext.equals(questionscursor.getString(orderarray[2]))){
				answerid = answerc.getId();
				correctanswer.setText("The correct answer is: "+answerc.getText().toString());
			}
			else if(answertext.equals(questionscursor.getString(orderarray[3]))){
				answerid = answerd.getId();
				correctanswer.setText("The correct answer is: "+answerd.getText().toString());
			}
			
			//explanation text is set
			explanation.setText(questionscursor.getString(6));
		}
	}
	
	//saving the current state in case of rotation
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		// "Next" means this question was already scored and stored, so the saved index points at
		// the next one to avoid asking it twice.
		if(answerbutton.getText().toString().equals("Next")){
			savedInstanceState.putInt("currentquestion",currentquestion+1);
		}
		else
			savedInstanceState.putInt("currentquestion", currentquestion);
		
		savedInstanceState.putInt("correct", correct);
		savedInstanceState.putInt("incorrect", incorrect);
		
	        // Always call the superclass so it can save the view hierarchy state
	        super.onSaveInstanceState(savedInstanceState);
	}
	
	//copies the question database shipped as a raw resource to the app's database path
	private void copyDatabase(File dbFile) {
		try {
			// The databases directory may not exist yet on a first run.
			dbFile.getParentFile().mkdirs();
			InputStream in = getResources().openRawResource(R.raw.db);
			OutputStream out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// a partial copy would be taken for the database on every later start
			dbFile.delete();
		}
	}
	
	//randomizes the order array
	public static void shuffleArray(int[] ar)
	  {
	    // Fisher–Yates shuffle: each position swaps with a random index from itself to the end,
	    // which makes every order of {1,2,3,4} equally likely.
	    int n = ar.length;
	    Random rnd = new Random();
	    rnd.nextInt();
	    for (int i = 0; i < n; ++i)
	    {
	      // change is in [i, n-1]; on the last pass it equals i, and the swap does nothing.
	      int change = i + rnd.nextInt(n - i);
	      swap(ar, i, change);
	    }
	  }
	
	//swaps two ints from order array
	private static void swap(int[] ar, int i, int change)
	  {
	    int helper = ar[i];
	    ar[i] = ar[change];
	    ar[change] = helper;
	  }
	
	//performs operations on the button click
	private View.OnClickListener myButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The first tap on any answer enables submitting.
			answerbutton.setEnabled(true);
			selectedanswer = v.getId();
			
			// Only the tapped button gets the selected background; the other three are reset.
			switch(v.getId())
			{
				case R.id.answera:
					answera.setBackgroundDrawable(selected);
					answerb.setBackgroundDrawable(deselected);
					answerc.setBackgroundDrawable(deselected);
					answerd.setBackgroundDrawable(deselected);
				break;
				case R.id.answerb:
					answerb.setBackgroundDrawable(selected);
					answera.setBackgroundDrawable(deselected);
					answerc.setBackgroundDrawable(deselected);
					answerd.setBackgroundDrawable(deselected);
				break;
				case R.id.answerc:
					answerc.setBackgroundDrawable(selected);
					answerb.setBackgroundDrawable(deselected);
					answera.setBackgroundDrawable(deselected);
					answerd.setBackgroundDrawable(deselected);
				break;
				case R.id.answerd:
					answerd.setBackgroundDrawable(selected);
					answerb.setBackgroundDrawable(deselected);
					answerc.setBackgroundDrawable(deselected);
					answera.setBackgroundDrawable(deselected);
				break;
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		// The menu key returns to TrainingMenu. CLEAR_TOP removes the activities above an existing
		// menu instance, including this quiz.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			Intent intent = new Intent(getApplicationContext(),
					TrainingMenu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			handled = true;
		} else {
			// The result of super is not used, so every other key reports false.
			super.onKeyUp(keyCode, event);
		}

		return handled;
	}	
}

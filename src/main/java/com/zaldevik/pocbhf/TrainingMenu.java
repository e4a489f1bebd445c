/*
 * Main menu of the training flow. onResume enables each later stage only when the preference flag
 * for the stage before it is true. Start learning and the written exam resume progress saved by
 * TestView; with no saved progress, they open IntroPage with a title and a string resource id. The
 * login button authorises with the SDK and then opens a feed dialog; the other social button opens
 * TwitterActivity.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class TrainingMenu extends Activity{
    /**
     * Application id given to the SDK object created in onCreate.
     */
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    private Facebook mFacebook;
    
    private Button startlearning;
    private Button written;
    private Button practice;
    private Button practical;
    private Button purchase;
    
	private final static String[] PERMISSIONS = new String[] {"publish_stream"}; // Put the permissions your application needs up here 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainingmenu);

        mFacebook = new Facebook(APP_ID); //Instantiate the mFacebook object
        
		startlearning = (Button) findViewById(R.id.startlearning);
		written = (Button) findViewById(R.id.written);
		practice = (Button) findViewById(R.id.practice);
		practical = (Button) findViewById(R.id.practical);
		purchase = (Button) findViewById(R.id.purchase);
        ((Button)findViewById(R.id.facebook)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // FORCE_DIALOG_AUTH logs in through the SDK's own dialog, and the result arrives
                // in LoginDialogListener rather than in onActivityResult.
                mFacebook.authorize(TrainingMenu.this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
            }
        });
        
        ((Button)findViewById(R.id.twitter)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(TrainingMenu.this, TwitterActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		startlearning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SharedPreferences prefrences = 
					TrainingMenu.this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);
				// TestView writes reviewsaveplace for non-exam modules only. 0 means no saved
				// place, so this branch never resumes module 0.
				if (prefrences.getInt("reviewsaveplace", 0) != 0) {
					Intent intent = new Intent(TrainingMenu.this, VideoModule.class);
					Log.e("test", "module:" + prefrences.getInt("reviewsaveplace", 0));
					intent.putExtra("module", prefrences.getInt("reviewsaveplace", 0));
					intent.putExtra("istesting", prefrences.getBoolean("reviewintest", false));
					startActivityForResult(intent, 0);
	        	}
	        	else {
	        		Intent intent = new Intent(TrainingMenu.this, IntroPage.class);
	        		intent.putExtra("introtitle", "Start Learning CPR");
	        		// Passes the resource id as an int, not the text; IntroPage has to resolve it.
	        		intent.putExtra("introtext", R.string.start_learning_intro);
	        		startActivityForResult(intent, 0);
	        	}
			}
		});
		
		written.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SharedPreferences prefrences = 
					TrainingMenu.this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);

				// An exam already in progress skips the intro and reopens TestView directly in
				// exam mode (module 100).
				if (prefrences.getInt("examcurrentquestion", 0) != 0) {
	        		Intent intent = new Intent(TrainingMenu.this, TestView.class);
	        		intent.putExtra("module", 100);
	        		startActivityForResult(intent, 0);
	        	}
	        	else {
	        		Intent intent = new Intent(TrainingMenu.this, IntroPage.class);
	        		intent.putExtra("introtitle", "Take Written Exam");
	        		intent.putExtra("introtext", R.string.take_written_exam_intro);
	        		startActivityForResult(intent, 0);
	        	}
			}
		});
		
		practice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
        		// This stage always goes through its intro page; no progress is stored for it
        		// here.
        		Intent intent = new Intent(TrainingMenu.this, IntroPage.class);
        		intent.putExtra("introtitle", "Practical Exam Practice");
        		intent.putExtra("introtext", R.string.practical_exam_practice_intro);
        		startActivityForResult(intent, 0);
			}
		});
		
		practical.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
        		Intent intent = new Intent(TrainingMenu.this, IntroPage.class);
        		intent.putExtra("introtitle", "Take Practical Exam");
        		intent.putExtra("introtext", R.string.take_practical_exam_intro);
        		startActivityForResult(intent, 0);
			}
		});
		
		purchase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
        		// Opens CertRegister, which can only be reached once practicalcomplete enables
        		// this button.
        		Intent intent = new Intent(TrainingMenu.this, CertRegister.class);
        		startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences prefrences = 
			this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);
		
		// Each flag defaults to false, so on a first launch only start learning and the two social
		// buttons can be used.
		written.setEnabled(prefrences.getBoolean("startcomplete", false));
		practice.setEnabled(prefrences.getBoolean("writtencomplete", false));
		practical.setEnabled(prefrences.getBoolean("practicecomplete", false));
		purchase.setEnabled(prefrences.getBoolean("practicalcomplete", false));

		// The arrow background follows the enabled state set above, so disabled stages look greyed
		// out.
		if (!prefrences.getBoolean("startcomplete", false))
			written.setBackgroundResource(R.drawable.arrowdisabled);
		else
			written.setBackgroundResource(R.drawable.arrow);
				
		if (!prefrences.getBoolean("writtencomplete", false))
			practice.setBackgroundResource(R.drawable.arrowdisabled);
		else
			practice.setBackgroundResource(R.drawable.arrow);
		
		if (!prefrences.getBoolean("practicecomplete", false))
			practical.setBackgroundResource(R.drawable.arrowdisabled);
		else
			practical.setBackgroundResource(R.drawable.arrow);

		if (!prefrences.getBoolean("practicalcomplete", false))
			purchase.setBackgroundResource(R.drawable.arrowdisabled);
		else
			purchase.setBackgroundResource(R.drawable.arrow);
	}
	
    /**
     * Logging in from here.  This is associated with the Facebook object that
     * is trying to login.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        /**
         * Runs after a successful login. The returned values are ignored and a feed dialog with
         * fixed fields is opened.
         */
        public void onComplete(Bundle values) {                 
            /*
             * Fields for the feed post.
             */          
            Bundle params = new Bundle();
            params.putString("user_message_prompt", "AGGGGG");
            params.putString("caption","Your CPR Coach"); 
            params.putString("description","ZaldeVik for iPhone™ provides REAL-TIME feedback and instructions on CPR that empowers ANYONE to learn and practice CPR, so that they can BE READY WHEN SECONDS REALLY COUNT!!!");
            params.putString("picture","http://www.facebookmobileweb.com/hackbook/img/facebook_icon_large.png"); 
            params.putString("name","Examplecorp CPR Coach");                        
            
            /*
             * Opens the feed dialog so the user can post.
             */
            mFacebook.dialog(TrainingMenu.this, "feed", params, new SampleDialogListener());
        }
        
        /**
         * Login errors and cancels do nothing, so a failed login leaves the menu as it was with no
         * message.
         */
        public void onFacebookError(FacebookError error) {
        }

        public void onError(DialogError error) {
        }

        public void onCancel() {
        }
    }
    
    /**
     * Receives the feed dialog's outcome; only an error is logged, and a completed or cancelled
     * post has no effect.
     */
    public class SampleDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {}

        public void onFacebookError(FacebookError e) {}

        public void onError(DialogError e) {Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());}

        public void onCancel() {}
    }
}

/*
 * Collects a name and an email and, on submit, opens a share chooser for a registration email. The
 * email carries the saved test scores and attaches the compression CSV. The screen then stores the
 * name and email in the "prefrences" shared preferences. A stored name marks the user as
 * registered: onCreate forwards straight to CertView when a name exists. onResume does the same
 * once the submit handler has set resumed, which happens when the user returns from the chooser.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class CertRegister extends Activity {
	SharedPreferences prefrences;
	/**
	 * Set only after a submit with both fields filled; it makes the next onResume leave for
	 * CertView.
	 */
	private boolean resumed;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		prefrences = getSharedPreferences("prefrences", MODE_PRIVATE);
		// Any stored name other than the default "nil" means registration already happened, so
		// this form is skipped.
		if (!prefrences.getString("name", "nil").equals("nil")){
     		Intent intent = new Intent(this, CertView.class);
     		startActivityForResult(intent, 0);
     		finish();
     	}
 	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certregister);		
		final EditText namefield = (EditText)findViewById(R.id.namefield);
		final EditText emailfield = (EditText)findViewById(R.id.emailfield);
		final Button submit = (Button)findViewById(R.id.submit);
		
		
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{ 
		
				String name = namefield.getText().toString();
				String email = emailfield.getText().toString();
				
				// Both fields must be non-empty; otherwise the click does nothing and nothing is
				// saved.
				if (!name.equals("") && !email.equals("")) {
					
					// The attachment is compress.csv in this app's directory on external storage,
					// from getExternalFilesDir(null).
					File compMailFile = new File(getExternalFilesDir(null), "compress.csv");

					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CPR Certification Registration For " + name);
					String[] address = {"registration@cpr-training.example"};
					sendIntent.putExtra(Intent.EXTRA_EMAIL, address);
					// The scores come from preferences written elsewhere, and a missing key gives
					// empty text in the body.
					sendIntent.putExtra(Intent.EXTRA_TEXT, "Here are my passing test scores and compression data from the ZOLL ZaldeVik training course.  Please officially register my results and issue my Certificate of Course Completion.\r\n\r\nWritten Test Score: " + prefrences.getString("writtenscore", "")
							+" \r\nPractical Test Score: " + prefrences.getString("practicalscore", ""));
					Uri ur = Uri.fromFile(compMailFile);					
					sendIntent.putExtra(Intent.EXTRA_STREAM, ur);
					startActivity(Intent.createChooser(sendIntent, "CPR Certification Registration For " + name));
					
					
					SharedPreferences.Editor editor = prefrences.edit();
					editor.putString("name", name);
					editor.putString("email", email);
					// commit writes synchronously, so CertView and any later launch of this screen
					// see the stored name.
					editor.commit();
		
					resumed = true;
					
				}
							
			}
		});
		
	}
	@Override
    public void onResume() {
	    super.onResume();
	    if (resumed)  {
	    	Intent intent = new Intent(this, CertView.class);
     		startActivityForResult(intent, 0);
     		finish();
	    }
	    
	    
	}
}

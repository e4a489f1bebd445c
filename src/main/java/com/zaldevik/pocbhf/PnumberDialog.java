/*
 * Lets the user type a phone number and saves the text under "Phone Number" in the private
 * "prefrences" store, the same store OpenAirway reads its auto-advance flag from, then closes.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class PnumberDialog extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Window features must be requested before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pnumber);
		final EditText textcase = (EditText)findViewById(R.id.textcase);
		Button button = (Button)findViewById(R.id.dialogbutton);
		
		button.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				String value = textcase.getText().toString();
				SharedPreferences prefrences = getSharedPreferences("prefrences", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefrences.edit();
				editor.putString("Phone Number", value);
				// commit writes synchronously, so the value is saved before finish closes the
				// dialog.
				editor.commit();
				finish();
			}
		});
	}
}

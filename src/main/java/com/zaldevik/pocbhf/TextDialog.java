/*
 * Collects one line of text and saves it in the private "prefrences" file under the key named by
 * the launching intent's "title" extra, then closes the screen. That same extra sets the heading,
 * except that "Address" is shown as "Email Address" while still being saved under "Address".
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TextDialog extends Activity{ 
    @Override
    public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.textdialog);
	    
	    //getting data from intent

		Bundle savedata = getIntent().getExtras();
		final String setting = savedata.getString("title");
		
		//declaration of all textviews and buttons
		TextView title = (TextView) findViewById(R.id.title);
		final EditText textcase = (EditText) findViewById(R.id.textcase);
		Button button = (Button) findViewById(R.id.dialogbutton);

		if(setting.equals("Address"))
			title.setText("Email Address");
		else
			title.setText(setting);
		
		//saving choice to preferences
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String value = textcase.getText().toString();
				
				SharedPreferences prefrences = 
					TextDialog.this.getSharedPreferences("prefrences", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefrences.edit();
				
				// Saving again under the same key replaces the earlier value.
				editor.putString(setting, value);

				// commit writes synchronously, so the value is stored before finish closes the
				// screen.
				editor.commit();
				finish();
			}
		});
    }
}

/*
 * Lets the user pick one value for a named setting and stores it in the private "prefrences" store
 * under that setting's name. onCreate reads the name from the "title" extra and fills the spinner
 * with choices for "Units" or "CPR Guidelines". The button then saves the selection and closes the
 * screen.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerDialog extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.spinner);
		
		// The "title" extra is a precondition: it supplies both the heading and the preference
		// key.
		final String setting = getIntent().getExtras().getString("title");
		
		TextView title = (TextView)findViewById(R.id.title);
		final Spinner valuespinner = (Spinner)findViewById(R.id.spinner1);
		Button button = (Button)findViewById(R.id.dialogbutton);
		
		title.setText(setting);
		
		final ArrayList<String> mArrayList = new ArrayList<String>();
		// Any name other than these two leaves the spinner empty.
		if (setting.equals("Units")){
			mArrayList.add("English");
			mArrayList.add("Metric");
		}
		if (setting.equals("CPR Guidelines")){
			mArrayList.add("AHA");
			mArrayList.add("ERC");
		}
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
	                this, android.R.layout.simple_spinner_item, mArrayList);
		valuespinner.setAdapter(spinnerArrayAdapter);
		
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 // The selected position indexes mArrayList directly, because the adapter shows
				 // that same list in order.
				 String value = mArrayList.get(valuespinner.getSelectedItemPosition());
				 
				 SharedPreferences prefrences = getSharedPreferences("prefrences", MODE_PRIVATE);
				 Editor edittor = prefrences.edit();
				 // Saving "Metric" for "Units", for example, stores the key "Units" with the value
				 // "Metric".
				 edittor.putString(setting, value);
				 // commit writes synchronously, so the value is stored before finish closes the
				 // screen.
				 edittor.commit();
				 finish();
				
			}
		});
		
		
		
	}

}

/*
 * Shows a settings screen as a list of nineteen fixed rows, where each row's position in the
 * settings array decides both how MyCustomAdapter draws it and what onListItemClick does with a
 * tap. Stored values live in the private "prefrences" SharedPreferences file, keyed by each row's
 * label string, so the adapter and the click handler read the same keys. Taps open dialog
 * activities, launch email chooser intents for registration or for the recorded CSV files, or
 * confirm deletion of those files from the app's external files directory. onResume redraws the
 * list so rows re-read their stored values when the screen comes back from a dialog activity.
 */
package com.zaldevik.pocbhf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

/* Settings list whose rows are rendered differently for each setting type
 * (section headers, toggles, centered action buttons and value cells).
 */
public class Settings extends ListActivity {
	/**
	 * Shared file handle used by emailAccData and the two reset confirmations; each of them points
	 * it at accel.csv or compress.csv before use, and the reset callbacks set it back to null
	 * afterwards.
	 */
	File accMailFile;
	/**
	 * Selector values passed to emailAccData; any value other than ACCEL_DATA selects the
	 * compression file.
	 */
	private int COMP_DATA = 0;
	private int ACCEL_DATA = 1;
	public MyCustomAdapter adapter;
	
	   /**
	    * Row labels in display order. Positions are hard-coded in getView and onListItemClick (for
	    * example 14 is Address and 15 is Name), and the labels double as preference keys, so
	    * inserting, reordering or renaming an entry changes both behaviour and which stored value
	    * is read.
	    */
	   public String[] settings = {
			      "Emergency Calling", 
			      "Enable", 
			      "Phone Number",
			      
			      "CPR Options",
			      "Show CPR Values",
			      
			      "Auto Screen Advance",
			      "Auto Screen Advance approximates actual CPR timing.",

			      "Reset Recorded Data",
			      
			      "Reset Compression Data",
			      
			      "Reset Accelerometer Data",
			      
			      "Email Recorded Data",
			      "Send Compression Data",
			      "Send Accelerometer Data",
			      
			      "Register By Email",
			      "Address",
			      "Name",
			      "Send Registration",
			      "Units",
			      "CPR Guidelines"
			      
			   };
	   
	   

	   @Override
	   public void onCreate(Bundle savedInstanceState) {
		   // Window features must be requested before setContentView, so this call has to stay
		   // ahead of it.
		   requestWindowFeature(Window.FEATURE_NO_TITLE); 
	      super.onCreate(savedInstanceState);

	      setContentView(R.layout.settings);
	      
	      TextView title = (TextView)findViewById(R.id.textView1);
	      Typeface font = Typeface.createFromAsset(getAssets(), "thand.ttf");
	      title.setTypeface(font);
	      
	      Button instructions = (Button)findViewById(R.id.instructions);
	      instructions.setOnClickListener(new OnClickListener(){
	    	  public void onClick(View v){
	    		  Intent intent = new Intent(Settings.this, Instructions.class);
	    		  startActivity(intent);
	    	  }
	      });
	      
           // ListActivity shows this adapter in the ListView with the id android:id/list, so the
           // settings layout must contain one.
           adapter = new MyCustomAdapter(this, 
		            R.layout.settingscell, settings);

	      setListAdapter(adapter);

	   }

	   @Override
	   protected void onResume() {
	   super.onResume();
		   Log.e("TEST","TEST");
		   // Rebuilds the visible rows, so checkboxes and value cells re-read preferences after
		   // PnumberDialog, TextDialog or SpinnerDialog returns.
		   adapter.notifyDataSetChanged();
	   }
	   
	   /**
	    * The menu key returns to PocCPRActivity, and CLEAR_TOP removes activities above an
	    * existing instance instead of stacking a new one. True is returned only for the menu key;
	    * other keys go to the superclass, but false is returned for them.
	    */
	   public boolean onKeyUp(int keycode, android.view.KeyEvent event){
		   boolean v=false;
		   if (keycode == KeyEvent.KEYCODE_MENU){
			   Intent i = new Intent(getApplicationContext(),PocCPRActivity.class);
			   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   startActivity(i);
			   v=true;
		   }else{
			   super.onKeyUp(keycode, event);
		   }
		   return v;
	   }


	   /**
	    * Dispatches on position, not label. Rows 0, 1, 3, 4, 5, 6, 7, 10 and 13 match no branch,
	    * so taps on them do nothing here; the toggles change through their checkboxes instead.
	    */
	   protected void onListItemClick(ListView parent, View v, int position, 
	                                    long id) {
		   

		   if(position==2){
            	Intent intent = new Intent(Settings.this, PnumberDialog.class);
                startActivityForResult(intent, 0);
		   }
		   
		   if(position==14||position==15){
			    Intent intent = new Intent(Settings.this, TextDialog.class);
	            // The row label is the only extra sent, so the dialog learns which setting it
	            // edits from this title text.
	            intent.putExtra("title", settings[position]);
	            startActivityForResult(intent, 0);
		   }
		   
		   if(position==17||position==18){
			    Intent intent = new Intent(Settings.this, SpinnerDialog.class);
	            intent.putExtra("title", settings[position]);
	            startActivityForResult(intent, 0);
		   }
		   
		   if(position==16){
			   SharedPreferences prefrences = getSharedPreferences("prefrences", MODE_PRIVATE);
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    sendIntent.setType("text/plain");
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ZaldeVik Registration");
			    String[] address = {"registration@cprapp.example"};
			    sendIntent.putExtra(Intent.EXTRA_EMAIL, address);
			    // The body is built from the stored Name (settings[15]) and Address
			    // (settings[14]); an unset one becomes an empty string, e.g. with only a name
			    // saved the text is "Name: X" followed by an empty "Email: " line.
			    sendIntent.putExtra(Intent.EXTRA_TEXT, "Name: "+prefrences.getString(settings[15], "")+"\nEmail: "+prefrences.getString(settings[14], ""));
			    Settings.this.startActivity(Intent.createChooser(sendIntent, "ZaldeVik Registration"));
		   }
		   
		   if(position==12){
				emailAccData(ACCEL_DATA);
		   }
		   if(position==11){
			   emailAccData(COMP_DATA);
		   }
	      // The lock on PocCPRActivity.mainHandler is held only while a confirmation dialog is
	      // built and shown; the deletion itself runs later, in the Reset callback, after this
	      // block has exited.
	      synchronized(PocCPRActivity.mainHandler) {
	    	//Remove Accel Data
	    	 if(position==9){
						String msg = "Are you sure you want to erase the Accelerometer Data";
						AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
						// Not cancelable, so the dialog closes only through Reset or Cancel.
						builder
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									accMailFile = new File(getExternalFilesDir(null), "accel.csv");
									// Deletion happens only when the file exists; if it is
									// missing, Reset just closes the dialog.
									if (accMailFile.exists())
										{
											accMailFile.delete();
										}
									accMailFile=null;
									dialog.cancel();
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.show();
	    		}
	    	 	//Remove Comp Data
		    	if(position==8){
							String msg = "Are you sure you want to erase the Compression Data";
							AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
							builder
								.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										accMailFile = new File(getExternalFilesDir(null), "compress.csv");
										if (accMailFile.exists())
											{
												accMailFile.delete();
											}
										accMailFile=null;
										dialog.cancel();
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								builder.show();
			    		}
	      }
	   }
	   
	   /**
	    * Builds a send intent with a CSV from the external files directory attached as a file Uri.
	    * An accel of ACCEL_DATA (1) picks accel.csv and its recipient and subject; any other
	    * value, such as COMP_DATA (0), picks compress.csv. The file is attached whether or not it
	    * exists.
	    */
	   public void emailAccData(int accel){

		   final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		    sendIntent.setType("text/plain");
		    if(accel==ACCEL_DATA){
				accMailFile = new File(getExternalFilesDir(null), "accel.csv");
			    String[] recipients = {"AccelerometerData@cprapp.example",""};
			    sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ZaldeVik: Accelerometer Data");
			    sendIntent.putExtra(Intent.EXTRA_TEXT, "Attached is a file containing the ZaldeVik Accelerometer Data");
		    }else{
				accMailFile = new File(getExternalFilesDir(null), "compress.csv");
			    String[] recipients = {"CompressionData@cprapp.example",""};
			    sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ZaldeVik: Compression Data");
			    sendIntent.putExtra(Intent.EXTRA_TEXT, "Attached is a file containing the ZaldeVik Compression Data");
		    }
				Uri ur = Uri.fromFile(accMailFile);
				sendIntent.putExtra(Intent.EXTRA_STREAM, ur);
				startActivity(Intent.createChooser(sendIntent, "Send email..."));
	   }
	   
	   /**
	    * Draws each label with one of three row layouts chosen by position; its positions must
	    * match the settings array and onListItemClick.
	    */
	   public class MyCustomAdapter extends ArrayAdapter<String>{
		   
		   public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row always
			// gets the layout its position requires.
			View row;
			LayoutInflater inflater = getLayoutInflater();
			
			// Section headers: grey title with the value cleared.
			if(position==0||position==3||position==7||position==10||position==13){
				row = inflater.inflate(R.layout.settingscell, parent, false);
				TextView title = (TextView)row.findViewById(R.id.title);
				TextView value = (TextView)row.findViewById(R.id.value);
				title.setTextColor(Color.GRAY);
				title.setText(settings[position]);
				value.setText("");
			}else if(position==1 || position==4 || position==5){
	            row = inflater.inflate(R.layout.settingscelltoggle, parent, false);
	            RelativeLayout background = (RelativeLayout)row.findViewById(R.id.cellbg);
				TextView title = (TextView)row.findViewById(R.id.title);
				CheckBox checkbox = (CheckBox)row.findViewById(R.id.check);
				background.setBackgroundColor(Color.WHITE);
				title.setTextColor(Color.BLACK);
				title.setText(settings[position]);
		        
			    // The stored state is applied before the listener is attached, so setChecked here
			    // does not write back to preferences. A missing key reads as false.
			    final SharedPreferences prefrences = getSharedPreferences("prefrences", MODE_PRIVATE);
			    boolean enabled = prefrences.getBoolean(settings[position], false);
			    checkbox.setChecked(enabled);
			    checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences.Editor editor = prefrences.edit();
						// Each user toggle commits at once under the row label, so the next
						// getView shows the new state.
						editor.putBoolean(settings[position], isChecked);
						editor.commit();
					}
				});
			} else if(position==8||position==9||position==11||position==12||position==16){
				row = inflater.inflate(R.layout.settingscellcenter, parent, false);
				LinearLayout background = (LinearLayout)row.findViewById(R.id.cellbg);
				TextView title = (TextView)row.findViewById(R.id.title);
				background.setBackgroundColor(Color.WHITE);
				title.setTextColor(Color.BLACK);
				title.setText(settings[position]);
			}else{
	            row = inflater.inflate(R.layout.settingscell, parent, false);
	            RelativeLayout background = (RelativeLayout)row.findViewById(R.id.cellbg);
				TextView title = (TextView)row.findViewById(R.id.title);
				TextView value = (TextView)row.findViewById(R.id.value);
				
				background.setBackgroundColor(Color.WHITE);
				title.setTextColor(Color.BLACK);
				value.setTextColor(Color.BLACK);
				title.setText(settings[position]);
		        
			    // Value cells show the string stored under the row label, or nothing when no value
			    // has been saved; row 6 (the Auto Screen Advance description) also falls into this
			    // case.
			    SharedPreferences prefrences = getSharedPreferences("prefrences", MODE_PRIVATE);
			    value.setText(prefrences.getString(settings[position], ""));
			}

			return row;
		}
	   }
	   

}

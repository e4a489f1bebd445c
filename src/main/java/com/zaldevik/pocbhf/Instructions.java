/*
 * Shows a bundled HTML help page in a WebView, under a title bar set in a custom asset font with
 * the window title removed. The menu key returns to PocCPRActivity; other keys go to the
 * superclass.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class Instructions extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instructions);
		
		TextView title = (TextView)findViewById(R.id.barTextView);
		Typeface font = Typeface.createFromAsset(getAssets(), "thand.ttf");
		title.setTypeface(font);
		WebView webview = (WebView)findViewById( R.id.webview );
		WebSettings webSettings = webview.getSettings();
		
		webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
		
		webview.loadUrl( "file:///android_asset/ZaldeVik.htm" );
		
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_MENU)) {
	    	Intent intent = new Intent (this.getApplicationContext(), PocCPRActivity.class);
    		// CLEAR_TOP finishes the activities above an existing PocCPRActivity in the task
    		// rather than piling another on top.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	        return true;
	    } else 
	    	super.onKeyUp(keyCode, event);
		return false;
	}


}

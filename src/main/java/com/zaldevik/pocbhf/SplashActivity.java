/*
 * Shows the splash layout without a title bar, then after 2500 ms opens PocCPRActivity and
 * finishes, so Back does not return to the splash. onDestroy cancels the timer, so a splash closed
 * before then launches nothing.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity
{
    Context context;
    Timer myTimer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

		context = this;
		
		myTimer = new Timer();
		myTimer.schedule( new TimerTask(){
			public void run() {
				// Runs on the Timer's own background thread, not on the UI thread.
				TimerMethod();
			}
		}, 2500 );
    }   
    
    @Override
    protected void onDestroy() {
        myTimer.cancel();
        super.onDestroy();
    }

	void TimerMethod()
	{
		Intent intent = new Intent(context, PocCPRActivity.class);
		startActivity(intent);
		
	    finish();
	}
}

/*
 * Shows the Twitter home page in a full-screen WebView, zoomed out to half scale, loading a
 * status-compose URL whose status text is prefilled with a message about the app and its market
 * link.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TwitterActivity extends Activity {
	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      WebView webview = new WebView(this);
      setContentView(webview);
      
      // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
      // an external browser.
      webview.setWebViewClient(new WebViewClient());
      webview.getSettings().setSupportZoom(true); 
      webview.getSettings().setUseWideViewPort(true);
      webview.setInitialScale(50);
     
      Bundle b = getIntent().getExtras();// Get the data from prev activity
      if(b!=null){
     	 boolean cert;
     	 cert = b.getBoolean("cert", false);
      }

       webview.loadUrl("http://twitter.com/home?source=archives.gov&status=Using%20%23British%20Heart%20Foundation%20ZaldeVik%20on%20my%20Android%20phone%20to%20learn%20CPR%20chest%20compressions.%20Find%20it%20here%3A%20http%3A%2F%2Fmarket.android.com%2Fdetails%3Fid%3Dcom.zaldevik.pocbhf");
      }
   }

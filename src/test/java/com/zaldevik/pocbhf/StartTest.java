/*
 * Checks what a user meets on launch: the defaults stored on a first run, the disclaimer that
 * holds back the main buttons, the splash screen's delayed start, and the main screen's videos,
 * information page and sharing buttons. Screens open through App, and App.close destroys them
 * after each test.
 */
package com.zaldevik.pocbhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void leave() {
		App.close();
	}

	@Test
	public void firstRunStoresDefaultsAndShowsDisclaimer() throws Exception {
		// A first start writes these defaults to the app's preferences before anything is
		// accepted.
		PocCPRActivity main = App.start();
		SharedPreferences prefs = main.getSharedPreferences(PocCPRActivity.APP_PREFS, 0);
		assertEquals("999", prefs.getString("Phone Number", null));
		assertTrue(prefs.getBoolean("Enable", false));
		assertTrue(prefs.getBoolean("Auto Screen Advance", false));
		assertTrue(prefs.getBoolean("Show CPR Values", false));
		assertEquals("Metric", prefs.getString("Units", null));
		assertEquals("ERC", prefs.getString("CPR Guidelines", null));
		assertEquals("1.0", App.text(main, R.id.textVersion));

		// Until the disclaimer is accepted, the settings and CPR buttons stay disabled.
		assertFalse(main.findViewById(R.id.settings).isEnabled());
		assertFalse(main.findViewById(R.id.cprhands).isEnabled());
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(disclaimer).getMessage().toString().contains("CPR education, training and practice only"));
		// The neutral button accepts; running the looper lets the screen enable its buttons, store
		// the flag and start the intro video.
		disclaimer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.run(0);
		assertTrue(main.findViewById(R.id.settings).isEnabled());
		assertTrue(main.findViewById(R.id.cprhands).isEnabled());
		assertTrue(prefs.getBoolean("disclaimeraccepted", false));
		ShadowVideoView video = shadowOf((VideoView) main.findViewById(R.id.videoView));
		assertEquals("android.resource://com.zaldevik.pocbhf/raw/intro", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void leavingTheSplashBeforeItsDelayOpensNothing() throws Exception {
		// Opened directly and destroyed at once, before the splash timer fires.
		Activity splash = App.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		App.leave(splash);
		// Three seconds of host and thread time pass with the splash gone, and nothing may be
		// started.
		App.run(3000);
		assertNull(App.started(splash));
	}

	@Test
	public void psaAndIntroPlayTheirVideos() throws Exception {
		PocCPRActivity main = App.startAccepted();
		ShadowVideoView video = shadowOf((VideoView) main.findViewById(R.id.videoView));
		// Each video button swaps the URI of the same view, and the intro starts playing again.
		main.findViewById(R.id.psa).performClick();
		assertEquals("android.resource://com.zaldevik.pocbhf/raw/psa", video.getVideoURIString());
		main.findViewById(R.id.introvideo).performClick();
		assertEquals("android.resource://com.zaldevik.pocbhf/raw/intro", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void informationPageLoadsItsAsset() throws Exception {
		PocCPRActivity main = App.startAccepted();
		main.findViewById(R.id.bhfinfo).performClick();
		BHFInformation info = (BHFInformation) App.next(main);
		ShadowWebView web = shadowOf((android.webkit.WebView) info.findViewById(R.id.webview));
		assertEquals("file:///android_asset/bhfinfo.htm", web.getLastLoadedUrl());
		// The asset must also exist among the app's assets, not just be named by the URL.
		assertNotNull(info.getAssets().open("bhfinfo.htm"));
	}

	@Test
	public void sharingReachesTwitterAndFacebook() throws Exception {
		PocCPRActivity main = App.startAccepted();
		main.findViewById(R.id.twitter).performClick();
		TwitterActivity twitter = (TwitterActivity) App.next(main);
		// The web view is the first child of the activity's content frame.
		android.view.ViewGroup content = twitter.findViewById(android.R.id.content);
		assertTrue(shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl().startsWith("http://twitter.com/home?"));
		main.findViewById(R.id.facebook).performClick();
		// The second button leaves a feed request in the log, carrying the app's caption.
		assertTrue(App.feedShared("caption=Your CPR Coach"));
	}
}

package com.zaldevik.pocbhf;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/* Runs the app in its host as a user would: from the launcher, one screen after another. */
class App {
	/* the host plays each raw resource for this long */
	static final int MEDIA_MS = 500;

	static void registerMedia() throws Exception {
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zaldevik.pocbhf/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
	}

	/* the launcher's start: the splash screen, then the screen its timer opens */
	static PocCPRActivity start() throws Exception {
		registerMedia();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return (PocCPRActivity) open(next);
	}

	/* the main screen with its disclaimer accepted */
	static PocCPRActivity startAccepted() throws Exception {
		PocCPRActivity main = start();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		run(0);
		return main;
	}

	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/* the screen that activity started last, opened */
	static Activity next(Activity from) throws Exception {
		run(0);
		return open(shadowOf(from).getNextStartedActivity());
	}

	/* lets the host's clock and the app's timer threads run for ms */
	static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(Math.min(10, Math.max(0, end - System.currentTimeMillis())));
		} while (System.currentTimeMillis() < end);
		shadowOf(getMainLooper()).idle();
	}
}

package com.zaldevik.pocbhf;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/* Runs the app in its host as a user would: from the launcher, one screen after another. */
class App {
	/* the host plays each raw resource for this long */
	static final int MEDIA_MS = 500;

	/* the metronome's looping tick is made long: each loop of a looping
	 * player doubles the host's pending playback events */
	static void registerMedia() throws Exception {
		// Each raw resource is registered under its numeric id URI. alive gets 3600000 ms, an
		// hour, and every other sound gets MEDIA_MS.
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zaldevik.pocbhf/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(f.getInt(null) == R.raw.alive ? 3600000 : MEDIA_MS, 0));
	}

	/* the launcher's start: the splash screen, then the screen its timer opens */
	static PocCPRActivity start() throws Exception {
		registerMedia();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent next = null;
		// Polls up to 100 times at 50 ms, about 5 s, for the splash timer's start. If nothing
		// starts, next stays null and open throws a NullPointerException.
		for (int i = 0; i < 100 && next == null; i++) {
			run(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return (PocCPRActivity) open(next);
	}

	/* the main screen with its disclaimer accepted */
	static PocCPRActivity startAccepted() throws Exception {
		PocCPRActivity main = start();
		// The neutral button accepts the disclaimer. run(0) lets the looper handle what the click
		// posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		run(0);
		return main;
	}

	/**
	 * The intent must name an explicit component. setup runs create, start and resume, and the
	 * controller is kept in opened so leave and close can end it.
	 */
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		return screen.get();
	}

	static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	/* a finger's horizontal swipe across the page's gesture overlay */
	static void swipe(Activity page, boolean left) throws InterruptedException {
		View overlay = page.findViewById(R.id.gestures);
		// A 240 px stroke at y 200, in 20 moves 10 ms apart, lifted at 210 ms. A left swipe runs
		// from 280 to 40.
		float from = left ? 280 : 40, to = left ? 40 : 280, y = 200;
		long start = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 20; i++)
			overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 20, y, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + 210, MotionEvent.ACTION_UP, to, y, 0));
		// Gives whatever the swipe set off 600 ms to run.
		run(600);
	}

	/* the page's own sound player */
	static MediaPlayer player(Activity page) throws Exception {
		// Depends on the page's private field being named mPlayer. A rename throws
		// NoSuchFieldException.
		Field field = page.getClass().getDeclaredField("mPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(page);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/* the class of the screen that activity started last, or null */
	static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/* whether the Facebook stand-in was asked for a feed dialog holding text */
	static boolean feedShared(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook"))
			if (item.msg.startsWith("feed") && item.msg.contains(text))
				return true;
		return false;
	}

	/* hands a finished screen's result to the screen that started it */
	static void back(Activity to, Activity finished) {
		// The finished screen's own intent is passed back as the request intent.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/* the user leaves the screen */
	static void leave(Activity screen) {
		// Removal happens after the loop. Removing inside the for-each would throw
		// ConcurrentModificationException.
		for (ActivityController<? extends Activity> left : opened)
			if (left.get() == screen)
				left.pause().stop().destroy();
		opened.removeIf(left -> left.get() == screen);
	}

	/* shows the screen again, as when the user comes back to it */
	static void comeBack(Activity screen) {
		for (ActivityController<? extends Activity> opened : opened)
			if (opened.get() == screen)
				opened.pause().resume();
	}

	/* leaves every screen opened, as the user's going home would: their timers stop */
	static void close() {
		try {
			for (ActivityController<? extends Activity> screen : opened)
				screen.pause().stop().destroy();
		} finally {
			// The list is cleared even if a destroy throws, so the next test starts with no
			// screens.
			opened.clear();
		}
	}

	/* the screen that activity started last, opened */
	static Activity next(Activity from) throws Exception {
		// run(0) first, so a start posted to the looper is recorded before it is read.
		run(0);
		return open(shadowOf(from).getNextStartedActivity());
	}

	/* lets the host's clock and the app's timer threads run for ms */
	static void run(long ms) throws InterruptedException {
		// Real sleep runs the app's timer threads; idleFor moves the host clock. Both advance in
		// 10 ms steps, and ms rounds up to a whole step: 15 gives 20.
		for (long t = 0; t < ms; t += STEP_MS) {
			Thread.sleep(STEP_MS);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		}
		// With ms 0, only tasks already due run.
		shadowOf(getMainLooper()).idle();
	}

	static final int STEP_MS = 10;
}

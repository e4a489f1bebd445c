/*
 * Exercises the settings list from the accepted main screen: the emergency number it dials, the
 * toggles and their stored values, the registration details, the data logs it sends and deletes,
 * and the units that pick the CPR scale. Rows are fetched fresh from the list's adapter, so each
 * read reflects the current preferences, and each click is followed by a looper run. App.close
 * destroys every opened screen after each test.
 */
package com.zaldevik.pocbhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	PocCPRActivity main;

	@After
	public void leave() {
		App.close();
	}

	Settings openSettings() throws Exception {
		main = App.startAccepted();
		main.findViewById(R.id.settings).performClick();
		return (Settings) App.next(main);
	}

	static View row(Settings settings, int position) {
		// Builds a new view for the row from the adapter, with no recycled view, so the values
		// shown are read again on each call.
		ListView list = settings.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	static void click(Settings settings, int position) throws Exception {
		ListView list = settings.getListView();
		// The position doubles as the row id.
		list.performItemClick(row(settings, position), position, position);
		App.run(0);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/* the number the main screen dials, or null when it started something else */
	String dialled() throws Exception {
		App.run(0);
		// getNextStartedActivity removes the intent it returns, so each call sees only what was
		// started since the last one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Intent.ACTION_DIAL.equals(intent.getAction()) ? intent.getData().getSchemeSpecificPart() : null;
	}

	/* the text dialog or spinner dialog that a row opens, filled in and saved */
	void enter(Settings settings, int position, String value) throws Exception {
		click(settings, position);
		Activity dialog = App.next(settings);
		// A spinner dialog selects the entry whose label equals value and keeps its selection when
		// none matches; other dialogs take the text as typed.
		if (dialog instanceof SpinnerDialog) {
			Spinner spinner = dialog.findViewById(R.id.spinner1);
			for (int i = 0; i < spinner.getCount(); i++)
				if (spinner.getItemAtPosition(i).equals(value))
					spinner.setSelection(i);
		} else
			((EditText) dialog.findViewById(R.id.textcase)).setText(value);
		dialog.findViewById(R.id.dialogbutton).performClick();
		assertTrue(dialog.isFinishing());
	}

	Intent sent(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		// Sharing goes through a chooser; the intent inside it is what the tests inspect.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void emergencyCallDialsTheConfiguredNumberFromEveryScreen() throws Exception {
		Settings settings = openSettings();
		main.findViewById(R.id.configemergencycall).performClick();
		// The default number, before any change.
		assertEquals("999", dialled());
		// Row 2 holds the number; after it changes, the main screen and each listed page's call
		// button all dial the new one.
		enter(settings, 2, "112");
		main.findViewById(R.id.configemergencycall).performClick();
		assertEquals("112", dialled());
		for (Class<?> page : new Class<?>[] {instr2.class, instr3b.class, OpenAirway.class, Give2Breaths.class}) {
			App.open(new Intent(main, page)).findViewById(R.id.cfhbutton).performClick();
			assertEquals(page.getSimpleName(), "112", dialled());
		}
	}

	@Test
	public void rowsShowTheirValuesAndTogglesPersist() throws Exception {
		Settings settings = openSettings();
		SharedPreferences prefs = settings.getSharedPreferences("prefrences", 0);
		assertEquals("Emergency Calling", text(row(settings, 0), R.id.title));
		assertEquals("999", text(row(settings, 2), R.id.value));
		assertEquals("Metric", text(row(settings, 17), R.id.value));
		assertEquals("ERC", text(row(settings, 18), R.id.value));
		// Rows 1, 4 and 5 are toggles that start checked; each stores its state under its own
		// title as the key.
		for (int position : new int[] {1, 4, 5}) {
			String title = text(row(settings, position), R.id.title);
			CheckBox check = row(settings, position).findViewById(R.id.check);
			assertTrue(title, check.isChecked());
			check.performClick();
			assertFalse(title, prefs.getBoolean(title, true));
			// A freshly built row shows the stored value, not just the checkbox that was clicked.
			assertFalse(title, ((CheckBox) row(settings, position).findViewById(R.id.check)).isChecked());
		}
	}

	@Test
	public void addressAndNameGoIntoTheRegistration() throws Exception {
		Settings settings = openSettings();
		// Row 14 opens the email dialog and row 15 the name dialog; row 16 sends both as plain
		// text through a chooser.
		click(settings, 14);
		Activity dialog = App.next(settings);
		assertEquals("Email Address", text(dialog.getWindow().getDecorView(), R.id.title));
		((EditText) dialog.findViewById(R.id.textcase)).setText("ann@example.com");
		dialog.findViewById(R.id.dialogbutton).performClick();
		enter(settings, 15, "Ann Smith");
		assertEquals("ann@example.com", text(row(settings, 14), R.id.value));
		assertEquals("Ann Smith", text(row(settings, 15), R.id.value));
		click(settings, 16);
		Intent email = sent(settings);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertEquals("Name: Ann Smith\nEmail: ann@example.com", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recordedDataIsResetAndSent() throws Exception {
		Settings settings = openSettings();
		// Rows 8 and 9 reset the compression and accelerometer logs, and the rows three below
		// them, 11 and 12, send the same files.
		for (int position : new int[] {8, 9}) {
			File data = new File(settings.getExternalFilesDir(null), position == 8 ? "compress.csv" : "accel.csv");
			// A one-line file, so there is something to send and then to delete.
			new FileWriter(data).append("1,2\r\n").close();
			click(settings, position + 3);
			Intent email = sent(settings);
			assertEquals(Uri.fromFile(data), email.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals("text/plain", email.getType());
			click(settings, position);
			// Confirming the reset deletes the file.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.run(0);
			assertFalse(data.getName(), data.exists());
		}
	}

	@Test
	public void disabledCallingOpensSettingsAndCancelKeepsTheData() throws Exception {
		Settings settings = openSettings();
		((CheckBox) row(settings, 1).findViewById(R.id.check)).performClick();
		// With calling switched off in row 1, the resumed main screen's call button opens the
		// settings instead of dialling.
		App.comeBack(main);
		main.findViewById(R.id.configemergencycall).performClick();
		assertEquals(Settings.class.getName(), App.started(main));

		File data = new File(settings.getExternalFilesDir(null), "compress.csv");
		new FileWriter(data).append("1,2\r\n").close();
		click(settings, 8);
		// Cancelling the reset dialog leaves the file in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.run(0);
		assertTrue(data.exists());
	}

	@Test
	public void instructionsPageLoadsItsAsset() throws Exception {
		Settings settings = openSettings();
		settings.findViewById(R.id.instructions).performClick();
		Instructions page = (Instructions) App.next(settings);
		// The page loads a bundled HTML asset into its web view.
		assertEquals("file:///android_asset/ZaldeVik.htm", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void unitsChooseTheCprScale() throws Exception {
		Settings settings = openSettings();
		for (String units : new String[] {"English", "Metric"}) {
			// Each unit is chosen in row 17, and then a hands-only CPR screen shows only the
			// matching scale.
			enter(settings, 17, units);
			assertEquals(units, text(row(settings, 17), R.id.value));
			CPRView cpr = (CPRView) App.open(new Intent(main, CPRView.class).putExtra("hands", true));
			boolean english = units.equals("English");
			assertEquals(english, cpr.findViewById(R.id.linearLayoutScaleEnglish).getVisibility() == View.VISIBLE);
			assertEquals(!english, cpr.findViewById(R.id.linearLayoutScaleMetric).getVisibility() == View.VISIBLE);
			// Closes every screen, main and settings included, so the CPR screen's timers stop
			// before the next round.
			App.close();
		}
	}
}

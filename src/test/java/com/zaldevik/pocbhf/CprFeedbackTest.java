/*
 * Drives the CPR screen with simulated compressions and checks the rate, depth, prompts, state and
 * logs that result. Each test reaches CPR through the accepted main screen and instr5's forward
 * button, and the shared Chest collects every prompt it sees; App.close destroys every screen
 * afterwards.
 */
package com.zaldevik.pocbhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CprFeedbackTest {
	Chest chest;
	CPRView cpr;

	/* main screen first, then CPR as instr5's forward button starts it */
	CPRView openCpr(PocCPRActivity main) throws Exception {
		// Made before CPR opens, so the accelerometer is already registered when the screen looks
		// for it.
		chest = new Chest(main);
		// The hands extra picks hands-only CPR, whose banner the first test checks.
		instr5 page = (instr5) App.open(new Intent(main, instr5.class).putExtra("hands", true));
		page.findViewById(R.id.foreward).performClick();
		chest.cpr = cpr = (CPRView) App.next(page);
		return cpr;
	}

	@After
	public void leave() {
		App.close();
	}

	float shown(int id) {
		return Float.parseFloat(App.text(cpr, id));
	}

	/**
	 * A missing log counts as zero lines, so the size checks fail instead of throwing.
	 */
	static long lines(File file) throws Exception {
		return file.exists() ? Files.readAllLines(file.toPath()).size() : 0;
	}

	@Test
	public void goodCompressionsShowRateAndDepthAndAreLogged() throws Exception {
		PocCPRActivity main = App.startAccepted();
		File compress = new File(main.getExternalFilesDir(null), "compress.csv");
		File accel = new File(main.getExternalFilesDir(null), "accel.csv");
		openCpr(main);
		assertEquals("Hands-only CPR", App.text(cpr, R.id.cprbanner));
		// 110 a minute, 2.2 inches deep, for the full 9 seconds, since the supplier never ends the
		// run early.
		chest.compress(110, 2.2f, 9000, () -> false);
		assertTrue(chest.prompts.toString(), chest.prompts.contains("Start CPR"));
		float rate = shown(R.id.ratevalue), depth = shown(R.id.depthvalue);
		assertTrue("rate " + rate, rate >= 105 && rate <= 115);
		// 2.2 in less the app's 0.2 in trim, seen deeper as the app takes its
		// timer for 97 samples a second where the host's gives 100
		assertEquals(5.6, depth, 0.3);
		assertTrue(lines(compress) > 10);
		assertTrue(lines(accel) > 100);

		// no unit saved: the English scale shows, and the depth in inches
		main.getSharedPreferences("prefrences", 0).edit().remove("Units").commit();
		App.comeBack(cpr);
		chest.compress(110, 2.2f, 6000, () -> false);
		assertEquals(View.VISIBLE, cpr.findViewById(R.id.linearLayoutScaleEnglish).getVisibility());
		assertEquals(2.2, shown(R.id.depthvalue), 0.2);
	}

	@Test
	public void slowOrShallowCompressionsAreCorrectedAndStillnessIsNotCounted() throws Exception {
		openCpr(App.startAccepted());
		chest.compress(110, 2.2f, 6000, () -> false);
		assertEquals(CPRView.CPR_GUIDE, cpr.cprState);
		// Slowed to 80 a minute; the run ends as soon as the faster prompt appears, or after 20
		// seconds.
		chest.compress(80, 2.2f, 20000, () -> chest.prompts.contains("Push Faster"));
		assertTrue(chest.prompts.toString(), chest.prompts.contains("Push Faster"));
		chest.compress(110, 1.2f, 40000, () -> chest.prompts.contains("Push Harder"));
		assertTrue(chest.prompts.toString(), chest.prompts.contains("Push Harder"));
		// prompts keeps every message shown since the Chest was made, so none of the runs so far
		// showed the slower prompt.
		assertFalse(chest.prompts.contains("Push Slower"));
		// hands-only CPR has no breaths round
		assertNull(shadowOf(cpr).peekNextStartedActivity());

		App.close();
		// A fresh main screen, CPR screen and Chest, so earlier prompts and counts are gone.
		openCpr(App.startAccepted());
		// A rate and depth of zero leave the acceleration at exactly gravity, as for a phone lying
		// still; the run ends once the screen falls back to idle.
		chest.compress(0, 0, 30000, () -> cpr.cprState == CPRView.CPR_IDLE);
		assertEquals(CPRView.CPR_IDLE, cpr.cprState);
		assertFalse(cpr.tickEnabled);
		assertEquals(0, cpr.cprGetCompPCount());
	}
}

package com.zaldevik.pocbhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticalTest {
	TrainingMenu menu;
	SharedPreferences prefs;

	@Before
	public void openMenu() throws Exception {
		// Gives every raw sound a duration before any page plays it.
		App.registerMedia();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefrences", 0);
		// Marks the first two steps done and stores a written score, which the certificate email
		// later quotes.
		prefs.edit().putBoolean("startcomplete", true).putBoolean("writtencomplete", true).putString("writtenscore", "94%").commit();
	}

	@After
	public void leave() {
		App.close();
	}

	void showMenu() throws Exception {
		// Opened only after the preferences are set, because the menu's buttons depend on them.
		menu = (TrainingMenu) App.open(new Intent(RuntimeEnvironment.getApplication(), TrainingMenu.class));
	}

	/* instr4Exam -> instr5Exam -> the CPR screen in exam mode, run for seconds of compressions -> the results */
	PracticalResults exam(instr4Exam placing, int seconds) throws Exception {
		placing.findViewById(R.id.nextbutton).performClick();
		instr5Exam compressing = (instr5Exam) App.next(placing);
		// Made on the menu's context before the CPR screen opens, so the accelerometer is there
		// when that screen looks for it.
		Chest chest = new Chest(menu);
		compressing.findViewById(R.id.nextbutton).performClick();
		CPRView cpr = chest.cpr = (CPRView) App.next(compressing);
		// The banner still shows the full time here; examTime is shortened only after the screen
		// has opened.
		assertEquals("Remaining Time: 02:10", App.text(cpr, R.id.cprbanner));
		cpr.examTime = seconds;
		// 115 a minute, 2.2 inches deep, with ten seconds of slack past the exam time; the run
		// ends once the screen has started its results.
		chest.compress(115, 2.2f, (seconds + 10) * 1000, () -> shadowOf(cpr).peekNextStartedActivity() != null);
		assertTrue(cpr.isFinishing());
		return (PracticalResults) App.next(cpr);
	}

	@Test
	public void practiceOfTooFewCompressionsAsksForMore() throws Exception {
		showMenu();
		menu.findViewById(R.id.practice).performClick();
		IntroPage intro = (IntroPage) App.next(menu);
		assertEquals(menu.getString(R.string.practical_exam_practice_intro), App.text(intro, R.id.introtext));
		intro.findViewById(R.id.nextbutton).performClick();
		instr4Exam placing = (instr4Exam) App.next(intro);
		// The placement page starts its own sound when it opens.
		assertTrue(App.player(placing).isPlaying());
		placing.findViewById(R.id.foreward).performClick();
		assertEquals(instr5Exam.class.getName(), App.started(placing));
		// App.started consumed the first intent, so this check sees a second one, started by the
		// swipe alone.
		App.swipe(placing, true);
		assertEquals(instr5Exam.class.getName(), App.started(placing));
		// Five seconds at 115 a minute gives about ten compressions, far under the minimum.
		PracticalResults results = exam(placing, 5);
		assertEquals("Practical Exam Practice", App.text(results, R.id.titlebar));
		assertTrue(App.text(results, R.id.bodytext).startsWith("You did not complete the minimum number of compressions"));
		assertFalse(prefs.getBoolean("practicecomplete", false));
	}

	@Test
	public void examOfGoodCompressionsPassesAndOffersTheCertificate() throws Exception {
		// With practice already passed, the menu's practical button leads through two intro pages
		// into the exam.
		prefs.edit().putBoolean("practicecomplete", true).commit();
		showMenu();
		menu.findViewById(R.id.practical).performClick();
		IntroPage intro = (IntroPage) App.next(menu);
		intro.findViewById(R.id.nextbutton).performClick();
		intro = (IntroPage) App.next(intro);
		assertEquals(menu.getString(R.string.take_practical_exam2_intro), App.text(intro, R.id.introtext));
		intro.findViewById(R.id.nextbutton).performClick();
		// 95 seconds at 115 a minute is about 182 compressions, above the 170 needed.
		PracticalResults results = exam((instr4Exam) App.next(intro), 95);
		assertEquals("Practical Exam", App.text(results, R.id.titlebar));
		assertTrue(App.text(results, R.id.bodytext), App.text(results, R.id.bodytext).startsWith("Congratulations!  You have passed"));
		assertTrue(prefs.getBoolean("practicalcomplete", false));
		assertTrue(prefs.getString("practicalscore", "").endsWith("%"));
		// After a pass, the retry controls hide and the certificate button shows.
		assertEquals(View.INVISIBLE, results.findViewById(R.id.practicelayout).getVisibility());
		assertEquals(View.VISIBLE, results.findViewById(R.id.certbutton).getVisibility());
	}

	@Test
	public void promptsAreNotCountedAsCompressions() throws Exception {
		showMenu();
		Chest chest = new Chest(menu);
		CPRView cpr = chest.cpr = (CPRView) App.open(new Intent(menu, CPRView.class).putExtra("exam", true).putExtra("practice", true));
		// One second of exam time, with no movement at all.
		cpr.examTime = 1;
		chest.compress(0, 0, 5000, () -> shadowOf(cpr).peekNextStartedActivity() != null);
		assertTrue(chest.prompts.toString(), chest.prompts.contains("Start CPR"));
		// The default of -1 would show if no count had been saved; the prompt shown while the
		// phone lay still adds nothing to the count.
		assertEquals(0, prefs.getInt(CPRView.PREF_EXAM_COMPRESSION_COUNT, -1));
	}

	PracticalResults results(int count, int inTarget, boolean practice) throws Exception {
		// Writes the counts the CPR screen would leave and opens the results screen directly, so
		// each score can be set exactly.
		prefs.edit().putInt(CPRView.PREF_EXAM_COMPRESSION_COUNT, count).putInt(CPRView.PREF_EXAM_COMPRESSION_IN_TARGET, inTarget).commit();
		return (PracticalResults) App.open(new Intent(RuntimeEnvironment.getApplication(), PracticalResults.class).putExtra("practice", practice));
	}

	@Test
	public void scoreNeeds170CompressionsAnd84PercentInTarget() throws Exception {
		// 169 compressions, all of them in target, still fail on count alone.
		assertTrue(App.text(results(169, 169, true), R.id.bodytext).startsWith("You did not complete the minimum number"));
		assertFalse(prefs.getBoolean("practicecomplete", false));
		// 83.5% rounds to 84%
		assertTrue(App.text(results(200, 167, true), R.id.bodytext).startsWith("Congratulations!  You have achieved a passing score"));
		assertTrue(prefs.getBoolean("practicecomplete", false));
		assertFalse(prefs.getBoolean("practicalcomplete", false));

		// 166 of 200 is 83%, one point short, and outside practice this shows the retry layout
		// instead of the certificate.
		PracticalResults fail = results(200, 166, false);
		assertTrue(App.text(fail, R.id.bodytext).startsWith("You did not meet the minimum score for the practical portion"));
		assertEquals(View.VISIBLE, fail.findViewById(R.id.practicelayout).getVisibility());
		assertEquals(View.INVISIBLE, fail.findViewById(R.id.certbutton).getVisibility());
		assertFalse(prefs.getBoolean("practicalcomplete", false));
		fail.findViewById(R.id.practical).performClick();
		Intent retake = shadowOf(fail).getNextStartedActivity();
		assertEquals(instr4Exam.class.getName(), retake.getComponent().getClassName());
		// The retake is the real exam, so no practice extra is passed on.
		assertFalse(retake.getBooleanExtra("practice", false));

		// A perfect exam stores its score, and the menu then enables the certificate purchase.
		results(200, 200, false);
		assertEquals("100%", prefs.getString("practicalscore", null));
		showMenu();
		assertTrue(menu.findViewById(R.id.purchase).isEnabled());
	}

	@Test
	public void certificateIsRegisteredSavedAndShared() throws Exception {
		prefs.edit().putBoolean("practicecomplete", true).putBoolean("practicalcomplete", true).putString("practicalscore", "97%").commit();
		showMenu();
		menu.findViewById(R.id.purchase).performClick();
		CertRegister register = (CertRegister) App.next(menu);
		// Submitted first with both fields empty, then with only the name filled in; neither
		// attempt starts anything.
		register.findViewById(R.id.submit).performClick();
		((EditText) register.findViewById(R.id.namefield)).setText("Ann Smith");
		register.findViewById(R.id.submit).performClick();
		assertNull(shadowOf(register).getNextStartedActivity());
		((EditText) register.findViewById(R.id.emailfield)).setText("ann@example.com");
		register.findViewById(R.id.submit).performClick();
		// The started intent is a chooser wrapping the email, whose text ends with both scores and
		// which attaches the compression log.
		Intent email = shadowOf(register).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Written Test Score: 94% \r\nPractical Test Score: 97%"));
		assertEquals(Uri.fromFile(new File(register.getExternalFilesDir(null), "compress.csv")), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Ann Smith", prefs.getString("name", null));
		// After the pause and resume, the screen App.next finds started is the certificate view,
		// and the registration screen finishes.
		App.comeBack(register);
		CertView cert = (CertView) App.next(register);
		assertTrue(register.isFinishing());
		CertRegister again = (CertRegister) App.open(new Intent(menu, CertRegister.class));
		// A new registration screen now goes straight on to the certificate view.
		assertEquals(CertView.class.getName(), App.started(again));

		cert.findViewById(R.id.certbutton).performClick();
		assertEquals(TheCertificate.class.getName(), App.next(cert).getClass().getName());
		File saved = new File(Environment.getExternalStorageDirectory(), "certificate.png");
		// Item 0 saves the certificate as a 535 by 280 image, reports this in a toast and hands
		// the path to the media scanner.
		share(cert, 0);
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), size);
		assertEquals(535, size.outWidth);
		assertEquals(280, size.outHeight);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		// Item 1 emails the saved image with the holder's name in the subject, item 2 asks for a
		// feed dialog holding the certificate text, and item 3 opens TwitterActivity.
		share(cert, 1);
		email = shadowOf(cert).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(saved), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("CPR Certification for Ann Smith", email.getStringExtra(Intent.EXTRA_SUBJECT));
		share(cert, 2);
		assertTrue(App.feedShared("This certifies that Ann Smith has"));
		share(cert, 3);
		assertEquals(TwitterActivity.class.getName(), App.started(cert));

		// a certificate that can't be written is neither reported saved nor emailed
		saved.delete();
		saved.mkdir();
		share(cert, 0);
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
		share(cert, 1);
		assertNull(shadowOf(cert).getNextStartedActivity());
	}

	static void share(CertView cert, int item) throws Exception {
		// Opens the share dialog, clicks one list item and runs the looper so the chosen action
		// completes.
		cert.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		App.run(0);
	}
}

/*
 * Walks the hands-only CPR pages in the order given by HANDS_ONLY and the CPR-with-breaths path
 * that joins it, checking that pages advance by themselves when their audio ends, that they wait
 * when auto advance is off, and the forward and back buttons, swipes, and the menu key returning
 * to PocCPRActivity. Each test starts from App.startAccepted and writes "Auto Screen Advance" to
 * the "prefrences" preferences before any page is opened.
 */
package com.zaldevik.pocbhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {
	/* the hands-only walkthrough, in order, then the CPR screen */
	static final Class<?>[] HANDS_ONLY = {instr1.class, instr3.class, instr2.class, instr4.class, instr5.class, CPRView.class};

	PocCPRActivity main;

	@After
	public void leave() {
		App.close();
	}

	/* the main screen's Hands-only CPR button */
	Activity handsOnly(boolean autoAdvance) throws Exception {
		main = App.startAccepted();
		// Set before the button is pressed so the first page is opened with the preference already
		// stored.
		main.getSharedPreferences("prefrences", 0).edit().putBoolean("Auto Screen Advance", autoAdvance).commit();
		main.findViewById(R.id.cprhands).performClick();
		return App.next(main);
	}

	@Test
	public void pagesAdvanceByThemselvesWhenTheirAudioEnds() throws Exception {
		Activity page = handsOnly(true);
		for (int i = 0; i < HANDS_ONLY.length - 1; i++) {
			assertEquals(HANDS_ONLY[i], page.getClass());
			// Each page on the hands-only path carries the "hands" extra set to true.
			assertTrue(page.getIntent().getBooleanExtra("hands", false));
			assertTrue(App.player(page).isPlaying());
			// Runs past the media length plus 3500 ms, by which time an auto-advancing page has
			// started the next one.
			App.run(App.MEDIA_MS + 3500);
			page = App.next(page);
		}
		assertEquals("Hands-only CPR", App.text(page, R.id.cprbanner));
		// A menu key-up on any page starts the main screen.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(PocCPRActivity.class.getName(), App.started(page));
	}

	@Test
	public void buttonsMoveOnAndBackAndPagesWaitWithoutAutoAdvance() throws Exception {
		Activity page = handsOnly(false);
		for (int i = 0; i < HANDS_ONLY.length - 1; i++) {
			// The same wait with auto advance off must start nothing.
			App.run(App.MEDIA_MS + 3500);
			assertNull(App.started(page));
			page.findViewById(R.id.foreward).performClick();
			assertEquals(HANDS_ONLY[i + 1].getName(), App.started(page));
			page.findViewById(R.id.back).performClick();
			// Back finishes the page instead of starting the previous one.
			assertTrue(page.isFinishing());
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertEquals(PocCPRActivity.class.getName(), App.started(page));
			App.leave(page);
			// After leaving, App.player finds no player for the page.
			assertNull(App.player(page));
			// The page was finished by back, so the next one is opened directly, with the extra
			// the walkthrough would have passed.
			page = App.open(new Intent(main, HANDS_ONLY[i + 1]).putExtra("hands", true));
		}
	}

	@Test
	public void swipesMoveOnAndBack() throws Exception {
		main = App.startAccepted();
		main.getSharedPreferences("prefrences", 0).edit().putBoolean("Auto Screen Advance", false).commit();
		// Each pair is a page and the page a forward swipe starts; instr3b and instr3c both lead
		// to instr1, and OpenAirway leads to Give2Breaths. A backward swipe finishes the page.
		Class<?>[][] pages = {{instr1.class, instr3.class}, {instr3.class, instr2.class}, {instr2.class, instr4.class},
				{instr4.class, instr5.class}, {instr5.class, CPRView.class}, {instr3b.class, instr1.class},
				{instr3c.class, instr1.class}, {OpenAirway.class, Give2Breaths.class}};
		for (Class<?>[] pair : pages) {
			Activity page = App.open(new Intent(main, pair[0]));
			App.swipe(page, true);
			assertEquals(pair[1].getName(), App.started(page));
			App.swipe(page, false);
			assertTrue(pair[0].getName(), page.isFinishing());
		}
	}

	@Test
	public void cprWithBreathsLeadsToTheBreathsScreensAndBack() throws Exception {
		main = App.startAccepted();
		main.getSharedPreferences("prefrences", 0).edit().putBoolean("Auto Screen Advance", false).commit();
		Chest chest = new Chest(main);
		Activity page = App.open(new Intent(main, instr3b.class));
		// Six forward clicks go instr3b, instr1, instr3, instr2, instr4, instr5, CPRView.
		for (int i = 0; i < HANDS_ONLY.length; i++) {
			page.findViewById(R.id.foreward).performClick();
			page = App.next(page);
			// With a default of true, this passes only if every page carries "hands" explicitly
			// set to false.
			assertFalse(page.getIntent().getBooleanExtra("hands", true));
		}
		CPRView cpr = chest.cpr = (CPRView) page;
		assertEquals("CPR with Breaths", App.text(cpr, R.id.cprbanner));
		// The lambda reports whether the CPR screen has started another activity, and that
		// activity must be OpenAirway.
		chest.compress(110, 2.2f, 40000, () -> shadowOf(cpr).peekNextStartedActivity() != null);
		OpenAirway airway = (OpenAirway) App.next(cpr);
		assertEquals("Open Airway", App.text(airway, R.id.title));
		assertTrue(App.player(airway).isPlaying());
		airway.findViewById(R.id.foreward).performClick();
		Give2Breaths breaths = (Give2Breaths) App.next(airway);
		assertEquals("Give Two Breaths", App.text(breaths, R.id.title));
		breaths.findViewById(R.id.foreward).performClick();
		// Forward on the last breaths screen finishes it rather than starting a new page.
		assertTrue(breaths.isFinishing());
	}
}

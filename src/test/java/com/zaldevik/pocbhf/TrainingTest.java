/*
 * Drives the training course through Robolectric, from the menu through nine video modules with
 * their reviews and then the written exam, and checks what the app stores in the "prefrences"
 * shared preferences. The helpers answer and answerAll choose an answer by comparing each answer
 * view with the text of the correctanswer view, then press the shared answer button. openMenu must
 * run before anything reads the menu or prefs fields. leave calls App.close after each test.
 */
package com.zaldevik.pocbhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
	/**
	 * The answer views are scanned in this order, and answer clicks the first one that matches.
	 */
	static final int[] ANSWERS = {R.id.answera, R.id.answerb, R.id.answerc, R.id.answerd};

	TrainingMenu menu;
	SharedPreferences prefs;

	@After
	public void leave() {
		App.close();
	}

	/* the training course's launcher entry */
	TrainingMenu openMenu() throws Exception {
		menu = (TrainingMenu) App.open(new Intent(RuntimeEnvironment.getApplication(), TrainingMenu.class));
		// The preference name is spelled as the tests read it, and the same spelling is used in
		// WalkthroughTest.
		prefs = menu.getSharedPreferences("prefrences", 0);
		return menu;
	}

	/* picks the right or a wrong answer and submits it */
	static void answer(TestView test, boolean right) {
		// Strips the fixed prefix so the rest can be compared with an answer view, so "The correct
		// answer is: X" becomes "X".
		String correct = App.text(test, R.id.correctanswer).replace("The correct answer is: ", "");
		for (int id : ANSWERS)
			if (App.text(test, id).equals(correct) == right) {
				test.findViewById(id).performClick();
				break;
			}
		// The first press submits the answer, after which the button reads "Next", as
		// writtenExamIsScoredAndResumed asserts.
		test.findViewById(R.id.answerbutton).performClick();
	}

	/* answers every question left, returning the screen the test ends on */
	static Activity answerAll(TestView test, boolean right) throws Exception {
		while (!test.isFinishing()) {
			answer(test, right);
			// The second press moves on to the next question, and the loop stops once the last
			// question finishes the activity.
			test.findViewById(R.id.answerbutton).performClick();
		}
		// peekNextStartedActivity leaves the started intent queued, so App.next can still take it;
		// null means the finished test started nothing.
		return shadowOf(test).peekNextStartedActivity() == null ? null : App.next(test);
	}

	@Test
	public void learningGoesThroughTheNineModulesAndTheirReviews() throws Exception {
		openMenu().findViewById(R.id.startlearning).performClick();
		IntroPage intro = (IntroPage) App.next(menu);
		assertEquals(menu.getString(R.string.start_learning_intro), App.text(intro, R.id.introtext));
		intro.findViewById(R.id.nextbutton).performClick();
		VideoModule module = (VideoModule) App.next(intro);
		String[] titles = menu.getResources().getStringArray(R.array.module_titles);
		String[] descriptions = menu.getResources().getStringArray(R.array.module_descriptions);
		// Modules run from 1 to 9 while the title and description arrays are zero-based, hence n -
		// 1.
		for (int n = 1; n <= 9; n++) {
			assertEquals(titles[n - 1], App.text(module, R.id.titlebar));
			assertEquals(descriptions[n - 1], App.text(module, R.id.description));
			Button review = module.findViewById(R.id.takereview);
			// The review stays disabled until the video completes, and the completion listener is
			// then called directly to simulate the end of playback.
			assertFalse(review.isEnabled());
			module.findViewById(R.id.playbutton).performClick();
			ShadowVideoView video = shadowOf((VideoView) module.findViewById(R.id.videoView));
			// Module n plays raw resource "module" + n; for n = 3 that is ".../raw/module3".
			assertEquals("android.resource://com.zaldevik.pocbhf/raw/module" + n, video.getVideoURIString());
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			video.getOnCompletionListener().onCompletion(null);
			assertTrue(review.isEnabled());
			review.performClick();
			TestView test = (TestView) App.next(module);
			assertEquals("Question 1 of 2", App.text(test, R.id.titlebar));
			answerAll(test, true);
			App.back(module, test);
			assertTrue(module.isFinishing());
			// After the ninth module no further module is expected, so module is not reassigned.
			if (n < 9)
				module = (VideoModule) App.next(module);
			// Once module 2 is reviewed, module 3 has already been started. Starting again from
			// the menu resumes at titles[2]. Forward there starts nothing because module 3 is not
			// reviewed, back returns to module 2, and forward comes back to module 3, which the
			// loop then continues with as n = 3.
			if (n == 2) {
				// leaving and starting again resumes here; back and forward move between reviewed modules
				menu.findViewById(R.id.startlearning).performClick();
				module = (VideoModule) App.next(menu);
				assertEquals(titles[2], App.text(module, R.id.titlebar));
				module.findViewById(R.id.foreward).performClick();
				assertNull(shadowOf(module).getNextStartedActivity());
				module.findViewById(R.id.back).performClick();
				module = (VideoModule) App.next(module);
				assertEquals(titles[1], App.text(module, R.id.titlebar));
				module.findViewById(R.id.foreward).performClick();
				module = (VideoModule) App.next(module);
				assertEquals(titles[2], App.text(module, R.id.titlebar));
			}
		}
		// Finishing all nine reviews sets startcomplete, and the written button is checked only
		// after the menu comes back.
		assertTrue(prefs.getBoolean("startcomplete", false));
		App.comeBack(menu);
		assertTrue(menu.findViewById(R.id.written).isEnabled());
	}

	@Test
	public void writtenExamIsScoredAndResumed() throws Exception {
		openMenu();
		assertFalse(menu.findViewById(R.id.written).isEnabled());
		// Sets the flag directly instead of going through the modules; the button is then checked
		// after App.comeBack.
		prefs.edit().putBoolean("startcomplete", true).commit();
		App.comeBack(menu);
		menu.findViewById(R.id.written).performClick();
		IntroPage intro = (IntroPage) App.next(menu);
		intro.findViewById(R.id.nextbutton).performClick();
		TestView test = (TestView) App.next(intro);
		assertEquals("Question 1 of 16", App.text(test, R.id.titlebar));
		Button submit = test.findViewById(R.id.answerbutton);
		// Submit stays disabled until an answer is picked.
		assertFalse(submit.isEnabled());
		answer(test, false);
		assertTrue(App.text(test, R.id.explanation).startsWith("Incorrect. "));
		assertEquals(View.VISIBLE, test.findViewById(R.id.correctanswer).getVisibility());
		assertEquals("Next", submit.getText().toString());
		submit.performClick();
		answer(test, true);
		assertTrue(App.text(test, R.id.explanation).startsWith("Correct! "));

		// leaving mid-exam closes the question database, and coming back resumes at the next question
		App.leave(test);
		// Reads the TestView field myDataBase directly after leaving.
		assertFalse(test.myDataBase.isOpen());
		menu.findViewById(R.id.written).performClick();
		test = (TestView) App.next(menu);
		// Questions 1 and 2 were answered, so the exam resumes at question 3, and App.next(menu)
		// goes straight to the TestView without the intro page.
		assertEquals("Question 3 of 16", App.text(test, R.id.titlebar));
		WrittenResults results = (WrittenResults) answerAll(test, true);
		// Only the first answer was wrong, so 15 of 16 are right; 15/16 is 93.75%, stored as
		// "93%".
		assertTrue(App.text(results, R.id.resultstext).startsWith("Result: Pass\r\n\r\nYou answered 15 out of 16"));
		assertEquals("93%", prefs.getString("writtenscore", null));
		App.comeBack(menu);
		assertTrue(menu.findViewById(R.id.practice).isEnabled());
	}

	@Test
	public void rulesOfTheExam() throws Exception {
		openMenu();
		// a shuffled question's right answer stays right, wherever it lands
		for (int i = 0; i < 4; i++) {
			TestView test = (TestView) App.open(new Intent(menu, TestView.class).putExtra("module", 1));
			assertEquals("What does CPR stand for?", App.text(test, R.id.questext));
			for (int id : ANSWERS)
				if (App.text(test, id).endsWith("Cardiopulmonary resuscitation"))
					test.findViewById(id).performClick();
			test.findViewById(R.id.answerbutton).performClick();
			assertTrue(App.text(test, R.id.explanation).startsWith("Correct! "));
			// Clears the saved progress so each run opens again at the CPR question.
			prefs.edit().clear().commit();
		}
		// 84% passes, less fails and offers a retake of the whole exam
		WrittenResults pass = (WrittenResults) App.open(new Intent(menu, WrittenResults.class).putExtra("correct", 21).putExtra("incorrect", 4));
		assertTrue(App.text(pass, R.id.resultstext).startsWith("Result: Pass"));
		assertTrue(prefs.getBoolean("writtencomplete", false));
		prefs.edit().clear().commit();
		// Every answer in this exam is wrong, so the results read Fail and writtencomplete stays
		// false.
		TestView test = (TestView) App.open(new Intent(menu, TestView.class).putExtra("module", 100));
		WrittenResults fail = (WrittenResults) answerAll(test, false);
		assertTrue(App.text(fail, R.id.resultstext).startsWith("Result: Fail"));
		assertFalse(prefs.getBoolean("writtencomplete", false));
		fail.findViewById(R.id.retakebutton).performClick();
		// A retake restarts the whole exam at question 1 of 16.
		assertEquals("Question 1 of 16", App.text(App.next(fail), R.id.titlebar));
		// 83 of 100 is 83%, one point under the 84% that passed above, and it fails.
		WrittenResults almost = (WrittenResults) App.open(new Intent(menu, WrittenResults.class).putExtra("correct", 83).putExtra("incorrect", 17));
		assertTrue(App.text(almost, R.id.resultstext).startsWith("Result: Fail"));
	}
}

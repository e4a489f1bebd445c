package com.zaldevik.pocbhf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CprFeedbackTest {
	static final float GRAVITY = 9.81f;

	ShadowSensorManager sensors;
	Sensor accelerometer;
	CPRView cpr;
	long sampledAt;
	double phase;
	final Set<String> prompts = new LinkedHashSet<String>();

	/* main screen first, then CPR as instr5's forward button starts it */
	CPRView openCpr(PocCPRActivity main) throws Exception {
		sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		instr5 page = (instr5) App.open(new Intent(main, instr5.class).putExtra("hands", true));
		page.findViewById(R.id.foreward).performClick();
		cpr = (CPRView) App.next(page);
		sampledAt = System.nanoTime();
		return cpr;
	}

	/* the phone on the chest, moved up and down ratePerMinute times a minute,
	 * depthInches deep, sampled about every 10 ms, for ms or until done */
	void compress(float ratePerMinute, float depthInches, long ms, BooleanSupplier done) throws Exception {
		double w = 2 * Math.PI * ratePerMinute / 60.0;
		double half = depthInches * 0.0254 / 2;
		TextView message = cpr.findViewById(R.id.staticmsg);
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			long now = System.nanoTime();
			phase += w * (now - sampledAt) / 1e9;
			sampledAt = now;
			float up = (float) (-half * w * w * Math.cos(phase));

			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {0, 0, GRAVITY + up}).build());
			App.run(App.STEP_MS);
			if (message.getVisibility() == View.VISIBLE)
				prompts.add(message.getText().toString());
			if (done.getAsBoolean())
				return;
		}
	}

	@After
	public void leave() {
		App.close();
	}

	float shown(int id) {
		return Float.parseFloat(((TextView) cpr.findViewById(id)).getText().toString());
	}

	static long lines(File file) throws Exception {
		return file.exists() ? Files.readAllLines(file.toPath()).size() : 0;
	}

	@Test
	public void goodCompressionsShowRateAndDepthAndAreLogged() throws Exception {
		PocCPRActivity main = App.startAccepted();
		File compress = new File(main.getExternalFilesDir(null), "compress.csv");
		File accel = new File(main.getExternalFilesDir(null), "accel.csv");
		openCpr(main);
		assertEquals("Hands-only CPR", ((TextView) cpr.findViewById(R.id.cprbanner)).getText().toString());
		compress(110, 2.2f, 9000, () -> false);
		assertTrue(prompts.toString(), prompts.contains("Start CPR"));
		float rate = shown(R.id.ratevalue), depth = shown(R.id.depthvalue);
		assertTrue("rate " + rate, rate >= 105 && rate <= 115);
		// 2.2 in less the app's 0.2 in trim, seen deeper as the app takes its
		// timer for 97 samples a second where the host's gives 100
		assertEquals(5.6, depth, 0.3);
		assertTrue(lines(compress) > 10);
		assertTrue(lines(accel) > 100);
	}

	@Test
	public void slowOrShallowCompressionsAreCorrectedAndStillnessIsNotCounted() throws Exception {
		openCpr(App.startAccepted());
		compress(110, 2.2f, 6000, () -> false);
		assertEquals(CPRView.CPR_GUIDE, cpr.cprState);
		compress(80, 2.2f, 20000, () -> prompts.contains("Push Faster"));
		assertTrue(prompts.toString(), prompts.contains("Push Faster"));
		compress(110, 1.2f, 40000, () -> prompts.contains("Push Harder"));
		assertTrue(prompts.toString(), prompts.contains("Push Harder"));
		assertFalse(prompts.contains("Push Slower"));

		App.close();
		openCpr(App.startAccepted());
		compress(0, 0, 30000, () -> cpr.cprState == CPRView.CPR_IDLE);
		assertEquals(CPRView.CPR_IDLE, cpr.cprState);
		assertFalse(cpr.tickEnabled);
		assertEquals(0, cpr.cprGetCompPCount());
	}
}

package com.zaldevik.pocbhf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/* The phone on a chest or pillow: the host's accelerometer, moved by compressions. */
class Chest {
	static final float GRAVITY = 9.81f;

	final ShadowSensorManager sensors;
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/* the prompts the CPR screen has shown */
	final Set<String> prompts = new LinkedHashSet<String>();
	CPRView cpr;
	long sampledAt = System.nanoTime();
	double phase;

	/* before the CPR screen opens: it looks for the accelerometer when it shows */
	Chest(Context context) {
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// The sensor is added in the constructor because the CPR screen looks it up when it shows.
		sensors.addSensor(accelerometer);
	}

	/* moved up and down ratePerMinute times a minute, depthInches deep,
	 * sampled about every 10 ms, for ms or until done */
	void compress(float ratePerMinute, float depthInches, long ms, BooleanSupplier done) throws Exception {
		// At 110 a minute, w = 2π·110/60 ≈ 11.52 rad/s. half is the amplitude in metres: 2.2 in
		// gives 0.02794.
		double w = 2 * Math.PI * ratePerMinute / 60.0;
		double half = depthInches * 0.0254 / 2;
		TextView message = cpr.findViewById(R.id.staticmsg);
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			long now = System.nanoTime();
			// Phase follows real elapsed time, so the rate holds even when steps run long.
			phase += w * (now - sampledAt) / 1e9;
			sampledAt = now;
			// Second derivative of half·cos(phase). At 110/min and 2.2 in, the peak is about
			// 0.02794·132.7 ≈ 3.71 m/s².
			float up = (float) (-half * w * w * Math.cos(phase));
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {0, 0, GRAVITY + up}).build());
			App.run(App.STEP_MS);
			// Prompts are recorded only while the message is visible.
			if (message.getVisibility() == View.VISIBLE)
				prompts.add(message.getText().toString());
			if (done.getAsBoolean())
				return;
		}
	}
}

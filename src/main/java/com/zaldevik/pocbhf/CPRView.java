/*
 * Coaches chest compressions. Accelerometer readings in G go to a native detection library, and
 * the screen, metronome and voice prompts follow the results. onSensorChanged stores the latest x,
 * y, z and timestamp under the activity lock and logs each sample to the main handler. A 10 ms
 * timer posts UpdateDepth to the UI thread, which calls updateHistory; that method steps the
 * cprState machine (INIT, START, BEGIN, GUIDE, with BREATHS, PAUSE and IDLE branches) and, from
 * BEGIN on, feeds samples to the library and records each finished compression. A separate 571 ms
 * metronome timer drives metronomeBeat, which picks the animation and fades the depth bar.
 * onResume starts the sensor, timers and sound, onPause stops them, and exam mode counts down,
 * then scores the recorded compressions into preferences.
 */
package com.zaldevik.pocbhf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CPRView extends Activity implements SensorEventListener, OnCompletionListener, Animation.AnimationListener
{
	static {
		// Runs once when the class is initialised; if the library cannot be loaded, every native
		// call below fails with UnsatisfiedLinkError.
		System.loadLibrary("CPRLib-jni");
	}

	// native methods for interfacing to CPRLib-jni
	public native void cprInitModel();
	/**
	 * Takes integer axes; updateHistory passes each G value times 60 times accadj, truncated, so
	 * 0.5 G arrives as 30.
	 */
	public native void cprCalcValues(int x, int y, int z);
	/**
	 * Called on every processed sample once the library's value count has passed INIT_DURATION.
	 */
	public native void cprDetectCompressions();
	/**
	 * Called once, on the sample where the value count equals INIT_DURATION (200).
	 */
	public native void cprInitThreshold();
	/**
	 * Raw average displacement; updateHistory runs it through anchorConversion and adds
	 * depthTrimValue to get averageDepth.
	 */
	public native int cprGetCompDispAve();
	/**
	 * Checked on every processed sample; a true result records one compression with the current
	 * depth and rate.
	 */
	public native boolean cprIsCompStatusOffset();
	public native void cprSetCompStatusCompressionRateValid();
	/**
	 * Any positive count zeroes kick_SignalCompression, which hides the depth bar until the next
	 * good compression.
	 */
	public native int cprGetCompBadCount();
	public native float cprGetGRate();
	public native int cprGetValCount();
	/**
	 * Compared with lastPCount on each metronome beat to tell whether a compression happened since
	 * the last beat.
	 */
	public native int cprGetCompPCount();
	/**
	 * Set from fps in initAccelerometer before the model starts.
	 */
	public native void cprSetSampleRate(float f);
	public native float cprGetSampleRate();

	/**
	 * Debug readouts for the raw axes; they are only set to 0.00 in onCreate.
	 */
	private TextView accelXValue;
	private TextView accelYValue;
	private TextView accelZValue;
	private TextView grateValue;
	private TextView staticMsg;
	private TextView cprBannerRight;
	private TextView rateValue;
	private TextView depthValue;
	
	/**
	 * Colour, opacity and height are all set in setDepthBar.
	 */
	LinearLayout depthBar;
	ImageView handsImageView;
	ImageView ballImageView;

	/**
	 * Length in ms of the window in onSensorChanged; z calibration happens on the first sample
	 * after it ends.
	 */
	final long mSkipTime = 5000;

	/**
	 * Static, so shared by every instance; while true, updateHistory skips its processing for that
	 * tick instead of nesting it.
	 */
	static boolean processing = false;
	/**
	 * Set at the end of each 5 s sensor window and written into every compression and message log
	 * line.
	 */
	private String accelFPS;
	
	/**
	 * Latest sample, written by onSensorChanged and read by UpdateDepth on the UI thread.
	 */
	long timestamp;
	float x;
	float y;
	float z;
	/**
	 * Treated as ticks per second when converting beats and seconds into timecounts thresholds;
	 * set to 97 in onResume.
	 */
	long fps;
	long mFrames;
	/**
	 * Time of the last processed tick, used in message log lines.
	 */
	long lastT;
	long mLastTime;
	long mBaseTime;
	float accadj = 1;

	/**
	 * zcalsamples keeps the largest z seen and starts at -3 so that any real reading replaces it;
	 * after 5 s zscale becomes 1/|max|, e.g. a max of -0.98 gives about 1.02.
	 */
	float zscale = 1;
	float zcalsamples = -3;
	boolean zcaldone = false;

	static final int kMessageDuration = 3000; // in ms

	static final int GUIDE_NONE = 1;
	static final int GUIDE_RATE = 2;
	static final int GUIDE_DEPTH = 3;
	static final int GuideCOUNT = 3;

	static final int IDEAL_MIN_RATE = 100;
	static final int IDEAL_MAX_RATE = 120;
	static final int MIN_VALID_RATE = 60;
	static final int MAX_VALID_RATE = 140;

	/**
	 * setDepthBar paints the bar green when averageDepth lies in [2.0, 3.0] inclusive and red
	 * otherwise.
	 */
	static final float MIN_COMPRESSION_DEPTH = 2.0f;
	static final float MAX_COMPRESSION_DEPTH = 3.0f;
	static final float IDEAL_COMPRESSION_DEPTH = 2.2f;

	static final float MIN_VALID_DEPTH = 0.5f;
	static final float MAX_VALID_DEPTH = 3.0f;

	/**
	 * Number of samples the library collects before its threshold is initialised.
	 */
	static final int INIT_DURATION = 200;

	static final int MIN_SAMPLERATE = 70;
	
	/**
	 * The order of these values matters: inIdleMode treats anything below CPR_BEGIN (7) as idle,
	 * and updateHistory feeds the library only at 7 or above, that is in BEGIN and GUIDE.
	 */
	static final int CPR_NOT_STARTED = 1;
	static final int CPR_INIT = 2;
	static final int CPR_START = 3;
	static final int CPR_PAUSE = 4;
	static final int CPR_IDLE = 5;
	static final int CPR_BREATHS = 6;
	static final int CPR_BEGIN = 7;
	static final int CPR_GUIDE = 8;
	static final int CPRStateCOUNT = 8;

	static final int CPR_STATUS_INITIALIZE = 0;
	static final int CPR_STATUS_DETECTING = 1;
	static final int CPR_STATUS_COMPRESSION = 2;
	static final int CPR_STATUS_ONSET = 3;
	static final int CPR_STATUS_PEAK = 4;
	static final int CPR_STATUS_OFFSET = 5;

	static final int BREATH_START = 1;
	static final int BREATH_WAIT = 2;
	static final int BreathStateCOUNT = 2;
	
	static final int GUIDE_START = 1;
	static final int GUIDE_FIRST_WAIT = 2;
	static final int GUIDE_SECOND_WAIT = 3;
	static final int GUIDE_THIRD_WAIT = 4;
	static final int GUIDE_FOURTH_WAIT = 5;
	static final int GuideStateCOUNT = 5;
	
	static final int BEGIN_START = 1;
	static final int BEGIN_FIRST_WAIT = 2;
	static final int BEGIN_WAIT_FOR_AUDIO = 3;
	static final int BEGIN_SECOND_WAIT = 4;
	static final int BeginStateCOUNT = 4;

	static final int PAUSE_START = 1;
	static final int PAUSE_WAIT = 2;
	static final int PauseStateCOUNT = 2;

	/**
	 * RESET moves to ACTIVE on the next tick; ACTIVE moves to DETECTED once the motion magnitude
	 * exceeds MOTION_THRESHOLD.
	 */
	static final int MOTION_DETECTION_RESET = 1;
	static final int MOTION_DETECTION_ACTIVE = 2;
	static final int MOTION_DETECTION_DETECTED = 3;
	static final float MOTION_THRESHOLD = 0.25f;

	int guideState;
	int cprState = CPR_INIT;
	int beginState;
	int breathState;
	int pauseState;
	int detectionState;
	/**
	 * Stays between 0 and 1: raised to 1 by a detected compression, lowered after repeated missed
	 * beats, and zeroed by bad compressions or by BEGIN_START; depth is shown only while it is
	 * positive.
	 */
	int kick_SignalCompression;

	/**
	 * Holds up to 300 entries and is accessed under the activity lock by the recorder, the warm-up
	 * clear and the exam scorer.
	 */
	ArrayList<CompressionData> cds = new ArrayList<CompressionData>();
	/**
	 * Indexed by the e*Message constants, so the add order in onCreate must match their values 0
	 * to 7.
	 */
	ArrayList<CPRMessage> cprMessage = new ArrayList<CPRMessage>();

	Timer timer;

	/**
	 * Update ticks since the current state phase began; each state compares it with multiples of
	 * fps.
	 */
	int timecounts;
	/**
	 * Counts every processed tick; the first one stamps calibrationStart.
	 */
	int cal_timecounts;
	long calibrationStart;
	static final int eStartMessage = 0;
	static final int ePushSlowerMessage = 1;
	static final int ePushFasterMessage = 2;
	static final int eGoodRateMessage = 3;
	static final int ePushSofterMessage = 4;
	static final int ePushHarderMessage = 5;
	static final int eGoodDepthMessage = 6;
	static final int e2BreathsMessage = 7;
	// prompt of a data point that is a compression, not a message
	static final int eNoMessage = -1;

	/**
	 * PCount seen at the last beat that had a compression.
	 */
	int lastPCount;
	int prevGuidance;
	int missingCompressionCount;
	/**
	 * A fourth missed beat in a row (count above 3) sends the machine to CPR_PAUSE.
	 */
	static final int kBadCompressionCountLimit = 3;
	
	boolean signalDepthCompression;

	private SensorManager sensorManager = null;

	ScaleAnimation compressAnimation;
	ScaleAnimation releaseAnimation;
	AlphaAnimation exhaleAnimation;
	AlphaAnimation inhaleAnimation;
	AlphaAnimation fadeAnimation;
	MediaPlayer tickSound;
	MediaPlayer msgPlayer;
	boolean pulseAnimating = false;
	boolean needBreathsInstruction = true;
	boolean handsonly;
	boolean examMode = false;
	boolean breathsEnabled;
	boolean displayEnabled;
	Timer metronomeTimer;
	Timer compressTimer;
	Timer calTimer;
	Timer examTimer;
	Timer updateTimer;
	Timer messageTimer;
	
	boolean tickEnabled = false;

	/**
	 * Beats per minute used by BEATS_TO_SAMPLES; the 571 ms metronome period gives about 105 beats
	 * a minute.
	 */
	static final int kIdealCompressionRate = 105;
	
	static final int COMPRESSION_RATE_STATUS_VALID = 0;
	static final int COMPRESSION_RATE_STATUS_INVALID_SLOW = -2;
	static final int COMPRESSION_RATE_STATUS_INVALID_FAST = 2;
	
	static final int SECONDS_PER_MINUTE = 60;
	
	// Practical Test score Preferences
	static final String PREF_EXAM_COMPRESSION_COUNT = "ZaldeVik.PracticalTestCompressionCount";
	static final String PREF_EXAM_COMPRESSION_IN_TARGET = "ZaldeVik.PracticalTestCompressionsInTarget";

	SharedPreferences appPrefs;
	SharedPreferences.Editor appPrefsEd;
	
	// trim applied to the computed depth
	Float depthTrimValue = -.2f;

	/**
	 * Seconds left in the exam, including the 10 s warm-up.
	 */
	int examTime;
	boolean examIsPractice;

	boolean englishUnits;
	
	private PowerManager.WakeLock wl;

	/**
	 * Five anchors that pair the AnchorConversion constants with the raw values 0, 480, 1461, 2920
	 * and 3920, the same numbers given to anchorConversion.
	 */
	AnchorConversion anchors[] = new AnchorConversion[5];

	Conversion anchorConversion = null;

	Conversion depthConversion = null;

	Conversion rateConversion = null;

	// Metronome and animation handler
	private Runnable StartHandAnimation = new Runnable() {
		// Posted to the UI thread by each metronome timer tick.
		public void run() {
			metronomeBeat();
		}
	};

	/**
	 * Time of the last compress-animation end; the gap between two ends is shown in grateValue.
	 */
	long lastTick = 0;
	boolean tickPlaying = false;

	Float idealAnchorValue = new Float(1750.0);

	// Alpha and Return Variables for Depth Alpha Calculation
	Float depthAlpha = new Float(0.0);
	Float g_rate = new Float(0.0);
	Float averageDepth = new Float(0.0);

	private GestureLibrary gLib;

	// create runnable for posting
	private Runnable UpdateDepth = new Runnable() {
		// synchronized (this) here locks the Runnable object; the mutual exclusion with
		// onSensorChanged comes from updateHistory being synchronized on the activity.
		@Override
		public void run() {
			synchronized (this) {
				updateHistory(x, y, z, timestamp);
			}
		}
	};

	private Runnable ClearStaticMsg = new Runnable() {
		@Override
		public void run() {
			// clear message 
			staticMsg.setVisibility(View.INVISIBLE);
		}
	};

	// Handle gesture to exit activity if valid
	private OnGesturePerformedListener handleGestureListener = new OnGesturePerformedListener() {
		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			// Only the best prediction is used; it must be named swiperight and score above 1. The
			// activity finishes only if the gesture's left edge is at or beyond half the screen
			// height (400 px on an 800 px tall display) and no exam is running.
			ArrayList<Prediction> predictions = gLib.recognize(gesture);
			if (predictions.size() > 0) {
				Prediction prediction = predictions.get(0);
				if (prediction.score > 1 && prediction.name.matches("swiperight")) {
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int ht = displaymetrics.heightPixels;
					RectF box = gesture.getBoundingBox();
					if (box.left >= (ht / 2.0f) && !examMode) {
						finish();
					}
				}
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Get an instance of the SensorManager
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		setContentView(R.layout.cprview);
		
		// ensure CPR screen does not dim
		PowerManager pm = (PowerManager) CPRView.this.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright; it is acquired in onResume and released in onPause.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DoNotDimScreen");
		
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
		gLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// Without the gesture library the swipe exit cannot work, so the activity closes at once.
		if (!gLib.load())
			finish();

		// Add gesture recognizer
		gestures.addOnGesturePerformedListener(handleGestureListener);

		Intent intent = getIntent();
		// Intent extras choose hands-only, exam and practice-exam modes; each defaults to false.
		handsonly = intent.getBooleanExtra("hands", false);
		examMode = intent.getBooleanExtra("exam", false);
		examIsPractice = intent.getBooleanExtra("practice", false);

		// The editor is kept and reused in getCompressionsInTargetScore to store the exam score.
		appPrefs = getSharedPreferences("prefrences", MODE_PRIVATE);
		appPrefsEd = appPrefs.edit();

		// Run full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Get references to UI widgets
		depthBar = (LinearLayout) findViewById(R.id.depthbar);
		handsImageView = (ImageView) findViewById(R.id.imageViewHands);
		ballImageView = (ImageView) findViewById(R.id.imageViewBall);
		accelXValue = (TextView) findViewById(R.id.accel_x_value);
		accelYValue = (TextView) findViewById(R.id.accel_y_value);
		accelZValue = (TextView) findViewById(R.id.accel_z_value);
		grateValue = (TextView) findViewById(R.id.accel_grate_value);
		staticMsg = (TextView) findViewById(R.id.staticmsg);
		cprBannerRight = (TextView) findViewById(R.id.cprbanner);
		rateValue = (TextView) findViewById(R.id.ratevalue);
		depthValue = (TextView) findViewById(R.id.depthvalue);
		
		// Set banner
		if (handsonly)
			cprBannerRight.setText("Hands-only CPR");
		else
			cprBannerRight.setText("CPR with Breaths");

		accelXValue.setText("0.00");
		accelYValue.setText("0.00");
		accelZValue.setText("0.00");
				
		anchors[0] = new AnchorConversion();
		anchors[0].conversion = 0.0f;
		anchors[0].value = 0.0f;
	
		anchors[1] = new AnchorConversion();
		anchors[1].conversion = AnchorConversion.ANCHOR_0_5_INCHES;
		anchors[1].value = 480.0f;

		anchors[2] = new AnchorConversion();
		anchors[2].conversion = AnchorConversion.ANCHOR_1_5_INCHES;
		anchors[2].value = 1461.0f;

		anchors[3] = new AnchorConversion();
		anchors[3].conversion = AnchorConversion.ANCHOR_3_0_INCHES;
		anchors[3].value = 2920.0f;

		anchors[4] = new AnchorConversion();
		anchors[4].conversion = AnchorConversion.ANCHOR_3_0_INCHES + 1.0f;
		anchors[4].value = 3920.0f;

		// Pairs the AnchorConversion constants with raw values; low is set to the third pair, the
		// 1461 entry.
		ArrayList<ConversionPair> anchorConversionPairs = new ArrayList<ConversionPair>();
		anchorConversionPairs.add(new ConversionPair(0, 0));
		anchorConversionPairs.add(new ConversionPair(AnchorConversion.ANCHOR_0_5_INCHES, 480));
		anchorConversionPairs.add(new ConversionPair(AnchorConversion.ANCHOR_1_5_INCHES, 1461));
		anchorConversionPairs.add(new ConversionPair(AnchorConversion.ANCHOR_3_0_INCHES, 2920));
		anchorConversionPairs.add(new ConversionPair(AnchorConversion.ANCHOR_3_0_INCHES + 1.0f, 3920));
		anchorConversion = new Conversion(anchorConversionPairs);
		anchorConversion.low = anchorConversionPairs.get(2);
		
		// convert, inRange and isLow are applied to averageDepth in inches; low is the (128, 2.0)
		// pair, and isLow on it drives Push Harder and the exam's in-target test.
		ArrayList<ConversionPair> depthConversionPairs = new ArrayList<ConversionPair>();
		depthConversionPairs.add(new ConversionPair(0, 0));
		depthConversionPairs.add(new ConversionPair(32, 0.5f));
		depthConversionPairs.add(new ConversionPair(128, 2.0f));
		depthConversionPairs.add(new ConversionPair(190, 3.0f));
		depthConversionPairs.add(new ConversionPair(190, 3.0f));
		depthConversion = new Conversion(depthConversionPairs);
		depthConversion.low = depthConversionPairs.get(2); // 128 is low limit of NOT LOW
		
		// Its convert result on g_rate becomes depthAlpha, so the first values set bar opacity: 1
		// at 100 and 120, 0.4 at 60 and 140. low and high are the 100 and 120 pairs and drive the
		// Push Faster and Push Slower checks.
		ArrayList<ConversionPair> rateConversionPairs = new ArrayList<ConversionPair>();
		rateConversionPairs.add(new ConversionPair(0, 0));
		rateConversionPairs.add(new ConversionPair(.4f, 60));
		rateConversionPairs.add(new ConversionPair(1, 100));
		rateConversionPairs.add(new ConversionPair(1, 120));
		rateConversionPairs.add(new ConversionPair(.4f, 140));
		rateConversionPairs.add(new ConversionPair(.4f, 1400));
		rateConversion = new Conversion(rateConversionPairs);
		rateConversion.low = rateConversionPairs.get(2); 
		rateConversion.high = rateConversionPairs.get(3);
		
		mFrames = 0;
		mLastTime = 0;
		mBaseTime = System.currentTimeMillis();

		// Create animations for compression metronome
		compressAnimation = new ScaleAnimation(1, .9f, 1, .9f);
		compressAnimation.setDuration(240);
		compressAnimation.setAnimationListener(this);
		releaseAnimation = new ScaleAnimation(.9f, 1, .9f, 1);
		releaseAnimation.setDuration(240);
		releaseAnimation.setAnimationListener(this);
		exhaleAnimation = new AlphaAnimation(1, 0.5f);
		exhaleAnimation.setDuration(1000);
		exhaleAnimation.setAnimationListener(this);
		inhaleAnimation = new AlphaAnimation(0.5f, 1);
		inhaleAnimation.setDuration(1000);
		inhaleAnimation.setAnimationListener(this);
		fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(400);
		fadeAnimation.setAnimationListener(this);
		
		// Populate the CPR Messages
		cprMessage.add( new CPRMessage("Start CPR", "startcpr", this, R.raw.startcpr));
		cprMessage.add( new CPRMessage("Push Slower", "pushslower", this, R.raw.pushslower));
		cprMessage.add( new CPRMessage("Push Faster", "pushfaster", this, R.raw.pushfaster));
		cprMessage.add( new CPRMessage("Good Rate", "goodrate", this, R.raw.goodrate));
		cprMessage.add( new CPRMessage("Push Softer", "pushsofter", this, R.raw.pushsofter));
		cprMessage.add( new CPRMessage("Push Harder", "pushharder", this, R.raw.pushharder));
		cprMessage.add( new CPRMessage("Good Depth", "gooddepth", this, R.raw.gooddepth));
		cprMessage.add( new CPRMessage("Give 2 Breaths", "give2breaths", this, R.raw.give2breaths));
	}

	@Override
	protected void onResume() {
		super.onResume();
		wl.acquire();

		Log.e(DEBUG_TAG, "** OnResume **");
		
		// get preferences
		String units = appPrefs.getString("Units", "English");
 		LinearLayout englishScale = (LinearLayout) findViewById(R.id.linearLayoutScaleEnglish);
		LinearLayout metricScale = (LinearLayout) findViewById(R.id.linearLayoutScaleMetric);
		LinearLayout cprValues = (LinearLayout) findViewById(R.id.linearLayoutRateDepth);
		
		if (appPrefs.getBoolean("Show CPR Values", false))
			cprValues.setVisibility(View.VISIBLE);
		else
			cprValues.setVisibility(View.INVISIBLE);
		
		// Any value other than Metric shows the English scale.
		if (units.equals("Metric")) {
			englishScale.setVisibility(View.INVISIBLE);
			metricScale.setVisibility(View.VISIBLE);
		}
		else {
			englishScale.setVisibility(View.VISIBLE);
			metricScale.setVisibility(View.INVISIBLE);			
		}


		// Set 97Hz sampling rate
		fps = 97;

		// Listener for sensor data
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

		// breaths only active if not hands only and not in exam mode
		if (handsonly)
			breathsEnabled = false;
		else if (examMode)
			breathsEnabled = false;
		else 
			breathsEnabled = true;

		// Leaves cprState at CPR_INIT, so the next processed tick reinitialises the native model.
		initAccelerometer();

		// create can return null, so tickEnabled is set only when the sound exists.
		tickSound = MediaPlayer.create(this, R.raw.alive);
		if (tickSound != null) {
			tickSound.setOnCompletionListener(this);
			tickSound.setLooping(true);
			tickEnabled = true;
		}
		if(PocCPRActivity.mainHandler!=null)
		{
			Message msg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_LOG_NEW_SESSION);
			PocCPRActivity.mainHandler.sendMessage(msg);	
		}
	
		// start the metronome
		startMetronome();
		
		// Start timer for periodic CPR results
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer.purge();
		}
		updateTimer = new Timer();
		// Fires at once and then every 10 ms; each tick only posts UpdateDepth to the UI thread.
		updateTimer.scheduleAtFixedRate(new TimerTask(){
			public void run() 
			{
				updateTimerTick();
			}
		}, 0, 10);
		
		// reset values
		averageDepth = 0.0f;
		g_rate = 0.0f;
	}

	@Override
	protected void onPause() {
		wl.release();
		stopMetronome();

		// release media players
    	if (msgPlayer != null) {
    		msgPlayer.release();
    		msgPlayer = null;
    	}
    	if (tickSound != null) {
			tickSound.release();
			tickSound = null;
			tickPlaying = false;
    	}
		// release update timer
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer.purge();
			updateTimer = null;
		}

		// release practical test timer
		if (examTimer != null) {
			examTimer.cancel();
			examTimer.purge();
			examTimer = null;
		}
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * The menu key returns to the main activity, clearing the activities above it, and finishes
	 * this one.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			Intent intent = new Intent(getApplicationContext(),PocCPRActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		tickSound.setVolume(1, 1);
		
		if (mp == msgPlayer) {
    		msgPlayer.release();
    		msgPlayer = null;			
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		// Same lock as the synchronized updateHistory, so a sample is never half-updated while
		// being read.
		synchronized (this) {
			// Milliseconds since onCreate set mBaseTime.
			timestamp = System.currentTimeMillis() - mBaseTime;
					
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				// scale acceleration to units of G (was m/s^2)
				x = sensorEvent.values[0] / 10.0f;
				y = sensorEvent.values[1] / 10.0f;
				z = sensorEvent.values[2] / -10.0f;
				// track the largest z reading for calibration
				if (z > zcalsamples) {
					zcalsamples = z;
				}							
				String tmp = "";
				// CSV log line: timestamp,x,y,z.
				tmp += Long.toString(timestamp) + "," + Float.toString(x) + "," + Float.toString(y) + "," + Float.toString(z);
				tmp += "\r\n";

				// pass the sample line to the main handler
				if(PocCPRActivity.mainHandler!=null)
				{
					Message msg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_LOG_ACCEL_DATA, tmp);
					PocCPRActivity.mainHandler.sendMessage(msg);
				}

				// Within the 5 s window only frames are counted; the first sample after it runs
				// the one-time z calibration and starts a new window.
				if ((timestamp - mLastTime) < mSkipTime) {
					mFrames++;
				} else {
					if (!zcaldone) {
						zscale = 1.0f / Math.abs(zcalsamples);
						zcaldone = true;
					}
					mFrames++;
					mFrames = 0;
					mLastTime = timestamp;
					accelFPS = String.format("FPS = %d", fps);
				}
			}
		}
	}

	// data recorder keeping at most 300 samples, dropping the oldest
	private void recordDataPoint(CompressionData cd)
	{
		// Holds the activity lock so that exam scoring and the warm-up clear never see a list
		// mid-change.
		synchronized (this) {
			if (cds.size() == 300)
				cds.remove(0);
			cds.add(cd);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	/**
	 * Stops the beat timer, clears both animations and pauses the tick sound.
	 */
	public void stopMetronome()
	{
        if (metronomeTimer != null)
        {
    		metronomeTimer.cancel();
    		metronomeTimer.purge();
    		metronomeTimer = null;
        }
		handsImageView.clearAnimation();
		ballImageView.clearAnimation();
		tickSound.pause();
	}
	
	/**
	 * A 571 ms period gives 60000 / 571, about 105 beats per minute, matching
	 * kIdealCompressionRate.
	 */
	public void startMetronome()
	{
		// start metronome
		metronomeTimer = new Timer();
		metronomeTimer.schedule(new TimerTask(){
			public void run() 
			{
				metronomeTimerTick();
			}
		}, 0, 571);

		lastTick = System.currentTimeMillis();
		handsImageView.setVisibility(View.VISIBLE);
		handsImageView.startAnimation(compressAnimation);
	}

	/**
	 * Runs on the timer thread, so the beat itself is posted to the UI thread.
	 */
	public void metronomeTimerTick() {
		// do UI processing
		runOnUiThread(StartHandAnimation);
	}
	
	private void bullsEye_ClearAnimatedObjects ()
	{
		// cancel all animations
		handsImageView.clearAnimation();
		handsImageView.setVisibility(View.INVISIBLE);
		// The ball is left alone while its breath pulse is playing in breaths mode, so the pulse
		// is not cut short.
		if (!pulseAnimating || !inTwoBreathsMode()) {
			ballImageView.clearAnimation();
			ballImageView.setVisibility(View.INVISIBLE);
			pulseAnimating = false;
		}
	}
	
	private void bullsEye_Compress_HandsAnimation ()
	{
		// cancel ball animation
		ballImageView.clearAnimation();
		ballImageView.setVisibility(View.INVISIBLE);
		pulseAnimating = false;
		
		// paint out animated hands
		handsImageView.setVisibility(View.VISIBLE);
		handsImageView.startAnimation(compressAnimation);		
	}
	
	private void bullsEye_Compress_PulseAnimation ()
	{
		// make sure hands are not animating
		handsImageView.clearAnimation();
		handsImageView.setVisibility(View.INVISIBLE);
		
		// paint ball pulse if not already animation
		ballImageView.setVisibility(View.VISIBLE);
		
		if (tickPlaying) {
			tickPlaying = false;
			tickSound.pause();
		}
		
        if (!pulseAnimating)
        {
			ballImageView.startAnimation(exhaleAnimation);
			pulseAnimating = true;
        }
	}
	
	private void setDepthBar()
	{
		if (averageDepth >= MIN_COMPRESSION_DEPTH && averageDepth <= MAX_COMPRESSION_DEPTH) {
			depthBar.setBackgroundColor(android.graphics.Color.argb((int)(255.0f*depthAlpha), 0, 255, 0));
		} else {
			depthBar.setBackgroundColor(android.graphics.Color.argb((int)(255.0f*depthAlpha), 255, 0, 0));
		}
		
		// set bar height
		String units = appPrefs.getString("Units", "English");
		ViewGroup.LayoutParams lp = depthBar.getLayoutParams();

		int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 191, getResources().getDisplayMetrics());
		lp.height = (int) (barHeight * (averageDepth / 3.0)); 
		depthBar.setLayoutParams(lp);
		
		// set rate text (no unit scaling for rate)
		rateValue.setText(Integer.toString(g_rate.intValue()));
		
		// set depth text
		Float tmp = new Float(averageDepth);
		if (units.equals("Metric"))
			tmp *= 2.54f;
		tmp *= 10.0f;	// scale depth value 
		Float tmp1 = new Float(tmp.intValue());
		Float tmp2 = tmp1/(10.0f);
		depthValue.setText(tmp2.toString());
}
	
	private void metronomeBeat()
	{
		playTick();

		if (inBeginMode()) {
			bullsEye_Compress_HandsAnimation();
		} else if (inTwoBreathsMode()) {
			bullsEye_Compress_PulseAnimation();
		} else if (inIdleMode()) {
    		if (tickPlaying) {
    			tickPlaying = false;
    			tickSound.pause();
    		}
			handsImageView.setVisibility(View.VISIBLE);
			ballImageView.setVisibility(View.INVISIBLE);
			averageDepth = 0.0f;
			g_rate = 0.0f;
			setDepthBar();
		} else {
			// check to see if PCount is moving
			if ((cprGetCompPCount() == lastPCount) && (cprState != CPR_BEGIN))
			{
				// pcount has not changed
				missingCompressionCount++;
				if (missingCompressionCount > 1) {
					if (kick_SignalCompression > 0)
						kick_SignalCompression--;
				}
			}
			else
			{
				// compression happened, zero missing count
				lastPCount = cprGetCompPCount();					
				missingCompressionCount = 0;
			}
			
			// After 4 missed beats in a row, the count is resynced and the pause sequence starts.
			if (missingCompressionCount > kBadCompressionCountLimit) 
			{
				// too many missing compressions, enter pause state
				lastPCount = cprGetCompPCount();
				missingCompressionCount = 0;
				cprState = CPR_PAUSE;
				pauseState = PAUSE_START;
			}
			
			// Zeroed each beat so the bar stays invisible unless a compression is locked and the
			// rate is valid.
			depthAlpha = 0.0f;

			// only set values if we have locked on to compression rate

			if (kick_SignalCompression > 0) {
				signalDepthCompression = rateConversion.isValid(g_rate);
				if(signalDepthCompression)
					depthAlpha = rateConversion.convert(g_rate);
			}

			bullsEye_Compress_HandsAnimation();
		}
	}
	
	private void playTick ()
	{
		if (tickEnabled) {
    		if (!tickPlaying) {
    			if (tickSound != null)
    				tickSound.start();
        		tickPlaying = true;
    		}
		} else {
			tickPlaying = false;
			// pause and reset tick sound
			if (tickSound != null) {
				tickSound.pause();
				tickSound.seekTo(0);
			}
		}		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == compressAnimation) {
			long thisTick = System.currentTimeMillis();
			String gtmp = Long.toString(thisTick - lastTick);
			
			grateValue.setText(gtmp);
			lastTick = thisTick;
			
			// setting depth bar now does rate setting as well
			setDepthBar();
			handsImageView.startAnimation(releaseAnimation);
			depthBar.startAnimation(fadeAnimation);
		} else if (animation == releaseAnimation) {
			// Nothing to do
		} else if (animation == exhaleAnimation) {
			ballImageView.startAnimation(inhaleAnimation);
		} else if (animation == inhaleAnimation) {
			pulseAnimating = false;			
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	private int BEATS_TO_SAMPLES(int beats)
	{
		return (int)((beats * fps * SECONDS_PER_MINUTE) / kIdealCompressionRate);
	}

	// initializing sensor data
	private void initAccelerometer() {
		// initialize model variables
		cprState = CPR_NOT_STARTED;
		cprSetSampleRate(fps);
		cprState = CPR_INIT;
	}

	private void updateTimerTick() {
		// send timer event to main
		runOnUiThread(UpdateDepth);	
	}

	private synchronized void updateHistory(float x, float y, float z, long t)
	{
		// sample data to see if we are still detecting motion 
		if (detectionState == MOTION_DETECTION_RESET)
			detectionState = MOTION_DETECTION_ACTIVE;
		else if (detectionState == MOTION_DETECTION_ACTIVE) {
			// check for significant motion above gravity (calibrated to 0)
			double r2 = Math.sqrt(x * x + y * y + (z + 1.0) *(z + 1.0));
			if (MOTION_THRESHOLD < r2)
				detectionState = MOTION_DETECTION_DETECTED;
		}

		// if block is true while in processing the timer request is dropped
		if (processing == false) {
			processing = true;
			lastT = t;

			if (cal_timecounts == 0)
				calibrationStart = t;

			cal_timecounts++;
			timecounts++;

			switch(cprState) {
			case CPR_IDLE:
				// look for motion to enter state machine
				if (motionWasDetected()) {
					timecounts = 0;
					cprState = CPR_BEGIN;
					beginState = BEGIN_START;
				}
				break;
			case CPR_BEGIN:
				// process processing
				beginningCPR();
				break;
			case CPR_BREATHS:
				giveTwoBreaths();
				break;
			case CPR_INIT:
				// initialize CPR
				cprInitModel();

				if (examMode) {
					// start exam mode timer
					startExamTimer();
				}

				// enter START state
				detectionState = MOTION_DETECTION_DETECTED;
				cprState = CPR_START;
				break;
			case CPR_PAUSE:
				// process pause
				pausingCPR();
				break;

			case CPR_START:
				// look for motion to enter state machine
				if (motionWasDetected()) {
					timecounts = 0;
					startRateMessage(eStartMessage);
					cprState = CPR_BEGIN;
					beginState = BEGIN_START;
				}
				break;
			case CPR_GUIDE:
				// process processing
				guideCPR();
				break;
			}

			// Only BEGIN (7) and GUIDE (8) pass this test, so the library sees no samples during
			// breaths, pause or idle.
			if (cprState >= CPR_BEGIN) {

				cprCalcValues((int)(60*(x * accadj)),(int)(60*(y * accadj)), (int)(60*(z * accadj)));
				
				// The first 200 samples only build the model; thresholds are set on the 200th and
				// detection runs from the 201st on.
				if (cprGetValCount() == INIT_DURATION) {
					cprInitThreshold();
				} else if (cprGetValCount() > INIT_DURATION){
					cprDetectCompressions();
				}
				
				if (cprIsCompStatusOffset()) {
					// Converts the raw displacement to inches, then applies the -0.2 trim, so a
					// converted 2.4 is stored as 2.2.
					averageDepth = anchorConversion.convert(cprGetCompDispAve());
					averageDepth += depthTrimValue;
					g_rate = cprGetGRate();

					if (kick_SignalCompression < 1)
						kick_SignalCompression++;

					// CSV log line: time, FPS text, depth, rate.
					String tmp = "";
					tmp += Long.toString(t) + ',';
					tmp += accelFPS + ',';
					tmp += averageDepth.toString() + ',';
					tmp += g_rate.toString();				
					tmp += "\r\n";

					// pass the compression line to the main handler
					if(PocCPRActivity.mainHandler!=null)
					{
						Message msg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_LOG_COMP_DATA, tmp);
						PocCPRActivity.mainHandler.sendMessage(msg);
					}

					// Populate data structure and update UI
					CompressionData compressionData = new CompressionData();
					{
						compressionData.timestamp = t;
						compressionData.depth = averageDepth;
						compressionData.rate = g_rate;
						compressionData.sampleRate = fps;
						compressionData.prompt = eNoMessage;
					}

					// record data point to array list
					recordDataPoint(compressionData);
				}

				// Any bad compression removes the lock, so the depth bar stays hidden until the
				// next detected compression.
				if (cprGetCompBadCount() > 0) {
					kick_SignalCompression = 0;
				}
			}
			processing = false;
		}
	}

	
private void pausingCPR()
{
	switch (pauseState) {
	case PAUSE_START:
			// initialize start state
			pauseCPR();
			// disable ticking
			tickEnabled = false;
			timecounts = 0;
			pauseState = PAUSE_WAIT;
			break;
		case PAUSE_WAIT:
			// wait before returning to the start state
			if(timecounts > fps * 2.5)
			{
				detectionState = MOTION_DETECTION_DETECTED;
				cprState = CPR_START;
			}
			break;
	}
}

private void beginningCPR()
{
	switch (beginState) {
		case BEGIN_START:
			tickEnabled = true;
			resetMotionDetection();
			timecounts = 0;
			beginState = BEGIN_FIRST_WAIT;
			kick_SignalCompression = 0;
			break;
		case BEGIN_FIRST_WAIT:
			if (timecounts > (BEATS_TO_SAMPLES(5)))
			{
				if (motionWasDetected()) {
					cprState = CPR_GUIDE;
					guideState = GUIDE_START;
				} else {
					// disable ticking
					tickEnabled = false;
					startRateMessage(eStartMessage);
					timecounts = 0;
					beginState = BEGIN_WAIT_FOR_AUDIO;
				}
			}
			break;
		case BEGIN_WAIT_FOR_AUDIO:
			if (timecounts > (3 * fps)) {
				tickEnabled = true;
				resetMotionDetection();
				timecounts = 0;
				beginState = BEGIN_SECOND_WAIT;
			}
			break;
		case BEGIN_SECOND_WAIT:
			if (timecounts > (BEATS_TO_SAMPLES(5)))
			{
				if (motionWasDetected()) {
					cprState = CPR_GUIDE;
					guideState = GUIDE_START;
				} else {
					// disable ticking
					tickEnabled = false;
					cprState = CPR_IDLE;
				}
			}
			break;
	}
}

private void guideCPR()
{
	switch (guideState) {
		case GUIDE_START:
			timecounts = 0;
			prevGuidance = GUIDE_NONE;
			cprSetCompStatusCompressionRateValid();
			guideState = GUIDE_FIRST_WAIT;
			break;
		case GUIDE_FIRST_WAIT:
			if (timecounts >= (BEATS_TO_SAMPLES(7)))
			{
				checkRate();
				// A rate prompt takes priority; depth is checked only if no rate prompt was given.
				if (prevGuidance != GUIDE_RATE)
					checkDepth();

				guideState = GUIDE_SECOND_WAIT;
			}
			break;
		case GUIDE_SECOND_WAIT:
			if (timecounts >= (BEATS_TO_SAMPLES(15)))
			{
				recheckCPR();
				guideState = GUIDE_THIRD_WAIT;
			}
			break;
		case GUIDE_THIRD_WAIT:
			if (timecounts >= (BEATS_TO_SAMPLES(22)))
			{
				recheckCPR();
				guideState = GUIDE_FOURTH_WAIT;
			}
			break;
		case GUIDE_FOURTH_WAIT:
			if (timecounts >= (BEATS_TO_SAMPLES(30)))
			{
				if (breathsEnabled) {
					cprState = CPR_BREATHS;
					breathState = BREATH_START;
				} else {
					// restart guidance
					guideState = GUIDE_START;
				}
			}
			break;
	}
}

private void recheckCPR()
{
	if (GUIDE_NONE == prevGuidance) {
		checkRate();
		if (prevGuidance != GUIDE_RATE)
			checkDepth();
	} else if (GUIDE_RATE == prevGuidance) {
		if (rateConversion.inRange(g_rate)) {
				//in range 
				startRateMessage (eGoodRateMessage);
				prevGuidance = GUIDE_NONE;
		} else
			checkRate();
	} else if (GUIDE_DEPTH == prevGuidance) {
		if (depthConversion.inRange(averageDepth)) {
			// in range depth
			startDepthMessage(eGoodDepthMessage);
			prevGuidance = GUIDE_NONE;
		} else {
			checkDepth();
		}
	}
}


private void giveTwoBreaths()
{
	switch (breathState) {
		case BREATH_START:
			tickEnabled = false;
			if (needBreathsInstruction) {
				if (!examMode) {
					// start activity to walk the user through the breaths instructions
					needBreathsInstruction = false;

					Intent intent = new Intent(this, OpenAirway.class);
					intent.putExtra("hands", handsonly);
					intent.putExtra("instr", false);
					startActivityForResult(intent, 0);
					breathState = BREATH_WAIT;
				}
			} else {
				if (!examMode) {
					// we come back here to perform a reset, so do another round of guidance
					cprInitModel();
					startRateMessage(e2BreathsMessage);
					averageDepth = 0.0f;
					g_rate = 0.0f;
					setDepthBar();
					breathState = BREATH_WAIT;
					timecounts = 0;
				}
			}
			break;
		case BREATH_WAIT:
			if (!examMode) {
				tickEnabled = false;
				if (timecounts >= 7 * fps) {
					cprState = CPR_BEGIN;
					beginState = BEGIN_START;
				}
			}
			break;
	}
}

private void checkRate()
{
	// test for fast compression rate
	if (rateConversion.isHigh(g_rate) 
			&& !appPrefs.getString("CPR Guidelines", "AHA").equals("AHA")) {
		startRateMessage(ePushSlowerMessage);
		prevGuidance = GUIDE_RATE;
		cprSetCompStatusCompressionRateValid();
	} else if (rateConversion.isLow(g_rate)) {
		startRateMessage(ePushFasterMessage);
		prevGuidance = GUIDE_RATE;
		cprSetCompStatusCompressionRateValid();
	}
}

private void checkDepth()
{
	if (depthConversion.isLow(averageDepth)) {
		startDepthMessage(ePushHarderMessage);
		prevGuidance = GUIDE_DEPTH;
	}
}

private void pauseCPR()
{
	// pause CPR in CPRLIB
	cprInitModel();
}

private void resumeCPR()
{
	cprInitModel();
	// set to detection to handle wake from rest
	cprState = CPR_START;
} 

private boolean inIdleMode ()
{
	return cprState < CPR_BEGIN;
}

private boolean inBeginMode ()
{
	return cprState == CPR_BEGIN;
}

private boolean inTwoBreathsMode ()
{
	return cprState == CPR_BREATHS;
}

private void resetMotionDetection ()
{
	detectionState = MOTION_DETECTION_RESET;
}

private boolean motionWasDetected ()
{
	return detectionState == MOTION_DETECTION_DETECTED;
}

private void startRateMessage (int message)
{
	startDepthMessage(message);
}

private void startDepthMessage (int message)
{
	CPRMessage msg = cprMessage.get(message);

	recordMessage(message);
	
	// A soundId of 0 means text only, with no audio.
	if (msg.soundId != 0) {
		tickSound.setVolume(0.3f, 0.3f);
		if (msgPlayer != null) {
			msgPlayer.release();
		}
		msgPlayer = MediaPlayer.create(this, msg.soundId);
		msgPlayer.setOnCompletionListener(this);
		msgPlayer.seekTo(0);
		msgPlayer.start();		
	}
	
	String tmp = String.format("%d,%s,%f,%f,%s\r\n",lastT,accelFPS,averageDepth,g_rate,msg.text);
	// pass the message line to the main handler
	if (PocCPRActivity.mainHandler != null)
	{
		Message hMsg = PocCPRActivity.mainHandler.obtainMessage(PocCPRActivity.MESSAGE_LOG_COMP_DATA, tmp);
		PocCPRActivity.mainHandler.sendMessage(hMsg);
	}
	displayDepthMessage(msg.text);
}

private void displayDepthMessage (String message)
{
	staticMsg.setText(message);
	staticMsg.setVisibility(View.VISIBLE);
	
	// Each call creates a new one-shot timer; the text hides 3 s after the latest call's timer
	// fires.
	messageTimer = new Timer();
	messageTimer.schedule(new TimerTask(){
		public void run() 
		{
			endDepthMessage();
		}
		}, kMessageDuration);
}

private void endDepthMessage ()
{
	runOnUiThread(ClearStaticMsg);
	messageTimer = null;
}

private void recordMessage (int message)
{
	// Populate data structure and update UI
	CompressionData compressionData = new CompressionData();
	{
		compressionData.timestamp = timestamp;
		compressionData.depth = averageDepth;
		compressionData.rate = g_rate;
		compressionData.sampleRate = fps;
		compressionData.prompt = message;
	}

	// record data point to array list
	recordDataPoint(compressionData);
}

private void updateExamTime ()
{
	final long min = examTime / 60;
	final long sec = examTime % 60;
	final String str = String.format("Remaining Time: %02d:%02d", min, sec);
	runOnUiThread( new Runnable() { public void run () { cprBannerRight.setText(str); } } );	
}

private void startExamTimer ()
{
	if (examMode == true) {
		cprBannerRight.setBackgroundColor(android.graphics.Color.GRAY);
		cprBannerRight.setTextColor(android.graphics.Color.WHITE);
		// two minutes plus 10 seconds of warmup
		examTime = (120 + 10);
		updateExamTime();
		examTimer =  new Timer();
		examTimer.schedule(new TimerTask(){ public void run () { examTimerTick(); } }, 1000, 1000);
	}
}

private void examTimerTick ()
{
	examTime--;
	
	if (examTime < 0) {
		cprState = CPR_NOT_STARTED;
		
		if (examTimer != null) {
			examTimer.purge();
			examTimer.cancel();
			examTimer = null;
		}

		// Count compressions and count in-target;  Write results to Prefs.
		getCompressionsInTargetScore();

    	examMode = false;
		if (examIsPractice) {
			Intent intent = new Intent(this, PracticalResults.class);
			intent.putExtra("practice",true);
			startActivityForResult(intent, 0);
    		finish();
    	} else {
			// Branch to test result view activity
			Intent intent = new Intent(this, PracticalResults.class);
			intent.putExtra("practice",false);
			startActivityForResult(intent, 0);
    		finish();    		
    	}
	} else {
		updateExamTime();

		// clear out warmup from list
		if (examTime == 120) {
			synchronized (this) {
				cds.clear();
			}
			// log event for warmup marker in log
			recordMessage(eStartMessage);
		}
	}
}

private void getCompressionsInTargetScore () {
	// Counts only compression entries. One is in target when the rate is in range and the depth is
	// not low, and only the last 300 entries kept by recordDataPoint are counted.
	int inTargetCount = 0;
	int totalCount = 0;

	synchronized (this) {
		for (int i = 0; i < cds.size(); i++) {
			CompressionData cd = cds.get(i);
			if (cd.prompt != eNoMessage)
				continue;
			totalCount++;
			if (rateConversion.inRange(cd.rate) && !depthConversion.isLow(cd.depth))
				inTargetCount++;
		}
	}

	appPrefsEd.putInt(PREF_EXAM_COMPRESSION_COUNT, totalCount);
	appPrefsEd.putInt(PREF_EXAM_COMPRESSION_IN_TARGET, inTargetCount);
	appPrefsEd.commit();		
}
	
/**
 * Log tag used by onResume.
 */
public static final String DEBUG_TAG = "AccelerometerTest";
}

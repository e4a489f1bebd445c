/* CPRLib-jni: compression detector behind CPRView.
 *
 * Samples arrive in 1/60 g (CPRView's g is 10 m/s^2). The first samples give
 * the gravity vector; each later sample is projected on it, so that the signal
 * is the acceleration along the chest's axis, whatever way the phone lies.
 * A compression starts when that signal rises through +threshold (the push
 * decelerating at the bottom) and ends when it falls through -threshold (the
 * release); for the compression's motion a = -(2*pi/T)^2 * x, so the depth is
 * the acceleration's swing over (2*pi/T)^2, T being the time between the last
 * compressions (for the first one, twice the time between its two crossings).
 * The rate comes from the same time. Gravity's size is followed slowly, so
 * that a drift of the sensor does not pass for a compression.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define CPR_STATUS_INITIALIZE  0
#define CPR_STATUS_DETECTING   1
#define CPR_STATUS_COMPRESSION 2
#define CPR_STATUS_ONSET       3
#define CPR_STATUS_PEAK        4
#define CPR_STATUS_OFFSET      5

#define MIN_THRESHOLD     3.0f	/* 0.05 g */
#define THRESHOLD_SHARE   0.25f	/* of the last swing's half */
#define MIN_VALID_RATE    60.0f
#define MAX_VALID_RATE    140.0f
#define HISTORY           4
#define UNIT_MS2          (10.0 / 60.0)
#define THOUSANDTHS_INCH  (1000.0 / 0.0254)

#define INIT_SAMPLES      512

static float sampleRate = 97.0f;
static int valCount, status, compCount, badCount;
static int initX[INIT_SAMPLES], initY[INIT_SAMPLES], initZ[INIT_SAMPLES];
static double gx, gy, gz, gravity, threshold;
static double signal, last, lastOnset, onsetAt, troughMin, peakMax;
static double intervals[HISTORY], depths[HISTORY];

/* mean of the last compressions' depths */
static double recentDepth(void)
{
	int n = compCount < HISTORY ? compCount : HISTORY;
	double sum = 0;
	for (int i = 0; i < n; i++)
		sum += depths[i];
	return n ? sum / n : 0;
}

/* mean time, in samples, between the last compressions; 0 before the second */
static double recentInterval(void)
{
	int n = compCount <= HISTORY ? compCount - 1 : HISTORY;
	double sum = 0;
	for (int i = 0; i < HISTORY; i++)
		sum += intervals[i];
	return n > 0 ? sum / n : 0;
}

/* when, in samples, the signal crossed level between the last two samples */
static double crossing(double level)
{
	return valCount - 2 + (level - last) / (signal - last);
}

static void endCompression(double offsetAt)
{
	int slot = compCount % HISTORY;
	double swing = peakMax - troughMin;
	double period, w;

	intervals[slot] = compCount ? onsetAt - lastOnset : 0;
	if (compCount) {
		double rate = 60.0 * sampleRate / intervals[slot];
		if (rate < MIN_VALID_RATE || rate > MAX_VALID_RATE)
			badCount++;
	}
	lastOnset = onsetAt;
	compCount++;
	/* the compression's period: the time between compressions, or for the
	 * first one twice the time from its push to its release */
	period = compCount > 1 ? recentInterval() : 2.0 * (offsetAt - onsetAt);
	w = 2.0 * M_PI * sampleRate / period;
	depths[slot] = swing * UNIT_MS2 / (w * w) * THOUSANDTHS_INCH;
	threshold = fmax(MIN_THRESHOLD, THRESHOLD_SHARE * swing / 2);
	troughMin = signal;
	status = CPR_STATUS_OFFSET;
}

JNIEXPORT void JNICALL Java_com_zaldevik_pocbhf_CPRView_cprInitModel(JNIEnv *env, jobject obj)
{
	valCount = compCount = badCount = 0;
	memset(intervals, 0, sizeof(intervals));
	memset(depths, 0, sizeof(depths));
	status = CPR_STATUS_INITIALIZE;
}

JNIEXPORT void JNICALL Java_com_zaldevik_pocbhf_CPRView_cprSetSampleRate(JNIEnv *env, jobject obj, jfloat rate)
{
	sampleRate = rate;
}

JNIEXPORT jfloat JNICALL Java_com_zaldevik_pocbhf_CPRView_cprGetSampleRate(JNIEnv *env, jobject obj)
{
	return sampleRate;
}

JNIEXPORT void JNICALL Java_com_zaldevik_pocbhf_CPRView_cprCalcValues(JNIEnv *env, jobject obj, jint x, jint y, jint z)
{
	if (status == CPR_STATUS_INITIALIZE) {
		if (valCount < INIT_SAMPLES) {
			initX[valCount] = x;
			initY[valCount] = y;
			initZ[valCount] = z;
		}
	} else {
		double along = x * gx + y * gy + z * gz;
		gravity += (along - gravity) / (2.0 * sampleRate);
		last = signal;
		signal = along - gravity;
	}
	valCount++;
}

JNIEXPORT jint JNICALL Java_com_zaldevik_pocbhf_CPRView_cprGetValCount(JNIEnv *env, jobject obj)
{
	return valCount;
}

JNIEXPORT void JNICALL Java_com_zaldevik_pocbhf_CPRView_cprInitThreshold(JNIEnv *env, jobject obj)
{
	int n = valCount < INIT_SAMPLES ? valCount : INIT_SAMPLES;
	double sx = 0, sy = 0, sz = 0, swing = 0;

	for (int i = 0; i < n; i++) {
		sx += initX[i];
		sy += initY[i];
		sz += initZ[i];
	}
	gravity = sqrt(sx * sx + sy * sy + sz * sz);
	if (gravity == 0)
		return;
	gx = sx / gravity;
	gy = sy / gravity;
	gz = sz / gravity;
	gravity /= n;
	for (int i = 0; i < n; i++)
		swing = fmax(swing, fabs(initX[i] * gx + initY[i] * gy + initZ[i] * gz - gravity));
	threshold = fmax(MIN_THRESHOLD, THRESHOLD_SHARE * swing);
	signal = troughMin = 0;
	status = CPR_STATUS_DETECTING;
}

JNIEXPORT void JNICALL Java_com_zaldevik_pocbhf_CPRView_cprDetectCompressions(JNIEnv *env, jobject obj)
{
	switch (status) {
	case CPR_STATUS_INITIALIZE:
		return;
	case CPR_STATUS_OFFSET:
		status = CPR_STATUS_DETECTING;
		/* fall through */
	case CPR_STATUS_DETECTING:
		troughMin = fmin(troughMin, signal);
		if (signal > threshold && last <= threshold) {
			onsetAt = crossing(threshold);
			peakMax = signal;
			status = CPR_STATUS_ONSET;
		}
		break;
	case CPR_STATUS_ONSET:
	case CPR_STATUS_COMPRESSION:
		if (signal >= peakMax) {
			peakMax = signal;
			status = CPR_STATUS_COMPRESSION;
			break;
		}
		status = CPR_STATUS_PEAK;
		/* fall through */
	case CPR_STATUS_PEAK:
		peakMax = fmax(peakMax, signal);
		if (signal < -threshold)
			endCompression(crossing(-threshold));
		else if (valCount - onsetAt > 2 * sampleRate) {
			/* no release: not a compression */
			troughMin = signal;
			status = CPR_STATUS_DETECTING;
		}
		break;
	}
}

JNIEXPORT jboolean JNICALL Java_com_zaldevik_pocbhf_CPRView_cprIsCompStatusOffset(JNIEnv *env, jobject obj)
{
	return status == CPR_STATUS_OFFSET;
}

JNIEXPORT jint JNICALL Java_com_zaldevik_pocbhf_CPRView_cprGetCompDispAve(JNIEnv *env, jobject obj)
{
	return (jint) recentDepth();
}

JNIEXPORT jfloat JNICALL Java_com_zaldevik_pocbhf_CPRView_cprGetGRate(JNIEnv *env, jobject obj)
{
	double interval = recentInterval();
	return interval ? (jfloat) (60.0 * sampleRate / interval) : 0;
}

JNIEXPORT jint JNICALL Java_com_zaldevik_pocbhf_CPRView_cprGetCompPCount(JNIEnv *env, jobject obj)
{
	return compCount;
}

JNIEXPORT jint JNICALL Java_com_zaldevik_pocbhf_CPRView_cprGetCompBadCount(JNIEnv *env, jobject obj)
{
	return badCount;
}

JNIEXPORT void JNICALL Java_com_zaldevik_pocbhf_CPRView_cprSetCompStatusCompressionRateValid(JNIEnv *env, jobject obj)
{
	badCount = 0;
}

/*
 * Checks Conversion's piecewise-linear lookup and its range tests against small tables built by
 * hand.
 */
package com.zaldevik.pocbhf;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

/* The tables CPRView builds: depth anchors (thousandths of an inch -> inches) and rate ranges. */
public class ConversionTest {
	/**
	 * Reads the floats two at a time as (output, input) pairs, kept in the given order; an odd
	 * count throws on the missing partner.
	 */
	static Conversion table(float... conversionValuePairs) {
		ArrayList<ConversionPair> pairs = new ArrayList<ConversionPair>();
		for (int i = 0; i < conversionValuePairs.length; i += 2)
			pairs.add(new ConversionPair(conversionValuePairs[i], conversionValuePairs[i + 1]));
		return new Conversion(pairs);
	}

	@Test
	public void convertInterpolatesBetweenPairsAndClampsAtTheEnds() {
		Conversion anchors = table(0, 0, 0.5f, 480, 1.5f, 1461, 3.0f, 2920, 4.0f, 3920);
		assertEquals(1.5f, anchors.convert(1461), 1e-4);
		assertEquals(1.5f + 1.5f * (2200 - 1461) / (2920 - 1461), anchors.convert(2200), 1e-4);
		assertEquals(0.25f, anchors.convert(240), 1e-4);
		assertEquals(0f, anchors.convert(-100), 0);
		assertEquals(4.0f, anchors.convert(9999), 0);
	}

	@Test
	public void rangesUseTheInnerPairs() {
		Conversion rate = table(0, 0, .4f, 60, 1, 100, 1, 120, .4f, 140, .4f, 1400);
		// The bounds are set by hand to the pairs with inputs 100 and 120, so only that span is in
		// range, and both ends are inclusive.
		rate.low = rate.conversions.get(2);
		rate.high = rate.conversions.get(3);
		assertTrue(rate.inRange(100f) && rate.inRange(120f));
		assertTrue(rate.isLow(99.9f) && !rate.isLow(100f));
		assertTrue(rate.isHigh(120.1f) && !rate.isHigh(120f));
		assertTrue(rate.isValid(1400f) && !rate.isValid(1400.1f));
		// 80 lies between inputs 60 and 100, so the output is 0.4 + 0.6 * 20 / 40 = 0.7.
		assertEquals(0.7f, rate.convert(80), 1e-4);

		// Built without bounds set, this table still takes its second and third inputs, 2 and 3,
		// as the target range, and its first and last inputs, 0 and 5, as the valid limits.
		Conversion fourPairs = new Conversion(new ConversionPair(0, 0), new ConversionPair(1, 2), new ConversionPair(1, 3), new ConversionPair(0, 5));
		assertTrue(fourPairs.isLow(1.9f) && fourPairs.inRange(2.5f) && fourPairs.isHigh(3.1f));
		assertTrue(fourPairs.isInvalidLow(-0.1f) && fourPairs.isInvalidHigh(5.1f));
	}
}

/*
 * One input value with its mapped output; the constructor takes the output before the input.
 */
package com.zaldevik.pocbhf;

public class ConversionPair {
	Float         value;
	Float         conversion;
	public ConversionPair() {
		value     = new Float( 0.0 );
		conversion = new Float( 0.0 );
	}
	
	public ConversionPair( float conv, float val ) {
		value      = new Float( val );
		conversion = new Float( conv );
	}
}

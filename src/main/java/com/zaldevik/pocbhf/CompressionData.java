/*
 * Public fields carrying rate, depth, prompt code, timing values and a language flag together.
 */
package com.zaldevik.pocbhf;

public class CompressionData {
	
	public float 	rate;
	public float 	depth;
	public int 		prompt;
	public long 	timestamp;
	public long 	sampleRate;
	public boolean  useEnglish;
	
}

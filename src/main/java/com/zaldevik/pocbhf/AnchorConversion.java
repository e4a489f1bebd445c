/*
 * Pairs a conversion Float with a value Float, both zero after construction, alongside four fixed
 * anchor distances kept as shared Float constants.
 */
package com.zaldevik.pocbhf;

public class AnchorConversion {
	 public static final Float ANCHOR_3_0_INCHES = new Float( 3.0 );
	    public static final Float ANCHOR_1_75_INCHES = new Float( 1.75 );
	    public static final Float ANCHOR_1_5_INCHES = new Float( 1.5 );
	    public static final Float ANCHOR_0_5_INCHES = new Float( 0.5 );
	    
	    /**
	     * Public and mutable, so any holder of the object can change it.
	     */
	    public Float           conversion;
	    public Float           value;
	    
	    public AnchorConversion()
	    {
	        conversion = new Float( 0.0 );
	        value = new Float( 0.0 );
	    }
}

/*
 * Maps an input onto an output by piecewise-linear interpolation over an ordered list of pairs,
 * clamping to the end pairs' outputs outside their span. The first and last pairs bound the valid
 * range, while low and high mark an inner band that the range checks compare against. Constructors
 * set both the list and that band; convert relies on the pairs' values ascending.
 */
package com.zaldevik.pocbhf;

import java.util.ArrayList;

public class Conversion {
	public ArrayList<ConversionPair>	conversions;
	
    ConversionPair						low;
    ConversionPair						high;
    
    public Conversion() {
    	conversions = new ArrayList<ConversionPair>();
    	low  = null;
    	high = null;
    }
    
    
    /**
     * More than two pairs puts the band one step inside each end, so five pairs give indices 1 and
     * 3; one or two pairs use the ends, and an empty list throws.
     */
    public Conversion(ArrayList<ConversionPair> convList) {
    	conversions = convList;
    	if( conversions.size() > 2 )
    	{
    		low            = conversions.get( 1 );
    		high           = conversions.get( (conversions.size()-2) );
    	}
    	else
    	{
    		low            = conversions.get( 0 );
    		high           = conversions.get( (conversions.size()-1) );    		
    	}
    }
    
	public Conversion(ConversionPair aMin, ConversionPair aLow, 
			          ConversionPair aHigh, ConversionPair aMax ) {
		conversions = new ArrayList<ConversionPair>();
		conversions.add( aMin );
		conversions.add( aLow );
		conversions.add( aHigh );
		conversions.add( aMax );
		low         = aLow;
		high        = aHigh;
	}
	
	public ConversionPair min() {
		ConversionPair rc = null;
		if( conversions != null )
			rc = conversions.get( 0 );
		return rc;
	}

	public ConversionPair max() {
		ConversionPair rc = null;
		if( conversions != null )
			rc = conversions.get( conversions.size() - 1 );
		return rc;
	}
	
	public Float convert( float value ) { 
		Float         rc    = new Float( 0.0 );
		ConversionPair minPair = min();
		ConversionPair maxPair = max();
		if( minPair != null && maxPair != null )
		{
		
			// Inputs at or beyond either end return that end's conversion unchanged.
			if( value <= minPair.value )
				rc = minPair.conversion;
			else if( value >= maxPair.value )
				rc = maxPair.conversion;
			else {
				// Finds the first pair whose value exceeds the input; since the input is below the
				// last pair's value, the loop always breaks and index-1 is valid. Pairs at values
				// 0,10,20 with conversions 0,100,300 and input 15 stop at index 2 and yield 200.
				int index = 1;
				ConversionPair c = null;           
				for( ; index < conversions.size(); index++ ) {
					c = conversions.get( index );
					if( value < c.value )
						break;
				}
				rc = interpolate( value, conversions.get( index-1 ), c );
			}
		}
		return rc; 
    }
	
	public Float interpolate( float value, ConversionPair l, ConversionPair h ) {
		Float rc = new Float( 0.0 );

		// Guards the zero divisor when both endpoints share a value.
		if( l.value.floatValue() == h.value.floatValue() )
			rc   = l.value;
		else
			rc   = l.conversion + ( h.conversion - l.conversion )*( value - l.value )/
                			   ( h.value - l.value );
		return rc;
	}
	
	/**
	 * Band checks are inclusive here and strict in isLow and isHigh; they throw when the default
	 * constructor left low and high null.
	 */
	public Boolean inRange( Float value ) {
		return ( value >= low.value && value <= high.value ) ?
				Boolean.valueOf( true ) : Boolean.valueOf( false );
	}
	
	public Boolean isValid( Float value ) {
		return ( value >= min().value && value <= max().value ) ?
				Boolean.valueOf( true ) : Boolean.valueOf( false );
	}
	
	public Boolean isLow( Float value ) {
		return ( value < low.value ) ? Boolean.valueOf( true ) : 
			                           Boolean.valueOf( false );
	}
	
	public Boolean isHigh( Float value ) {
		return ( value > high.value ) ? Boolean.valueOf( true ) : 
			                            Boolean.valueOf( false );
	}
	
	public Boolean isInvalidLow( Float value ) {
		return ( value < min().value ) ? Boolean.valueOf( true ) : 
                                         Boolean.valueOf( false );
	}

	public Boolean isInvalidHigh( Float value ) {
		return ( value > max().value ) ? Boolean.valueOf( true ) : 
                                         Boolean.valueOf( false );
	}
	
}

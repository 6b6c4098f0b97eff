/*
 * Mutable key/value pair that callers fill and collect into a list for AnalyticsTracker.trackList;
 * it starts with an empty value and a null key.
 */
package com.priratec.analytics;

public final class PropEntry{
    	
    	public String value = "";
        public PropKey key = null;
    	
    	public PropEntry(AnalyticsTracker tracker){
    		super();
    		
    		value = "";
    		key = null;
    	}
 
    }

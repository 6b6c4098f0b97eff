package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

/**
 * Domain Model for Digital Asset.
 */
@SuppressWarnings("unchecked")
public class DigitalAsset extends DomainModel {
	
	//Terms used in XML.
	/**
	 * Key for Digital Asset Id
	 */
	public final static String KEY_ID = "Id";	
	
	/**
	 * Key for Digital Asset Name...
	 */
	public final static String KEY_DISPLAY_NAME = "DisplayName";
	
	/**
	 * Key for Digital Asset Caption
	 */
	public final static String KEY_CAPTION = "Caption";	
	
	//Instance Variables
	/**
	 * Digital Asset Id.
	 */
	public String Id;
	
	/**
	 * Digital Asset display name...
	 */
	public String displayName;
	
	/**
	 * Digital Asset Caption...
	 */
	public String caption;
	
	//Hash Map for Storing DigitalAsset Contents...
	public HashMap map  = null;
	public HashMap new_map = null;
	
	/**
	 * getInstance -> General method which creates object of type DigitalAsset taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of DigitalAsset will be instantiated (constructor).
	 * 
	 */
	@Override
	public DigitalAsset getInstance(HashMap HM) {
		
		// Also sets map and new_map on the receiver, then builds a separate instance.
		// standardizeMap runs twice.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		DigitalAsset myInst = new DigitalAsset();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.Id			= (String)myInst.new_map.get(KEY_ID);
		// Never null, since standardizeMap fills every key.
		myInst.displayName 	= (String)myInst.new_map.get(KEY_DISPLAY_NAME);
		myInst.caption		= (String)myInst.new_map.get(KEY_CAPTION);
		
		return myInst;
	}
	
	/**
	 * As explained above this will make a standardized HashMap whose all the keys are constants.
	 * 
	 */
	@Override
	public HashMap standardizeMap(HashMap HM) {
		HashMap HMx = new HashMap();
		
		// A get that returns null covers both an absent key and a null value, and either one gives
		// an empty string.
		HMx.put(KEY_ID, HM.get(KEY_ID)!=null?HM.get(KEY_ID).toString() : "");				
		HMx.put(KEY_DISPLAY_NAME, HM.get(KEY_DISPLAY_NAME)!=null?HM.get(KEY_DISPLAY_NAME).toString() : "");
		HMx.put(KEY_CAPTION, HM.get(KEY_CAPTION)!=null?HM.get(KEY_CAPTION).toString() : "");
		
		// Only these three keys are kept; the rest of HM is dropped.
		return HMx;
	}
}

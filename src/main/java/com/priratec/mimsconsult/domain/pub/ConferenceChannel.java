package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

/**
 * Domain Model for Conference Channel.
 */
@SuppressWarnings("unchecked")
public class ConferenceChannel extends DomainModel {
	
	//Attributes
	/**
	 * Key for Id
	 */
	public final static String KEY_ID = "Id";
	
	/**
	 * Key for Name
	 */
	public final static String KEY_NAME = "Name";
	
	/**
	 * Key for Display Name
	 */
	public final static String KEY_DISPLAY_NAME = "DisplayName";
	
	/**
	 * Key for Portal Type Id
	 */
	public final static String KEY_PORTAL_TYPE_ID = "PortrayTypeId";
	
	public final static String KEY_ADS_KEY  = "AdsKey";
	
	//Holding Elements
	/**
	 * Id of The Object Conference Channel
	 */
	public String id;
	
	/**
	 * Name of The Object Conference Channel
	 */
	public String name;
	
	/**
	 * Display Name of The Object Conference Channel
	 */
	public String displayName;
	
	/**
	 * Portal Type Id of The Object Conference Channel
	 */
	public String portalTypeId;
	
	/**
	 * Ads Key of The Object Conference Channel
	 */
	public String adsKey;
	
	// Hash Maps
	public HashMap map  = null;
	public HashMap new_map = null;
	
	//Methods
	/**
	 * getInstance -> General method which creates object of type ConferenceChannel taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of ConferenceChannel will be instantiated (constructor).
	 * @param HM
	 */
	@Override
	public ConferenceChannel getInstance(HashMap HM) {
		// standardizeMap writes into the caller's HM, adding an empty AdsKey when it is missing.
		// The second call finds it set and changes nothing.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		ConferenceChannel myInst = new ConferenceChannel();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.id = (String) new_map.get(KEY_ID);
		myInst.name = (String)new_map.get(KEY_NAME);
		myInst.displayName = (String)new_map.get(KEY_DISPLAY_NAME);
		myInst.portalTypeId = (String)new_map.get(KEY_PORTAL_TYPE_ID);
		// adsKey is never null. The other fields are cast straight from HM and can be null.
		myInst.adsKey = (String)new_map.get(KEY_ADS_KEY);
		return myInst;
	}
	
	/**
	 * Fills in an empty Ads Key when missing and returns the given map.
	 * @param HM
	 */
	@Override
	public HashMap standardizeMap(HashMap HM) {
		
		// Covers both an absent key and a null value. All other keys pass through unchanged.
		if(HM.get(KEY_ADS_KEY) == null) {
			HM.put(KEY_ADS_KEY, "");
		}
		
		return HM;
	}
}

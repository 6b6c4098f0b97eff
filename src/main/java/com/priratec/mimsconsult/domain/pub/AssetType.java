package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

/**
 * Domain Model for Asset Type.
 */
@SuppressWarnings("unchecked")
public class AssetType extends DomainModel {
	
	//XML Keys
	/**
	 * Asset Type name 
	 */
	public final static String KEY_ASSET_TYPE_NAME = "AssetTypeName";
	
	/**
	 * Embedded Video type name
	 */
	public final static String KEY_EMBEDDED_VIDEO_TYPE = "Embedded Video";
	
	//Instance Variables
	/**
	 * Asset Type name
	 */
	public String assetTypeName;

	//Default Instance variables....
	public HashMap map = null;
	public HashMap new_map = null;
	
	/**
	 * getInstance -> General method which creates object of type AssetType taking raw data as input.
	 * This method will internally call standardizeMap to bring the HashMap obtained from 
	 * XML parser/JSon Parser to standardized HashMap whose keys are static in static keys and map
	 * from which the object of AssetType will be instantiated (constructor).
	 * 
	 */
	@Override
	public AssetType getInstance(HashMap HM) {
		
		// Also overwrites map and new_map on the receiver, then builds a separate instance.
		// standardizeMap runs twice.
		new_map = standardizeMap(HM);
		this.map = HM;
		
		AssetType myInst = new AssetType();
		myInst.new_map = standardizeMap(HM);
		myInst.map = HM;
		
		//The field extraction logic should come here
		myInst.assetTypeName = (String)myInst.new_map.get(KEY_ASSET_TYPE_NAME);
		
		// assetTypeName is never null; a missing or null value becomes an empty string.
		return myInst;
	}
	
	/**
	 * As explained above this will make a standardized HashMap whose all the keys are constants.
	 * 
	 */
	@Override
	public HashMap standardizeMap(HashMap HM) {
		HashMap HMx = new HashMap();
		// Only AssetTypeName is kept; every other key in HM is dropped. Non-string values are
		// stored through toString.
		HMx.put(KEY_ASSET_TYPE_NAME, HM.get(KEY_ASSET_TYPE_NAME)!=null?HM.get(KEY_ASSET_TYPE_NAME).toString() : "");				
		return HMx;
	}
}

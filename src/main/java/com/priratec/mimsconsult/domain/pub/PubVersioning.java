/*
 * Reads app version information into a PubVersioning object from a raw HashMap whose keys are in
 * lowercase camel case: playerIds, supportedVersion, latestVersion, downloadUrl and message.
 * standardizeMap turns every value into a string, with "" as the default. getInstance sets map and
 * new_map on both the receiver and the result, then copies the five values onto a new instance.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

public class PubVersioning extends DomainModel{
	public static final String KEY_PLAYER_IDS 				= "playerIds";
	public static final String KEY_SUPPORTED_VERSION 		= "supportedVersion";
	public static final String KEY_LATEST_VERSION 			= "latestVersion";
	public static final String KEY_DOWNLOAD_URL 			= "downloadUrl";
	public static final String KEY_MESSAGE 					= "message";
	
	/**
	 * All five fields are non-null after getInstance, since each one comes from the
	 * string-or-empty output of standardizeMap.
	 */
	public String playerIds;
	public String supportedVersion;
	public String latestVersion;
	/**
	 * This field is filled from the downloadUrl key; the field name itself is spelled downloadurl.
	 */
	public String downloadurl;
	public String message;
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	public PubVersioning() 
	{

	}

	@Override
	public PubVersioning getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		
		PubVersioning pubVersioningObj = new PubVersioning();
		pubVersioningObj.new_map = standardizeMap(arg0);
		pubVersioningObj.map = arg0;
		pubVersioningObj.playerIds = (String)this.new_map.get(KEY_PLAYER_IDS);
		pubVersioningObj.supportedVersion = (String)this.new_map.get(KEY_SUPPORTED_VERSION);
		pubVersioningObj.latestVersion = (String)this.new_map.get(KEY_LATEST_VERSION);
		pubVersioningObj.downloadurl = (String)this.new_map.get(KEY_DOWNLOAD_URL);
		pubVersioningObj.message = (String)this.new_map.get(KEY_MESSAGE);
		
		return pubVersioningObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		// Any value type is accepted here. An Integer 3 under playerIds becomes "3", and a missing
		// or null value becomes "".
		standard_map.put(KEY_PLAYER_IDS, (arg0.containsKey(KEY_PLAYER_IDS) && (arg0.get(KEY_PLAYER_IDS) != null))? arg0.get(KEY_PLAYER_IDS).toString() : "");
		standard_map.put(KEY_SUPPORTED_VERSION, (arg0.containsKey(KEY_SUPPORTED_VERSION) && (arg0.get(KEY_SUPPORTED_VERSION) != null))? arg0.get(KEY_SUPPORTED_VERSION).toString() : "");
		standard_map.put(KEY_LATEST_VERSION, (arg0.containsKey(KEY_LATEST_VERSION) && (arg0.get(KEY_LATEST_VERSION) != null))? arg0.get(KEY_LATEST_VERSION).toString() : "");
		standard_map.put(KEY_DOWNLOAD_URL, (arg0.containsKey(KEY_DOWNLOAD_URL) && (arg0.get(KEY_DOWNLOAD_URL) != null))? arg0.get(KEY_DOWNLOAD_URL).toString() : "");
		standard_map.put(KEY_MESSAGE, (arg0.containsKey(KEY_MESSAGE) && (arg0.get(KEY_MESSAGE) != null))? arg0.get(KEY_MESSAGE).toString() : "");
		

		return standard_map;
	}
}

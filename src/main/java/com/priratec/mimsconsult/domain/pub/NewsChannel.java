/*
 * Builds a NewsChannel from a raw HashMap, taking the id, name, display name and ads key, plus a
 * thumbnail URL nested inside LogoImage. standardizeMap lifts that nested value into a top-level
 * SquareThumbnailImageUrl entry. getInstance copies the standardized values onto a new object and
 * also stores both maps on the receiver.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

public class NewsChannel extends DomainModel{
	public static final String KEY_ID	 				= "Id";
	public static final String KEY_NAME 				= "Name";
	public static final String KEY_DISPLAY_NAME			= "DisplayName";
	public static final String KEY_LOGO_IMAGE			= "LogoImage";
	public static final String KEY_SQUARE_THUMBNAIL_IMAGE = "SquareThumbnailImageUrl";
	public static final String KEY_ADS_KEY		 		= "AdsKey";
	
	public String id;
	public String name;
	public String displayName;
	public String adsKey;
	public String squareThumbnailImageUrl;
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	@Override
	public NewsChannel getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		NewsChannel newsChannelObj = new NewsChannel();
		newsChannelObj.new_map = standardizeMap(arg0);
		newsChannelObj.map = arg0;
		
		newsChannelObj.id = (String)this.new_map.get(KEY_ID);
		newsChannelObj.name = (String)this.new_map.get(KEY_NAME);
		newsChannelObj.displayName = (String)this.new_map.get(KEY_DISPLAY_NAME);
		newsChannelObj.adsKey = (String)this.new_map.get(KEY_ADS_KEY);
		newsChannelObj.squareThumbnailImageUrl =  (String)this.new_map.get(KEY_SQUARE_THUMBNAIL_IMAGE);
		
		return newsChannelObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		standard_map.put(KEY_ID, arg0.get(KEY_ID) != null ? arg0.get(KEY_ID).toString() : "");
		// Unlike Id, these values are not converted with toString and get no empty-string default.
		// getInstance's String casts therefore need them to be strings or null, and a missing key
		// yields a null field.
		standard_map.put(KEY_NAME, arg0.get(KEY_NAME));
		standard_map.put(KEY_DISPLAY_NAME, arg0.get(KEY_DISPLAY_NAME));
		standard_map.put(KEY_ADS_KEY, arg0.get(KEY_ADS_KEY));
		
		// Without LogoImage the thumbnail key is never put, so squareThumbnailImageUrl ends up
		// null.
		if(arg0.get(KEY_LOGO_IMAGE) != null){
			HashMap logoImage = (HashMap)arg0.get(KEY_LOGO_IMAGE);
			standard_map.put(KEY_SQUARE_THUMBNAIL_IMAGE, logoImage.get(KEY_SQUARE_THUMBNAIL_IMAGE));
		}
		
		return standard_map;
	}
}

/*
 * Builds the link between a topic and one digital asset from a raw HashMap. Id, DigitalAssetId and
 * DisplayOrder become strings, with "" for missing values. The nested DigitalAsset and AssetType
 * maps pass through standardizeMap unchanged and are parsed by DigitalAsset and AssetType. News
 * builds one of these for each element of its TopicDigitalAssetMappings list.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

public class TopicDigitalAssetMapping extends DomainModel{
	public static final String KEY_ID 					= "Id";
	public static final String KEY_DIGITAL_ASSET_ID 	= "DigitalAssetId";
	public static final String KEY_DISPLAY_ORDER 		= "DisplayOrder";
	public static final String KEY_ASSET_TYPE 			= "AssetType";
	public static final String KEY_DIGITAL_ASSET 		= "DigitalAsset";
		
	public String Id;
	public String digitalAssetId;
	public String displayOrder;
	public AssetType assetType;
	public DigitalAsset digitalAsset;
		
	public HashMap map = null;
	public HashMap new_map = null;
	
	public TopicDigitalAssetMapping() 
	{

	}

	@Override
	public TopicDigitalAssetMapping getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		TopicDigitalAssetMapping topicDigitalAssetMappingObj = new TopicDigitalAssetMapping();
		topicDigitalAssetMappingObj.new_map = standardizeMap(arg0);
		topicDigitalAssetMappingObj.map = arg0;
		topicDigitalAssetMappingObj.Id = (String)this.new_map.get(KEY_ID);
		topicDigitalAssetMappingObj.digitalAssetId = (String)this.new_map.get(KEY_DIGITAL_ASSET_ID);
		topicDigitalAssetMappingObj.displayOrder = (String)this.new_map.get(KEY_DISPLAY_ORDER);
		// The nested maps are read from the receiver's new_map, which this call set first.
		// DigitalAsset is built before AssetType, so an exception from it skips AssetType; inside
		// News, that exception is printed by the surrounding catch.
		topicDigitalAssetMappingObj.digitalAsset = new DigitalAsset().getInstance((HashMap)new_map.get(TopicDigitalAssetMapping.KEY_DIGITAL_ASSET));
		topicDigitalAssetMappingObj.assetType = new AssetType().getInstance((HashMap)new_map.get(TopicDigitalAssetMapping.KEY_ASSET_TYPE));
		
		
		return topicDigitalAssetMappingObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		// A numeric DisplayOrder such as 2 becomes "2", so the String casts in getInstance hold.
		standard_map.put(KEY_ID, arg0.get(KEY_ID) !=null ? arg0.get(KEY_ID).toString() : "");
		standard_map.put(KEY_DIGITAL_ASSET_ID, arg0.get(KEY_DIGITAL_ASSET_ID) !=null ? arg0.get(KEY_DIGITAL_ASSET_ID).toString() : "");
		standard_map.put(KEY_DISPLAY_ORDER, arg0.get(KEY_DISPLAY_ORDER) !=null ? arg0.get(KEY_DISPLAY_ORDER).toString() : "");
		standard_map.put(KEY_ASSET_TYPE, arg0.get(KEY_ASSET_TYPE));
		standard_map.put(KEY_DIGITAL_ASSET, arg0.get(KEY_DIGITAL_ASSET));
		return standard_map;
	}
}

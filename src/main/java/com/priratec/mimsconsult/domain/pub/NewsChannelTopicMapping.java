/*
 * Builds the mapping between a news item and its channel. id and MIMSChannelId become strings,
 * with "" for missing values, while the nested MIMSChannel map passes through standardizeMap
 * unchanged and is then parsed into a NewsChannel.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

public class NewsChannelTopicMapping extends DomainModel{
	public static final String KEY_ID 					= "Id";
	public static final String KEY_MIMS_CHANNEL_ID 		= "MIMSChannelId";
	public static final String KEY_MIMS_CHANNEL 		= "MIMSChannel";
	
	public String id;
	public String MIMSChannelId;
	
	public NewsChannel newsChannel;
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	public NewsChannelTopicMapping() 
	{

	}

	@Override
	public NewsChannelTopicMapping getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		NewsChannelTopicMapping newsChannelTopicMappingObj = new NewsChannelTopicMapping();
		newsChannelTopicMappingObj.new_map = standardizeMap(arg0);
		newsChannelTopicMappingObj.map = arg0;
		newsChannelTopicMappingObj.id = (String)this.new_map.get(KEY_ID);
		newsChannelTopicMappingObj.MIMSChannelId = (String)this.new_map.get(KEY_MIMS_CHANNEL_ID);

		// Reads through the receiver's new_map, set at the start of this call.
		// NewsChannel.standardizeMap reads keys of its argument, so MIMSChannel is expected
		// to be present.
		newsChannelTopicMappingObj.newsChannel = new NewsChannel().getInstance((HashMap)new_map.get(NewsChannelTopicMapping.KEY_MIMS_CHANNEL));
		return newsChannelTopicMappingObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		// Both ids go through toString, so a numeric MIMSChannelId such as 7 is stored as "7" and
		// the String cast in getInstance succeeds.
		standard_map.put(KEY_ID, arg0.get(KEY_ID) != null ? arg0.get(KEY_ID).toString() : "");
		standard_map.put(KEY_MIMS_CHANNEL_ID, arg0.get(KEY_MIMS_CHANNEL_ID) != null ? arg0.get(KEY_MIMS_CHANNEL_ID).toString() : "");
		// The channel map is stored by reference rather than turned into a string, so getInstance
		// can hand it on to NewsChannel.getInstance.
		standard_map.put(KEY_MIMS_CHANNEL, arg0.get(KEY_MIMS_CHANNEL));
		return standard_map;
	}
}

/*
 * Turns one news item, given as a raw HashMap with keys such as Id and Title, into a News object
 * whose nested parts are built by the sibling model classes. getInstance first runs standardizeMap
 * to get a map in which the scalar fields are strings. It copies those strings onto a fresh News,
 * then builds the cover images, the first topic-author mapping, the channel-topic mapping and the
 * digital asset mappings from the raw map. Each call also overwrites the receiver's own map and
 * new_map, so the receiver serves as a factory and keeps the state of its last input.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.ArrayList;
import java.util.HashMap;

public class News extends DomainModel{
	public static final String KEY_ID 					= "Id";
	public static final String KEY_TITLE 				= "Title";
	public static final String KEY_INTRO		 		= "Intro";
	public static final String KEY_PUBLISH_DATE 		= "PublishDate";
	public static final String KEY_SAFE_URL 			= "SafeUrl";
	public static final String KEY_EXPIRY_DATE 			= "ExpiryDate";
	public static final String KEY_ADS_KEY 				= "AdsKey";
	
	
	public static final String KEY_TOPIC_AUTHOR_MAPPINGS	= "TopicAuthorMappings";
	public static final String KEY_CHANNEL_MAPPING			= "PriorityMIMSChannelTopicMapping";
	public static final String KEY_COVER_IMAGES				= "CoverImages";
	public static final String KEY_TOPIC_DIGITAL_ASSET_MAPPINGS	= "TopicDigitalAssetMappings";

	public String id;
	public String title;
	public String intro;
	public String publishDate;
	public String safeUrl;
	public String expiryDate;
	public String url;
	public String adsKey;
	
	public TopicAuthorMapping topicAuthorMappings;
	public NewsChannelTopicMapping newsChannelTopic;
	
	/**
	 * coverImageList holds the raw list as received, or null when CoverImages is absent;
	 * coverImageItems holds one CoverImage per element, in the same order.
	 */
	public ArrayList coverImageList;
	public ArrayList coverImageItems;
	public ArrayList topicDigitalAssetMappingsList;
	public ArrayList topicDigitalAssetMappingItems;
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	/**
	 * The item lists start out empty rather than null, so getInstance can add to them directly,
	 * and callers get an empty list when the input has none.
	 */
	public News() 
	{
		coverImageList = null;
		coverImageItems = new ArrayList();
		
		topicDigitalAssetMappingItems = new ArrayList();
	}

	@Override
	public News getInstance(HashMap arg0) {
		// new_map must be set before the field reads below, because they read through this.new_map
		// rather than newsObj.new_map.
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		News newsObj = new News();
		newsObj.new_map = standardizeMap(arg0);
		newsObj.map = arg0;
		// Each String cast works for numeric input because standardizeMap has already applied
		// toString: an Id of Integer 1234 arrives here as "1234", and an absent key arrives as "".
		newsObj.id = (String)this.new_map.get(KEY_ID);
		newsObj.title = (String)this.new_map.get(KEY_TITLE);
		newsObj.intro = (String)this.new_map.get(KEY_INTRO);
		newsObj.publishDate = (String)this.new_map.get(KEY_PUBLISH_DATE);
		newsObj.safeUrl = (String)this.new_map.get(KEY_SAFE_URL);
		newsObj.expiryDate = (String)this.new_map.get(KEY_EXPIRY_DATE);
		newsObj.adsKey = (String)this.new_map.get(KEY_ADS_KEY);
		
		if(arg0.get(KEY_COVER_IMAGES)!=null)
		{
			newsObj.coverImageList = (ArrayList)arg0.get(KEY_COVER_IMAGES);
			for(int i=0; i < newsObj.coverImageList.size(); i++)
			{
				CoverImage coverImage = new CoverImage().getInstance((HashMap)newsObj.coverImageList.get(i));
				newsObj.coverImageItems.add(coverImage);
			}
		}
		
		// TopicAuthorMappings is read from the raw map and its size is checked with no null test,
		// so every input is expected to carry the key. Only element 0 becomes topicAuthorMappings,
		// and an empty list leaves it null.
		ArrayList tempTopicAuthorList = (ArrayList)arg0.get(KEY_TOPIC_AUTHOR_MAPPINGS);
		if(tempTopicAuthorList.size() != 0)
		{
			newsObj.topicAuthorMappings = new TopicAuthorMapping().getInstance((HashMap)tempTopicAuthorList.get(0));
		}
		
		newsObj.newsChannelTopic= new NewsChannelTopicMapping().getInstance((HashMap)arg0.get(KEY_CHANNEL_MAPPING));
		
		// Only this block is guarded. An exception while building a digital asset mapping is
		// printed, the News is still returned, and the items added before the failure are kept.
		try {
			if(arg0.get(KEY_TOPIC_DIGITAL_ASSET_MAPPINGS)!=null)
			{
				newsObj.topicDigitalAssetMappingsList = (ArrayList)arg0.get(KEY_TOPIC_DIGITAL_ASSET_MAPPINGS);
				for(int i=0; i < newsObj.topicDigitalAssetMappingsList.size(); i++)
				{
					TopicDigitalAssetMapping topicDigitalAssetMapping = new TopicDigitalAssetMapping().getInstance((HashMap)newsObj.topicDigitalAssetMappingsList.get(i));
					newsObj.topicDigitalAssetMappingItems.add(topicDigitalAssetMapping);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		// A missing key, or a key present with a null value, becomes "".
		standard_map.put(KEY_ID, arg0.get(KEY_ID) != null ? arg0.get(KEY_ID).toString() : "");
		standard_map.put(KEY_TITLE, arg0.get(KEY_TITLE) != null ? arg0.get(KEY_TITLE).toString() : "");
		standard_map.put(KEY_INTRO, arg0.get(KEY_INTRO) != null ? arg0.get(KEY_INTRO).toString() : "");
		standard_map.put(KEY_PUBLISH_DATE, arg0.get(KEY_PUBLISH_DATE) != null ? arg0.get(KEY_PUBLISH_DATE).toString() : "");
		standard_map.put(KEY_SAFE_URL, arg0.get(KEY_SAFE_URL) != null ? arg0.get(KEY_SAFE_URL).toString() : "");
		standard_map.put(KEY_EXPIRY_DATE, arg0.get(KEY_EXPIRY_DATE) != null ? arg0.get(KEY_EXPIRY_DATE).toString() : "");
		standard_map.put(KEY_COVER_IMAGES, arg0.get(KEY_COVER_IMAGES));
		standard_map.put(KEY_TOPIC_AUTHOR_MAPPINGS, arg0.get(KEY_TOPIC_AUTHOR_MAPPINGS));
		standard_map.put(KEY_CHANNEL_MAPPING, arg0.get(KEY_CHANNEL_MAPPING));
		standard_map.put(KEY_TOPIC_DIGITAL_ASSET_MAPPINGS, arg0.get(KEY_TOPIC_DIGITAL_ASSET_MAPPINGS));
		standard_map.put(KEY_ADS_KEY, arg0.get(KEY_ADS_KEY) != null ? arg0.get(KEY_ADS_KEY).toString() : "");
		
		return standard_map;
	}
}

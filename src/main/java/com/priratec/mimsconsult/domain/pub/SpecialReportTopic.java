/*
 * Builds a SpecialReportTopic from a raw HashMap, turning each entry of its
 * SpecialReportTopicMappings list into a News object parsed from that entry's Topic map.
 * standardizeMap returns the input itself, so every read goes to the caller's map, with no
 * defaults.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialReportTopic extends DomainModel{
	public static final String KEY_SPECIAL_REPORT_TOPIC_MAPPING = "SpecialReportTopicMappings";
	public static final String KEY_ID 					= "Id";
	public static final String KEY_SPECIAL_REPORT_ID 	= "SpecialReportId";
	public static final String KEY_TOPIC_ID 			= "TopicId";
	public static final String KEY_TOPIC 		= "Topic";
	
	public String id;
	public String specialReportId;
	public String topicId;
	public ArrayList topicItems;
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	public SpecialReportTopic() 
	{

	}

	@Override
	public SpecialReportTopic getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		SpecialReportTopic specialReportTopicObj = new SpecialReportTopic();
		specialReportTopicObj.new_map = standardizeMap(arg0);
		specialReportTopicObj.map = arg0;
		// Only id is converted with toString; specialReportId and topicId are cast directly and
		// must be strings or null.
		specialReportTopicObj.id = this.new_map.get(KEY_ID) != null ? this.new_map.get(KEY_ID).toString() : null;
		specialReportTopicObj.specialReportId = (String)this.new_map.get(KEY_SPECIAL_REPORT_ID);
		specialReportTopicObj.topicId = (String)this.new_map.get(KEY_TOPIC_ID);
		// The list is used with no null test, so the key is required. Each element must be a map
		// with a Topic value, and two mappings, for example, yield two News items in list order.
		ArrayList topicList = (ArrayList)this.new_map.get(KEY_SPECIAL_REPORT_TOPIC_MAPPING);
		
		specialReportTopicObj.topicItems= new ArrayList();
		for(int i=0; i < topicList.size(); i++)
		{
			HashMap topicObj = (HashMap)topicList.get(i);
			News news = new News().getInstance((HashMap)topicObj.get(KEY_TOPIC));
			specialReportTopicObj.topicItems.add(news);
		}
		
		return specialReportTopicObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		standard_map = arg0;
		return standard_map;
	}
}

/*
 * Builds a TopicAuthorMapping that holds a display order string and an Author parsed from the
 * nested Author map. standardizeMap converts DisplayOrder to a string, with "" as the default, and
 * passes the Author map through unchanged.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

public class TopicAuthorMapping extends DomainModel{
	public static final String KEY_DISPLAY_ORDER 		= "DisplayOrder";
	public static final String KEY_AUTHOR 				= "Author";
	
	public String displayOrder;
	public Author author;
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	public TopicAuthorMapping() 
	{
	}

	@Override
	public TopicAuthorMapping getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		TopicAuthorMapping topicAuthorMapObj = new TopicAuthorMapping();
		topicAuthorMapObj.new_map = standardizeMap(arg0);
		topicAuthorMapObj.map = arg0;
		topicAuthorMapObj.displayOrder = (String)this.new_map.get(KEY_DISPLAY_ORDER);
		// This reads through the receiver's new_map, set at the top of this call, so
		// standardizeMap must run first. A missing Author key passes null to Author.getInstance.
		topicAuthorMapObj.author = new Author().getInstance((HashMap)new_map.get(TopicAuthorMapping.KEY_AUTHOR));
		return topicAuthorMapObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		standard_map.put(KEY_DISPLAY_ORDER, arg0.get(KEY_DISPLAY_ORDER) != null ? arg0.get(KEY_DISPLAY_ORDER).toString() : "");
		standard_map.put(KEY_AUTHOR, arg0.get(KEY_AUTHOR));
		return standard_map;
	}
}

/*
 * Builds a SpecialReport from a raw HashMap: its scalar fields, one SpecialReportChannelMapping
 * per entry of the MIMSChannelSpecialReportMappings list, and a CoverImage from the first
 * CoverImages entry. Here standardizeMap returns its argument itself, so map and new_map point to
 * the same raw map and no defaults are applied.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialReport extends DomainModel{
	public static final String KEY_ID 					= "Id";
	public static final String KEY_NAME					= "Name";
	public static final String KEY_DISPLAY_NAME			= "DisplayName";
	public static final String KEY_INTODUCTION			= "Introduction";
	
	public static final String KEY_MIMS_CHANNEL_SPECIALREPORT_MAPPING = "MIMSChannelSpecialReportMappings";
	public static final String KEY_COVER_IMAGE			= "CoverImages";
	
	public String id;
	public String name;
	public String displayName;
	public String introduction;
	
	public ArrayList specialReportChannelMappingList;
	public ArrayList specialReportChannelMappingItems;
	public CoverImage coverImage;
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	public SpecialReport() 
	{
		specialReportChannelMappingList = null;
		specialReportChannelMappingItems = new ArrayList();
		coverImage = null;
	}

	@Override
	public SpecialReport getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		SpecialReport specialReportObj = new SpecialReport();
		specialReportObj.new_map = standardizeMap(arg0);
		specialReportObj.map = arg0;
		// Only id goes through toString, so a numeric Id works. Name, display name and
		// introduction are cast directly and must be strings or null; absent keys leave those
		// fields null.
		specialReportObj.id = this.new_map.get(KEY_ID) != null ? this.new_map.get(KEY_ID).toString() : null;
		specialReportObj.name = (String)this.new_map.get(KEY_NAME);
		specialReportObj.displayName = (String)this.new_map.get(KEY_DISPLAY_NAME);
		specialReportObj.introduction = (String)this.new_map.get(KEY_INTODUCTION);
		
		// The mapping list is iterated with no null test, so every input must carry
		// MIMSChannelSpecialReportMappings. An empty list leaves specialReportChannelMappingItems
		// empty.
		specialReportObj.specialReportChannelMappingList= (ArrayList)this.map.get(KEY_MIMS_CHANNEL_SPECIALREPORT_MAPPING);
		for (int i = 0; i < specialReportObj.specialReportChannelMappingList.size(); i++) {		
			SpecialReportChannelMapping srChannelMapping = new SpecialReportChannelMapping().getInstance((HashMap)specialReportObj.specialReportChannelMappingList.get(i));
			specialReportObj.specialReportChannelMappingItems.add(srChannelMapping);
		}		
		
		// Only the first cover image is kept, so a CoverImages list that is present is expected to
		// hold at least one map.
		if(arg0.get(KEY_COVER_IMAGE)!=null){
			ArrayList coverImageList = (ArrayList)arg0.get(KEY_COVER_IMAGE);
			CoverImage coverImage = new CoverImage().getInstance((HashMap)coverImageList.get(0));
			specialReportObj.coverImage = coverImage;
		}
		
		
		return specialReportObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		// The fresh map is discarded and the caller's own map is returned.
		standard_map = arg0;
		return standard_map;
	}
}

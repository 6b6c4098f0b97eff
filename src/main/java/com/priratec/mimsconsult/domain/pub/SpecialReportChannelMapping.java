/*
 * Reads an id and a MIMSChannelId from a raw HashMap into a SpecialReportChannelMapping.
 * standardizeMap returns the input map itself, so the values are used as given, with no defaults.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

public class SpecialReportChannelMapping extends DomainModel{
	public static final String KEY_ID 					= "Id";
	public static final String KEY_MIMS_CHANNEL_ID 		= "MIMSChannelId";
	
	public String id;
	public String MIMSChannelId;
		
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	public SpecialReportChannelMapping() 
	{

	}

	@Override
	public SpecialReportChannelMapping getInstance(HashMap arg0) 
	{
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		SpecialReportChannelMapping specialReportChannelMappingObj = new SpecialReportChannelMapping();
		specialReportChannelMappingObj.new_map = standardizeMap(arg0);
		specialReportChannelMappingObj.map = arg0;
		// id is converted with toString and is null when absent. MIMSChannelId is cast directly,
		// so it must already be a String or null.
		specialReportChannelMappingObj.id = this.new_map.get(KEY_ID) != null ? this.new_map.get(KEY_ID).toString() : null;
		specialReportChannelMappingObj.MIMSChannelId = (String)this.new_map.get(KEY_MIMS_CHANNEL_ID);
		
		return specialReportChannelMappingObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) 
	{
		HashMap standard_map = new HashMap();
		standard_map = arg0;
		return standard_map;
	}
}

/*
 * Converts a raw HashMap that describes a portal type into a PortalType with id, name, display
 * name and update date, all held as strings. standardizeMap turns each value into its toString
 * form, or "" when it is missing. getInstance copies those values onto a new instance and stores
 * the raw and standardized maps on both the receiver and the result.
 */
package com.priratec.mimsconsult.domain.pub;

import com.priratec.mimsconsult.domain.DomainModel;

import java.util.HashMap;

public class PortalType extends DomainModel{
	public static final String KEY_ID 				= "Id";
	public static final String KEY_NAME 			= "Name";
	public static final String KEY_DISPLAY_NAME 	= "DisplayName";
	public static final String KEY_DATE_UPDATE 		= "DateUpdate";
	
	public String id;
	public String name;
	public String displayName;
	public String dateUpdate;
	
	
	
	public HashMap map = null;
	public HashMap new_map = null;
	
	public PortalType() 
	{

	}

	@Override
	public PortalType getInstance(HashMap arg0) {
		this.new_map = standardizeMap(arg0);
		this.map = arg0;
		PortalType portalTypeObj = new PortalType();
		portalTypeObj.new_map = standardizeMap(arg0);
		portalTypeObj.map = arg0;
		portalTypeObj.id = (String)this.new_map.get(KEY_ID);
		portalTypeObj.name = (String)this.new_map.get(KEY_NAME);
		portalTypeObj.displayName = (String)this.new_map.get(KEY_DISPLAY_NAME);
		portalTypeObj.dateUpdate = (String)this.new_map.get(KEY_DATE_UPDATE);
		return portalTypeObj;
	}

	@Override
	public HashMap standardizeMap(HashMap arg0) {
		HashMap standard_map = new HashMap();
		// A key that is absent or mapped to null gives "", so the String casts in getInstance
		// never yield null. A value such as Long 5 becomes "5".
		standard_map.put(KEY_ID, (arg0.containsKey(KEY_ID) && (arg0.get(KEY_ID) != null))? arg0.get(KEY_ID).toString() : "");
		standard_map.put(KEY_NAME, (arg0.containsKey(KEY_NAME) && (arg0.get(KEY_NAME) != null))? arg0.get(KEY_NAME).toString() : "");
		standard_map.put(KEY_DISPLAY_NAME, (arg0.containsKey(KEY_DISPLAY_NAME) && (arg0.get(KEY_DISPLAY_NAME) != null))? arg0.get(KEY_DISPLAY_NAME).toString() : "");
		standard_map.put(KEY_DATE_UPDATE, (arg0.containsKey(KEY_DATE_UPDATE) && (arg0.get(KEY_DATE_UPDATE) != null))? arg0.get(KEY_DATE_UPDATE).toString() : "");
		return standard_map;
	}
}

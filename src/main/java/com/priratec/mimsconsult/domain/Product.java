/*
 * Turns one monograph map into a Product that holds its p_name, type and brand_name as strings,
 * with "" for any key that is absent or null. As in Advertisement, fromMap writes the standardized
 * copy onto its receiver and onto the new Product it returns.
 */
package com.priratec.mimsconsult.domain;

import java.util.HashMap;

public final class Product extends DomainModel
{

	public String productName;

	public String type;

	public String brandName;

	@SuppressWarnings("unused")
	private HashMap standardizedMap;

	public Product()
	{
		standardizedMap = null;
	}

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	/**
	 * productName comes from "p_name", not "name". Example: a map with p_name "X" and type 3 gives
	 * productName "X", type "3" and brandName "".
	 */
	public Product fromMap(HashMap map)
	{
		String key = "";
		standardizedMap = standardizeMap(map);
		Product advertisement = new Product();
		advertisement.standardizedMap = standardizeMap(map);
		key = (String) standardizedMap.get("name");
		advertisement.productName = (String) standardizedMap.get("p_name");
		advertisement.type = (String) standardizedMap.get("type");
		advertisement.brandName = (String) standardizedMap.get("brand_name");
		return advertisement;
	}

	public HashMap standardizeMap(HashMap map)
	{
		HashMap simpleMap = new HashMap();
		simpleMap.put("name", (map.containsKey("name") && map.get("name") != null ? map.get("name").toString() : ""));
		simpleMap.put("p_name", (map.containsKey("p_name") && map.get("p_name") != null ? map.get("p_name").toString() : ""));
		simpleMap.put("type", (map.containsKey("type") && map.get("type") != null ? map.get("type").toString() : ""));
		simpleMap.put("brand_name", (map.containsKey("brand_name") && map.get("brand_name") != null ? map.get("brand_name").toString() : ""));
		return simpleMap;
	}
}

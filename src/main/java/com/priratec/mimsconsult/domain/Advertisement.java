/*
 * Turns one raw advertisement map into an Advertisement. standardizeMap first copies twelve known
 * keys into a fresh map whose values are all strings, using "" when a key is absent or null.
 * fromMap then takes the id, placement type, resource path and the two zip paths from that copy.
 * The "monographs" list is read from the raw map instead, and its first entry goes to
 * Product.fromMap. fromMap also stores a standardized copy on the object it is called on, so it
 * changes its receiver as well as returning a new Advertisement.
 */
package com.priratec.mimsconsult.domain;

import java.util.ArrayList;
import java.util.HashMap;

public final class Advertisement extends DomainModel
{

	public String advertisementId;

	public String placementType;

	public String resourcePath;

	public String guidelinePathZip;

	public String patientCounsellingPathZip;

	/**
	 * Holds the string-only copy built by standardizeMap; null until fromMap runs on this object
	 * or assigns it on a new one.
	 */
	public HashMap standardizedMap;

	/**
	 * Starts as an empty Product so callers get a non-null value even when the raw map has no
	 * monographs; fromMap replaces it only when that list has entries.
	 */
	public Product product;

	public Advertisement()
	{
		standardizedMap = null;
		product = new Product();
	}

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	/**
	 * Every String field set here is non-null, because standardizeMap maps absent or null keys to
	 * "". Example: a map with advertisement_id 42 (an Integer) and no placement_type gives
	 * advertisementId "42" and placementType "". Values are read from the receiver's copy, which
	 * holds the same content as the new object's copy.
	 */
	public Advertisement fromMap(HashMap map)
	{
		String key = "";
		standardizedMap = standardizeMap(map);
		Advertisement advertisement = new Advertisement();
		advertisement.standardizedMap = standardizeMap(map);
		advertisement.advertisementId = (String) standardizedMap.get("advertisement_id");
		advertisement.placementType = (String) standardizedMap.get("placement_type");
		key = (String) standardizedMap.get("placement_redirect_url");
		key = (String) standardizedMap.get("position_action_type");
		key = (String) standardizedMap.get("compatibility_type");
		advertisement.resourcePath = (String) standardizedMap.get("resource_path");
		key = (String) standardizedMap.get("guideline_path");
		key = (String) standardizedMap.get("patient_counselling_path");
		advertisement.guidelinePathZip = (String) standardizedMap.get("guideline_path_zip");
		advertisement.patientCounsellingPathZip = (String) standardizedMap.get("patient_counselling_path_zip");
		key = (String) standardizedMap.get("guideline_path_boxview");
		key = (String) standardizedMap.get("patient_counselling_path_boxview");

		// The monograph list comes from the raw map because standardizeMap keeps only the scalar
		// keys; a missing or empty list leaves the default empty Product in place.
		ArrayList alProduct = (ArrayList) map.get("monographs");
		if (alProduct != null && alProduct.size() != 0)
		{
			Product product = new Product();
			// Only the first monograph is used, and any later entries are ignored. The cast
			// requires that element to be a HashMap.
			product = (Product) product.fromMap((HashMap) alProduct.get(0));
			advertisement.product = product;
		}

		return advertisement;
	}

	/**
	 * Each value is converted with toString, so numbers and booleans become their text form, for
	 * example Boolean true becomes "true"; keys absent from the raw map or mapped to null become
	 * "". Keys not listed here are dropped.
	 */
	public HashMap standardizeMap(HashMap map)
	{
		HashMap simpleMap = new HashMap();
		simpleMap.put("advertisement_id",
				(map.containsKey("advertisement_id") && map.get("advertisement_id") != null ? map.get(
						"advertisement_id").toString() : ""));
		simpleMap.put("placement_type",
				(map.containsKey("placement_type") && map.get("placement_type") != null ? map.get("placement_type")
						.toString() : ""));
		simpleMap.put("placement_redirect_url",
				(map.containsKey("placement_redirect_url") && map.get("placement_redirect_url") != null ? map
						.get("placement_redirect_url").toString() : ""));
		simpleMap.put("position_action_type",
				(map.containsKey("position_action_type") && map.get("position_action_type") != null ? map.get(
						"position_action_type").toString() : ""));
		simpleMap.put("compatibility_type",
				(map.containsKey("compatibility_type") && map.get("compatibility_type") != null ? map.get(
						"compatibility_type").toString() : ""));
		simpleMap.put("resource_path",
				(map.containsKey("resource_path") && map.get("resource_path") != null ? map.get("resource_path")
						.toString() : ""));
		simpleMap.put("guideline_path",
				(map.containsKey("guideline_path") && map.get("guideline_path") != null ? map.get("guideline_path")
						.toString() : ""));
		simpleMap.put("patient_counselling_path",
				(map.containsKey("patient_counselling_path") && map.get("patient_counselling_path") != null ? map
						.get("patient_counselling_path").toString() : ""));
		simpleMap.put("guideline_path_zip",
				(map.containsKey("guideline_path_zip") && map.get("guideline_path_zip") != null ? map.get(
						"guideline_path_zip").toString() : ""));
		simpleMap.put("patient_counselling_path_zip",
				(map.containsKey("patient_counselling_path_zip") && map.get("patient_counselling_path_zip") != null ? map
						.get("patient_counselling_path_zip").toString() : ""));
		simpleMap.put("guideline_path_boxview",
				(map.containsKey("guideline_path_boxview") && map.get("guideline_path_boxview") != null ? map
						.get("guideline_path_boxview").toString() : ""));
		simpleMap.put(
				"patient_counselling_path_boxview",
				(map.containsKey("patient_counselling_path_boxview") && map.get("patient_counselling_path_boxview") != null ? map
						.get("patient_counselling_path_boxview").toString() : ""));

		return simpleMap;
	}

}

/*
 * Turns one disease focus entry map into a DiseaseFocus that holds its url, its title, its
 * double-click targeting text, the raw map and a standardized copy. standardizeMap copies fifteen
 * known keys, casting most to String and converting showDoubleClick and doubleClickTargeting with
 * toString. fromMap keeps three of these values as fields. fromMap sets rawMap and standardizedMap
 * on its receiver as well as on the new object it returns.
 */
package com.priratec.mimsconsult.domain;

import java.util.HashMap;

public final class DiseaseFocus extends DomainModel
{

	public String url;

	public String title;

	public String doubleClickTargeting;

	/**
	 * The map passed to fromMap, held by reference, so later changes the caller makes to that map
	 * show through here.
	 */
	public HashMap rawMap;

	public HashMap standardizedMap;

	public DiseaseFocus()
	{
		rawMap = null;
		standardizedMap = null;
	}

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	/**
	 * Example: a map with url "a" and no title or doubleClickTargeting gives url "a", title "" and
	 * doubleClickTargeting "". A title that is present but null stays null, because only presence
	 * is tested before the cast.
	 */
	public DiseaseFocus fromMap(HashMap map)
	{
		String key = "";
		String id = "";
		standardizedMap = standardizeMap(map);
		rawMap = map;
		DiseaseFocus diseaseFocus = new DiseaseFocus();
		HashMap conference = standardizeMap(map);
		diseaseFocus.standardizedMap = standardizeMap(map);
		diseaseFocus.rawMap = map;
		id = (String) conference.get("id");
		diseaseFocus.url = (String) conference.get("url");
		diseaseFocus.title = (String) conference.get("title");
		key = (String) conference.get("introHtml");
		key = (String) conference.get("publishedUtc");
		key = (String) conference.get("thumbnailUrl");
		key = (String) conference.get("defaultImageUrl");
		key = (String) conference.get("publicationGroupId");
		key = (String) conference.get("publicationId");
		key = (String) conference.get("publicationIssueId");
		key = (String) conference.get("publicationGroupTitle");
		key = (String) conference.get("publicationTitle");
		key = (String) conference.get("publicationIssueTitle");
		key = (String) conference.get("showDoubleClick");
		diseaseFocus.doubleClickTargeting = (String) conference.get("doubleClickTargeting");
		return diseaseFocus;
	}

	/**
	 * A non-String value under a cast key throws ClassCastException. showDoubleClick or
	 * doubleClickTargeting present with a null value throw NullPointerException from toString. The
	 * returned map always has all fifteen keys.
	 */
	public HashMap standardizeMap(HashMap map)
	{
		HashMap simpleMap = new HashMap();
		simpleMap.put("id", (map.containsKey("id") ? (String) map.get("id") : ""));
		simpleMap.put("url", (map.containsKey("url") ? (String) map.get("url") : ""));
		simpleMap.put("title", (map.containsKey("title") ? (String) map.get("title") : ""));
		simpleMap.put("introHtml",
				(map.containsKey("introHtml") ? (String) map.get("introHtml") : ""));
		simpleMap.put("publishedUtc",
				(map.containsKey("publishedUtc") ? (String) map.get("publishedUtc") : ""));
		simpleMap.put("thumbnailUrl",
				(map.containsKey("thumbnailUrl") ? (String) map.get("thumbnailUrl") : ""));
		simpleMap.put("defaultImageUrl",
				(map.containsKey("defaultImageUrl") ? (String) map.get("defaultImageUrl") : ""));
		simpleMap.put("publicationGroupId",
				(map.containsKey("publicationGroupId") ? (String) map.get("publicationGroupId") : ""));
		simpleMap.put("publicationId",
				(map.containsKey("publicationId") ? (String) map.get("publicationId") : ""));
		simpleMap.put("publicationIssueId",
				(map.containsKey("publicationIssueId") ? (String) map.get("publicationIssueId") : ""));
		simpleMap.put(
				"publicationGroupTitle",
				(map.containsKey("publicationGroupTitle") ? (String) map.get("publicationGroupTitle") : ""));
		simpleMap.put("publicationTitle",
				(map.containsKey("publicationTitle") ? (String) map.get("publicationTitle") : ""));
		simpleMap.put(
				"publicationIssueTitle",
				(map.containsKey("publicationIssueTitle") ? (String) map.get("publicationIssueTitle") : ""));
		simpleMap.put("showDoubleClick", (map.containsKey("showDoubleClick") ? map
				.get("showDoubleClick").toString() : ""));
		simpleMap.put("doubleClickTargeting", (map.containsKey("doubleClickTargeting") ? map.get(
				"doubleClickTargeting").toString() : ""));
		return simpleMap;
	}

}

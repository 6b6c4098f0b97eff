/*
 * Parses one conference entry map. standardizeMap copies fifteen known keys, casting most of them
 * to String and converting showDoubleClick and doubleClickTargeting with toString, so those two
 * may arrive as any type, such as a Boolean. Conference2 declares no fields, so the object fromMap
 * returns keeps none of the values it reads. The visible effect of fromMap is the type checking
 * done while standardizing, which can throw.
 */
package com.priratec.mimsconsult.domain;

import java.util.HashMap;

public final class Conference2 extends DomainModel
{

	public Conference2()
	{
	}

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	/**
	 * Reads only from its argument and leaves the receiver unchanged. ConferenceIssue uses the
	 * returned object as a list element.
	 */
	public Conference2 fromMap(HashMap map)
	{
		String key = "";
		String id = "";
		standardizeMap(map);
		Conference2 conference2 = new Conference2();
		HashMap conference = standardizeMap(map);
		HashMap publication = standardizeMap(map);
		id = (String) conference.get("id");
		key = (String) conference.get("url");
		key = (String) conference.get("title");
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
		key = (String) conference.get("doubleClickTargeting");
		return conference2;
	}

	/**
	 * Only presence is tested, not null. A present key with a null value is stored as null by the
	 * String casts, while showDoubleClick or doubleClickTargeting present with null throw
	 * NullPointerException from toString. A non-String value under a cast key, such as a number
	 * under id, throws ClassCastException.
	 */
	@Override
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

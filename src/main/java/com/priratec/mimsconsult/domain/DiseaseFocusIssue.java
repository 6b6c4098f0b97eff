/*
 * Parses one disease focus issue map and, when it carries paging counts, each disease focus inside
 * it. standardizeMap copies thirteen issue keys with String casts and five paging keys through
 * toString, using "" for absent keys. fromMap reads the issue values into locals only. The
 * returned DiseaseFocusIssue keeps the raw "diseaseFocus" list and the DiseaseFocus objects built
 * from it, in the same order. DiseaseFocusPage calls fromMap once for each entry of its own list.
 */
package com.priratec.mimsconsult.domain;

import java.util.ArrayList;
import java.util.HashMap;

public final class DiseaseFocusIssue extends DomainModel
{

	/**
	 * Parsed DiseaseFocus objects, filled only by fromMap on a new instance; stays empty when the
	 * raw map has no totalCount key.
	 */
	private ArrayList diseaseFocuses = new ArrayList();

	/**
	 * The raw "diseaseFocus" list; stays null unless the map has totalCount.
	 */
	private ArrayList diseaseFocusList = null;

	public DiseaseFocusIssue fromMap(HashMap map)
	{
		String key = "";
		String id = "";
		standardizeMap(map);
		DiseaseFocusIssue conferenceIssue = new DiseaseFocusIssue();
		HashMap issue = standardizeMap(map);
		HashMap publication = standardizeMap(map);
		id = (String) issue.get("id");
		key = (String) issue.get("url");
		id = (String) issue.get("publishedUtc");
		key = (String) issue.get("title");
		key = (String) issue.get("homePageHtml");
		key = (String) issue.get("digitalEditionUrl");
		key = (String) issue.get("coverageImageUrl");
		key = (String) issue.get("issueUtc");
		key = (String) issue.get("publicationGroupId");
		key = (String) issue.get("publicationId");
		key = (String) issue.get("publicationGroupTitle");
		key = (String) issue.get("publicationTitle");
		key = (String) issue.get("publicationGroupLogoUrl");
		// The presence of totalCount gates the paging branch. Inside it, totalCount,
		// recordsPerPage and totalPage must all be integer text, because an absent key
		// standardizes to "" and Integer.parseInt("") throws NumberFormatException. Example:
		// recordsPerPage 10 becomes "10" and parses to 10.
		if (map.containsKey("totalCount"))
		{
			int totalCount = Integer.parseInt((String) issue.get("totalCount"));
			int recordPerPage = Integer.parseInt((String) issue.get("recordsPerPage"));
			int totalPage = Integer.parseInt((String) issue.get("totalPage"));
			String hasNextPage = issue.get("hasNextPage").toString();
			String hasPreviousPage = issue.get("hasPreviousPage").toString();

			// The key here is the singular "diseaseFocus". Once totalCount exists, it must hold a
			// list of maps, or the loop below throws. Each element also sets fields on the
			// throwaway receiver inside DiseaseFocus.fromMap.
			conferenceIssue.diseaseFocusList = (ArrayList) map.get("diseaseFocus");

			for (int i = 0; i < conferenceIssue.diseaseFocusList.size(); i++)
			{
				DiseaseFocus conference2 = new DiseaseFocus();
				conference2 = conference2.fromMap((HashMap) conferenceIssue.diseaseFocusList.get(i));
				conferenceIssue.diseaseFocuses.add(conference2);
			}
		}
		return conferenceIssue;
	}

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	/**
	 * Issue keys are cast to String, so a present null stays null and a non-String value throws
	 * ClassCastException. Paging keys use toString, which accepts numbers and booleans, but a
	 * present null throws NullPointerException.
	 */
	@Override
	public HashMap standardizeMap(HashMap map)
	{
		HashMap simpleMap = new HashMap();
		simpleMap.put("id", (map.containsKey("id") ? (String) map.get("id") : ""));
		simpleMap.put("url", (map.containsKey("url") ? (String) map.get("url") : ""));
		simpleMap.put("publishedUtc",
				(map.containsKey("publishedUtc") ? (String) map.get("publishedUtc") : ""));
		simpleMap.put("title", (map.containsKey("title") ? (String) map.get("title") : ""));
		simpleMap.put("homePageHtml",
				(map.containsKey("homePageHtml") ? (String) map.get("homePageHtml") : ""));
		simpleMap.put("digitalEditionUrl",
				(map.containsKey("digitalEditionUrl") ? (String) map.get("digitalEditionUrl") : ""));
		simpleMap.put("coverageImageUrl",
				(map.containsKey("coverageImageUrl") ? (String) map.get("coverageImageUrl") : ""));
		simpleMap.put("issueUtc", (map.containsKey("issueUtc") ? (String) map.get("issueUtc") : ""));
		simpleMap.put("publicationGroupId",
				(map.containsKey("publicationGroupId") ? (String) map.get("publicationGroupId") : ""));
		simpleMap.put("publicationId",
				(map.containsKey("publicationId") ? (String) map.get("publicationId") : ""));
		simpleMap.put(
				"publicationGroupTitle",
				(map.containsKey("publicationGroupTitle") ? (String) map.get("publicationGroupTitle") : ""));
		simpleMap.put("publicationTitle",
				(map.containsKey("publicationTitle") ? (String) map.get("publicationTitle") : ""));
		simpleMap.put(
				"publicationGroupLogoUrl",
				(map.containsKey("publicationGroupLogoUrl") ? (String) map.get("publicationGroupLogoUrl") : ""));

		simpleMap.put("totalCount",
				(map.containsKey("totalCount") ? map.get("totalCount").toString() : ""));
		simpleMap.put("recordsPerPage",
				(map.containsKey("recordsPerPage") ? map.get("recordsPerPage").toString() : ""));
		simpleMap.put("totalPage",
				(map.containsKey("totalPage") ? map.get("totalPage").toString() : ""));
		simpleMap.put("hasNextPage",
				(map.containsKey("hasNextPage") ? map.get("hasNextPage").toString() : ""));
		simpleMap.put("hasPreviousPage",
				(map.containsKey("hasPreviousPage") ? map.get("hasPreviousPage").toString() : ""));
		return simpleMap;
	}

}

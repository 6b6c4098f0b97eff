/*
 * Parses one page of conference issues. getInstance standardizes the five paging keys, requires
 * the three counts to be integer text, and then builds one ConferenceIssue for each map in the raw
 * "conferences" list, keeping their order. The counts and flags go into locals only, so the
 * returned page keeps just the raw list and the parsed issues. The page has no fromMap:
 * getInstance does the work itself and also writes the receiver's standardizedMap.
 */
package com.priratec.mimsconsult.domain;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConferenceIssuePage extends DomainModel
{

	private ArrayList conferenceIssues = new ArrayList();

	@SuppressWarnings("unused")
	private HashMap standardizedMap = null;

	private ArrayList conferenceList = null;

	public DomainModel getInstance(HashMap map)
	{
		standardizedMap = standardizeMap(map);
		ConferenceIssuePage cip = new ConferenceIssuePage();
		cip.standardizedMap = standardizeMap(map);
		// Precondition: totalCount, recordsPerPage and totalPage must be present with integer
		// values, because absent keys become "" and Integer.parseInt("") throws
		// NumberFormatException.
		int totalCount = Integer.parseInt((String) standardizedMap.get("totalCount"));
		int recordPerPage = Integer.parseInt((String) standardizedMap.get("recordsPerPage"));
		int totalPage = Integer.parseInt((String) standardizedMap.get("totalPage"));
		String hasNextPage = standardizedMap.get("hasNextPage").toString();
		String hasPreviousPage = standardizedMap.get("hasPreviousPage").toString();
		// The raw list must be present under the plural "conferences". Each element goes to
		// ConferenceIssue.fromMap, which reads its own inner list under the singular key.
		cip.conferenceList = (ArrayList) map.get("conferences");
		for (int i = 0; i < cip.conferenceList.size(); i++)
		{
			ConferenceIssue issue = new ConferenceIssue();
			issue = issue.fromMap((HashMap) cip.conferenceList.get(i));
			cip.conferenceIssues.add(issue);
		}
		return cip;
	}

	public HashMap standardizeMap(HashMap map)
	{
		HashMap simpleMap = new HashMap();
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

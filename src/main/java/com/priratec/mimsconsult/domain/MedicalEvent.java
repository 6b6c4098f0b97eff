package com.priratec.mimsconsult.domain;

import java.util.HashMap;

/**
 * One medical event (congress, meeting) of the events list. The raw response map is kept under
 * three names (data, fields, value) that all point to the same map. A new MedicalEvent() with no
 * id and no start time is the header row of a bookmark/history list; its map holds "KEY_HEADER".
 */
public final class MedicalEvent extends DomainModel
{

	public String id;

	public String parentGuid;

	public String name;

	public String title;

	public String startDate;

	public String endDate;

	public String organiser;

	public String eventStartTime;

	public HashMap data;

	public HashMap fields;

	public HashMap value;

	public MedicalEvent()
	{
		HashMap header = new HashMap();
		header.put("KEY_HEADER", "KEY_HEADER");
		data = fields = value = header;
	}

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	/**
	 * Returns a new event built from a response map; missing or null keys give empty strings.
	 */
	public MedicalEvent fromMap(HashMap map)
	{
		HashMap simpleMap = standardizeMap(map);
		MedicalEvent event = new MedicalEvent();
		event.data = event.fields = event.value = map;
		event.id = (String) simpleMap.get("id");
		event.parentGuid = (String) simpleMap.get("parent_guid");
		event.name = (String) simpleMap.get("event_name");
		event.title = event.name;
		event.startDate = (String) simpleMap.get("start_date");
		event.endDate = (String) simpleMap.get("end_date");
		event.organiser = (String) simpleMap.get("organisor");
		event.eventStartTime = (String) simpleMap.get("start_time");
		return event;
	}

	@Override
	public HashMap standardizeMap(HashMap map)
	{
		HashMap simpleMap = new HashMap();
		String[] keys = { "id", "parent_guid", "event_name", "start_date", "end_date", "organisor", "start_time" };
		for (String key : keys)
			simpleMap.put(key, (map.containsKey(key) && map.get(key) != null ? map.get(key).toString() : ""));
		return simpleMap;
	}

	/**
	 * Two events are equal when their response maps are, so a copy rebuilt from the same map can
	 * be found in and removed from a selection list.
	 */
	@Override
	public boolean equals(Object other)
	{
		return other instanceof MedicalEvent && data.equals(((MedicalEvent) other).data);
	}

	@Override
	public int hashCode()
	{
		return data.hashCode();
	}
}

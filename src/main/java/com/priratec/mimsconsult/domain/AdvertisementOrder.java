/*
 * Turns one raw advertisement order map into an AdvertisementOrder holding its id, its package
 * type and one Advertisement per entry of its "advertisements" list. Scalar keys pass through
 * standardizeMap, which yields strings with "" for absent or null values. The list is read from
 * the raw map, and each element goes through Advertisement.fromMap in list order.
 */
package com.priratec.mimsconsult.domain;

import java.util.ArrayList;
import java.util.HashMap;

public final class AdvertisementOrder extends DomainModel
{

	public String advertisementOrderId;

	public String packageType;

	private HashMap standardizedMap;

	/**
	 * The raw list of advertisement maps as received; advertisements holds the parsed objects at
	 * the same indexes.
	 */
	private ArrayList advertisementList;

	public ArrayList advertisements;

	public AdvertisementOrder()
	{
		standardizedMap = null;
		advertisementList = null;
		advertisements = new ArrayList();
	}

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	public AdvertisementOrder fromMap(HashMap map)
	{
		String key = "";
		standardizedMap = standardizeMap(map);
		AdvertisementOrder advertisementOrder = new AdvertisementOrder();
		advertisementOrder.standardizedMap = standardizeMap(map);
		key = (String) standardizedMap.get("branded");
		advertisementOrder.advertisementOrderId = (String) standardizedMap.get("advertisement_order_id");
		advertisementOrder.packageType = (String) standardizedMap.get("package_type");
		// Precondition: the raw map must hold an "advertisements" list, because a missing key
		// leaves null here and the size call below throws NullPointerException. An empty list
		// yields no advertisements.
		advertisementOrder.advertisementList = (ArrayList) map.get("advertisements");
		for (int i = 0; i < advertisementOrder.advertisementList.size(); i++)
		{
			Advertisement ad = new Advertisement();
			ad = (Advertisement) ad.fromMap((HashMap) advertisementOrder.advertisementList.get(i));
			advertisementOrder.advertisements.add(ad);
		}

		return advertisementOrder;
	}

	public HashMap standardizeMap(HashMap map)
	{
		HashMap simpleMap = new HashMap();
		simpleMap.put("branded",
				(map.containsKey("branded") && map.get("branded") != null ? map.get(
						"branded").toString() : ""));
		simpleMap.put(
				"advertisement_order_id",
				(map.containsKey("advertisement_order_id") && map.get("advertisement_order_id") != null ? map
						.get("advertisement_order_id").toString() : ""));
		simpleMap.put("package_type",
				(map.containsKey("package_type") && map.get("package_type") != null ? map.get("package_type")
						.toString() : ""));
		return simpleMap;
	}
}

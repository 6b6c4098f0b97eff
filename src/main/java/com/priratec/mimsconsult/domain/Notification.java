package com.priratec.mimsconsult.domain;

import java.util.HashMap;

/**
 * A push notification kept in the app's private files (CacheStore.getNotification); it holds the
 * message fields of the push as they came.
 */
public final class Notification extends DomainModel
{

	public HashMap data = new HashMap();

	@Override
	public DomainModel getInstance(HashMap map)
	{
		Notification notification = new Notification();
		notification.data = standardizeMap(map);
		return notification;
	}

	@Override
	public HashMap standardizeMap(HashMap map)
	{
		return new HashMap(map);
	}
}

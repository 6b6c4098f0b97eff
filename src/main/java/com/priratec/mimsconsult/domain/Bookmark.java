package com.priratec.mimsconsult.domain;

import java.util.HashMap;

/**
 * A saved (bookmarked) item; SavedItem creates one when it is built. It keeps the item's map.
 */
public final class Bookmark extends DomainModel
{

	public HashMap data = new HashMap();

	@Override
	public DomainModel getInstance(HashMap map)
	{
		Bookmark bookmark = new Bookmark();
		bookmark.data = standardizeMap(map);
		return bookmark;
	}

	@Override
	public HashMap standardizeMap(HashMap map)
	{
		return new HashMap(map);
	}
}

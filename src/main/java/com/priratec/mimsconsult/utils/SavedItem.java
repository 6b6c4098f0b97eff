/*
 * Serializable type with no fields, built on SerializableBase.
 */
package com.priratec.mimsconsult.utils;

import com.priratec.mimsconsult.domain.Bookmark;

public final class SavedItem extends SerializableBase {

	public SavedItem()
	{
		new Bookmark();
	}
}

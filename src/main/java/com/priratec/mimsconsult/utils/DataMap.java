/*
 * Serializable holder for one public raw HashMap, null until assigned.
 */
package com.priratec.mimsconsult.utils;

import com.priratec.mimsconsult.domain.DiseaseFocusPage;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public final class DataMap extends SerializableBase {

	public HashMap map;
	
	public DataMap()
	{
		new DiseaseFocusPage();
	}
}

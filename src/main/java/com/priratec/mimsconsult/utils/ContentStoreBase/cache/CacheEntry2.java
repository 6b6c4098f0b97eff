package com.priratec.mimsconsult.utils.ContentStoreBase.cache;

import com.priratec.mimsconsult.utils.SerializableBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A cached page list: the items shown in a list, and the topic JSON of each item by its id, for
 * offline reading.
 */
public class CacheEntry2 extends SerializableBase {

	public ArrayList items = new ArrayList();

	public HashMap<String, String> entries = new HashMap<String, String>();
}

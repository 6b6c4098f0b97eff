/*
 * Turns one specialty map into a new Specialty: getInstance and fromMap both pass it through
 * standardizeMap and then copy its id, name and imageUrl.
 */
package com.priratec.mimsconsult.domain;

import java.util.HashMap;

/**
 * One medical specialty of the disease resource centre (an entry of the "specialties" array).
 */
public final class Specialty extends DomainModel
{

	public String id;

	public String name;

	public String imageUrl;

	@Override
	public DomainModel getInstance(HashMap map)
	{
		return fromMap(map);
	}

	public Specialty fromMap(HashMap map)
	{
		HashMap values = standardizeMap(map);
		Specialty specialty = new Specialty();
		specialty.id = (String) values.get("id");
		specialty.name = (String) values.get("name");
		specialty.imageUrl = (String) values.get("imageUrl");
		return specialty;
	}

	@Override
	public HashMap standardizeMap(HashMap map)
	{
		HashMap values = new HashMap();
		String[] keys = { "id", "name", "imageUrl" };
		for (String key : keys) {
			Object value = map.get(key);
			// An absent or null key becomes "", so no field is left null, and any other value
			// becomes its toString(), so a numeric id of 12 is stored as "12".
			values.put(key, value != null ? value.toString() : "");
		}
		return values;
	}
}

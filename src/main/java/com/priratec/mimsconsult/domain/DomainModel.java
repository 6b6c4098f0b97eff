package com.priratec.mimsconsult.domain;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base for records parsed from response maps; getInstance always builds a fresh object rather than
 * filling the receiver.
 */
public abstract class DomainModel implements Serializable
{

	protected static final long serialVersionUID = 1L;

	// Builds a new instance from a raw response map.
	public abstract DomainModel getInstance(HashMap map);

	// Copies the known keys into a new map of strings, using "" for missing values.
	public abstract HashMap standardizeMap(HashMap map);
}

/*
 * Serializable entry holding a name, a description and a raw list of entries.
 */
package com.priratec.mimsconsult.utils;

import java.io.Serializable;
import java.util.ArrayList;

public final class ResultItem implements Serializable{
	public String name;
	public String description;
	public ArrayList entries;
}

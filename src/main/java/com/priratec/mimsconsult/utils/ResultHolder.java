/*
 * Serializable pair of a raw map and a raw list, both public.
 */
package com.priratec.mimsconsult.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class ResultHolder implements Serializable{
	public HashMap map;
	public ArrayList list;
}

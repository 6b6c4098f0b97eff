/*
 * Keys for custom Omniture props. trackPage copies each into the matching prop field, except NONE
 * and PROP_9, which it ignores.
 */
package com.priratec.analytics;

public enum PropKey {

	NONE, PROP_1,
	PROP_7,
	PROP_8,
	PROP_9,
	PROP_10,
	PROP_12,
	PROP_13,
	PROP_14,
	PROP_15,
	PROP_16,
	PROP_17,
	PROP_18,
	PROP_19,
	PROP_20,
	PROP_21,
	PROP_22,
	PROP_23,
	PROP_24;

	private PropKey() {
	}
}

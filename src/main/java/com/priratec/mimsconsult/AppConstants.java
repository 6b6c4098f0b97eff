package com.priratec.mimsconsult;

/**
 * Keys shared by the guideline screens.
 */
public final class AppConstants {

	/** Key of a guideline's title in the guideline list maps. */
	public static final String GDL_TITLE_KEY = "name";

	private AppConstants() {
	}
}

package com.brightcove.mobile.android;

public final class R {

	/**
	 * Holds no attribute IDs.
	 */
	public static final class attr {}

	public static final class string {

		/**
		 * Android resource IDs, looked up through the resource system rather than read as numbers.
		 */
		public static final int hello = 0x7f020000;
		public static final int app_name = 0x7f020001;
	}
}

package com.priratec.mimsconsult.services;

/**
 * Result types of the Amazon (media bucket) video source, in the order of the int result type
 * its task reports: PLAYLIST is 1 (PlaylistTask).
 */
public enum AmazonResultType {
	PLAYLIST;

	public static AmazonResultType[] types() {
		return values();
	}
}

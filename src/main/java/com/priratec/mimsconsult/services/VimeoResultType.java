package com.priratec.mimsconsult.services;

/**
 * Result types of the Vimeo video source, in the order of the int result type its tasks report:
 * CHANNELS is 1 (VideoChannelsTask), VIDEOS is 2 (VideoDetailTask).
 */
public enum VimeoResultType {
	CHANNELS,
	VIDEOS;

	public static VimeoResultType[] types() {
		return values();
	}
}

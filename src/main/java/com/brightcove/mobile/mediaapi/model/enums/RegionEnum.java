package com.brightcove.mobile.mediaapi.model.enums;

/**
 * Region of the video account; it picks the tracking host (JP, else the US one).
 */
public enum RegionEnum {
	US,
	JP
}

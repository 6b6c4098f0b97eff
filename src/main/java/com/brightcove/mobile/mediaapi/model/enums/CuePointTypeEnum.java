package com.brightcove.mobile.mediaapi.model.enums;

/**
 * Kinds of cue point on a video's time line; getName() is the word used for the kind in JSON.
 */
public enum CuePointTypeEnum {
	AD("AD"),
	CODE("CODE"),
	CHAPTER("CHAPTER");

	private final String mName;

	CuePointTypeEnum(String pName) {
		mName = pName;
	}

	public String getName() {
		return mName;
	}
}

package com.brightcove.mobile.mediaapi.model;

/**
 * A video of a video account: its id and the id of the account that owns it (either may be null
 * when unknown).
 */
public class Video {
	private Long mAccountId;
	private Long mId;

	public Long getAccountId() {
		return (mAccountId);
	}

	public Long getId() {
		return (mId);
	}
}

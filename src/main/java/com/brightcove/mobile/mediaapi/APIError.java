/*
 * Immutable holder for the code, name and message of an error reported by the API; toString prints
 * them as code, name and msg, with absent parts shown as null.
 */
package com.brightcove.mobile.mediaapi;

/**
 * Wraps raw errors returned from API calls.
 * 
 */
class APIError {
	private final Integer mCode;
	private final String mMessage;
	private final String mName;

	public APIError(Integer pCode, String pName, String pMessage) {
		mCode = pCode;
		mName = pName;
		mMessage = pMessage;
	}

	public Integer getCode() {
		return (mCode);
	}

	public String getMessage() {
		return (mMessage);
	}

	public String getName() {
		return (mName);
	}
	
	public String toString(){
		return ("code:" + this.mCode + " name:" + this.mName + " msg:" + this.mMessage);
	}
}

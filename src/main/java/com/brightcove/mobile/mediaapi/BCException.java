/*
 * Checked exception pairing a FailureReason with an optional raw APIError and optional free-text
 * details; the three constructors differ only in which optional parts they fill, leaving the rest
 * null.
 */
package com.brightcove.mobile.mediaapi;

/**
 * 
 * Exception object for MediaAPI errors. It carries the failure reason,
 * possibly the raw error returned by the back end, and additional information
 * if available.
 * 
 */
public class BCException extends Exception {
	private static final long serialVersionUID = 1473202911468608484L;
	
	//Members
	private APIError mAPIError;
	private String mAdditionalInfo;
	private FailureReason mReason;

	public BCException(FailureReason failureReason) {
		mReason = failureReason;
		mAPIError = null;
		mAdditionalInfo = null;
	}

	public BCException(FailureReason failureReason, APIError apiError,
			String additionalInfo) {
		mReason = failureReason;
		mAPIError = apiError;
		mAdditionalInfo = additionalInfo;
	}

	public BCException(FailureReason failureReason, String additionalInfo) {
		mReason = failureReason;
		mAPIError = null;
		mAdditionalInfo = additionalInfo;
	}

	public APIError getAPIError() {
		return (mAPIError);
	}

	public String getAdditionalInfo() {
		return (mAdditionalInfo);
	}

	public FailureReason getFailureReason() {
		return (mReason);
	}

	/**
	 * Appends the reason's message, then only the parts that are present, e.g. reason
	 * VIDEO_NOT_FOUND with info "id 5" and no API error gives "ERROR:Video not found [ADDITIONAL
	 * INFORMATION:id 5] ".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ERROR:");
		sb.append(mReason.getMessage());
		if (mAdditionalInfo != null) {
			sb.append(" [ADDITIONAL INFORMATION:");
			sb.append(mAdditionalInfo);
			sb.append("] ");
		}
		if (mAPIError != null) {
			sb.append(" [API ERROR:");
			sb.append(mAPIError);
			sb.append("] ");
		}
		return (sb.toString());
	}
}

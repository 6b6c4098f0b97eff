/*
 * Decides whether a failed MediaAPI request may be retried, keeping a per-instance count of the
 * retries granted so far. Only a BCException whose reason is VIDEO_WRITE_RETURNED_NULL or
 * MEDIA_API_ERROR can earn a retry, and each retry granted counts against the single limit set at
 * construction. Call resetRetries before starting a new request so that earlier failures do not
 * use up its allowance.
 */
package com.brightcove.mobile.mediaapi;

import java.util.logging.Logger;

public class QueryRetry {

	//Properties
	Integer mMaxRetries = 10;
	/**
	 * Shared by both retryable reasons, so a mix of them draws on one budget; it is cleared only
	 * by resetRetries or construction.
	 */
	Integer mNumRetries = 0;
	Long mRetryDelayMs = 5000L;
	Logger mLog = null;
	
	//Constructors

	public QueryRetry(Integer maxRetries, Long retryDelayMs){
		mMaxRetries = maxRetries;
		mRetryDelayMs = retryDelayMs;
		mLog = null;
		resetRetries();
	}
	
	public QueryRetry(Integer maxRetries, Long retryDelayMs, Logger log){
		mMaxRetries = maxRetries;
		mRetryDelayMs = retryDelayMs;
		mLog = log;
		resetRetries();
	}

	//Public Methods
	public void resetRetries(){
		mNumRetries = 0;
	}

	/**
	 * Returns false for null, for any non-retryable reason, and once the count reaches the limit;
	 * e.g. with maxRetries 2, the first two retryable failures return true (count 0 to 1, then 1
	 * to 2) and the third returns false.
	 */
	public Boolean shouldRetry(Exception e){
		if (mLog != null) {mLog.info("QueryRetry - checking exception '" + e + "'.");}
		Boolean rc = false;
		if (e == null){
			if (mLog != null) {mLog.warning("Exception is null.  No retry allowed.");}
			rc = false;			
		}else if (e.getClass().getName().equals(BCException.class.getName())){
			//Check for specific failure reasons.
			FailureReason oFailureReason = ((BCException)e).getFailureReason();			
			if (oFailureReason == FailureReason.VIDEO_NOT_FOUND){
				if (mLog != null) {mLog.warning("Video not found.  No need for a retry.");}
				rc = false;
			}else if (oFailureReason == FailureReason.TOO_MANY_VIDEOS_PER_PAGE){
				if (mLog != null) {mLog.warning("User error - too many videos requested per page.  No need for a retry.");}
				rc = false;
			}else if (oFailureReason == FailureReason.PLAYLIST_NOT_FOUND){
				if (mLog != null) {mLog.warning("Playlist not found.  No need for a retry.");}
				rc = false;
			}else if (oFailureReason == FailureReason.TOO_MANY_PLAYLISTS_PER_PAGE){
				// rc is not set here but was initialised to false, so this reason is also not
				// retried.
				if (mLog != null) {mLog.warning("User error - too many playlists requested per page.  No need for a retry.");}
			}else if (oFailureReason == FailureReason.VIDEO_WRITE_RETURNED_NULL){
				if (mLog != null) {mLog.info("Write API returned a null response.  Unclear why this would happen, so we'll retry the request.");}
				if (mNumRetries >= mMaxRetries){
					if (mLog != null) {mLog.warning("Too many retries attempted.  No more retries will be allowed.");}
					rc = false;
				}else{
					mNumRetries++;
					rc = true;										
				}
			}else if (oFailureReason == FailureReason.VIDEO_PARAMETERS_INCORRECT){
				if (mLog != null) {mLog.warning("User error - Incorrect parameters requested.  No need for a retry.");}
				rc = false;
			}else if (oFailureReason == FailureReason.PLAYLIST_PARAMETERS_INCORRECT){
				if (mLog != null) {mLog.warning("User error - Incorrect parameters requested.  No need for a retry.");}
				rc = false;
			}else if (oFailureReason == FailureReason.MEDIA_API_ERROR){
				if (mLog != null) {mLog.info("Write API returned an error.  Unclear why this would happen, so we'll retry the request.");}
				if (mNumRetries >= mMaxRetries){
					if (mLog != null) {mLog.warning("Too many retries attempted.  No more retries will be allowed.");}
					rc = false;
				}else{
					mNumRetries++;
					rc = true;										
				}
			}else{
				if (mLog != null) {mLog.warning("Unknown failure reason '" + oFailureReason + "'.  No retry will be allowed.");}
				rc = false;
			}	
		}else{
			// Reached for any class other than BCException itself, subclasses included, because
			// the check compares exact class names.
			if (mLog != null) {mLog.warning("Unknown exception class '" + e.getClass().getName() + "'.  No retry will be allowed.");}
			rc = false;
		}		
		return rc;
	}
}

/*
 * Holds one cue point of a video and converts it from and to JSON. The parsing constructor starts
 * from all-null fields and fills only those whose keys it recognises, so absent keys stay null.
 * toJson writes back only the non-null fields, so parsing and then calling toJson drops nulls and
 * unrecognised keys.
 */
package com.brightcove.mobile.mediaapi.model;

import com.brightcove.mobile.mediaapi.model.enums.CuePointTypeEnum;
import com.brightcove.mobile.mediaapi.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cue point
 * 
 */
public class CuePoint {
	/** Time position */
	private Long mTime;

	/** Indicates forced stop */
	private Boolean mForceStop;

	/** Cue point ID */
	private Long mId;

	/** Metadata */
	private String mMetadata;

	/** Cue point name */
	private String mName;

	/** Cue point type */
	private CuePointTypeEnum mType;

	/** Video ID */
	private String mVideoId;

	public CuePoint() {
		initAll();
	}

	/**
	 * Throws JSONException on a null string or on text that is not a JSON object; getBoolean or
	 * getLong also throw it when forceStop, id or time hold a value of the wrong type.
	 */
	public CuePoint(String pJSONString) throws JSONException {
		initAll();
		if (pJSONString == null) {
			throw (new JSONException(
					"[ERR] Cue Point can not be parsed from null JSON string."));
		}
		JSONObject oJSONObject = new JSONObject(pJSONString);
		String[] names = JSONUtils.getNames(oJSONObject);
		for (String name : names) {
			Object oValue = oJSONObject.get(name);
			// Skips JSON null and also any value whose text is "null", so a string "null" leaves
			// the field unset too.
			if ((oValue == null) || ("null".equals(oValue.toString()))) {
				continue;
			}
			if ("forceStop".equals(name)) {
				mForceStop = oJSONObject.getBoolean(name);
			} else if ("id".equals(name)) {
				mId = oJSONObject.getLong(name);
			} else if ("metadata".equals(name)) {
				mMetadata = oValue.toString();
			} else if ("name".equals(name)) {
				mName = oValue.toString();
			} else if ("time".equals(name)) {
				mTime = oJSONObject.getLong(name);
			} else if ("type".equals(name)) {
				// Matches the type by each constant's getName; no match leaves mType null, and if
				// several constants share a name, the last one in declaration order wins.
				for (CuePointTypeEnum cpte : CuePointTypeEnum.values()) {
					if (cpte.getName().equals(oValue.toString())) {
						mType = cpte;
					}
				}
			} else if ("videoId".equals(name)) {
				mVideoId = oValue.toString();
			}
		}
	}

	public Boolean getForceStop() {
		return (mForceStop);
	}

	public Long getId() {
		return (mId);
	}

	public String getMetadata() {
		return (mMetadata);
	}

	public String getName() {
		return (mName);
	}

	public Long getTime() {
		return (mTime);
	}

	public CuePointTypeEnum getType() {
		return (mType);
	}

	public String getVideoId() {
		return (mVideoId);
	}

	/**
	 * Clears every field to null; because it is public, calling it on a populated object discards
	 * all of its data.
	 */
	public void initAll() {
		mId = null;
		mName = null;
		mVideoId = null;
		mTime = null;
		mForceStop = null;
		mType = null;
		mMetadata = null;
	}

	public void setForceStop(Boolean pForceStop) {
		mForceStop = pForceStop;
	}

	public void setId(Long pId) {
		mId = pId;
	}

	public void setMetadata(String pMetadata) {
		mMetadata = pMetadata;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public void setTime(Long pTime) {
		mTime = pTime;
	}

	public void setType(CuePointTypeEnum pType) {
		mType = pType;
	}

	public void setVideoId(String pVideoId) {
		mVideoId = pVideoId;
	}

	/**
	 * Null fields are left out rather than written as JSON null, so an empty cue point yields {}.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject oJSONObject = new JSONObject();
		if (mId != null) {
			oJSONObject.put("id", mId);
		}
		if (mName != null) {
			oJSONObject.put("name", mName);
		}
		if (mVideoId != null) {
			oJSONObject.put("videoId", mVideoId);
		}
		if (mTime != null) {
			oJSONObject.put("time", mTime);
		}
		if (mForceStop != null) {
			oJSONObject.put("forceStop", mForceStop);
		}
		if (mType != null) {
			oJSONObject.put("type", mType);
		}
		if (mMetadata != null) {
			oJSONObject.put("metadata", mMetadata);
		}
		return (oJSONObject);
	}

	/**
	 * Prints each field on its own tabbed line, with null fields shown as 'null'.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[com.brightcove.proserve.mediaapi.wrapper.apiobjects.CuePoint (");
		sb.append("\n\t");
		sb.append("id:'");
		sb.append(this.mId);
		sb.append("'\n\t");
		sb.append("name:'");
		sb.append(this.mName);
		sb.append("'\n\t");
		sb.append("videoId:'");
		sb.append(this.mVideoId);
		sb.append("'\n\t");
		sb.append("time:'");
		sb.append(this.mTime);
		sb.append("'\n\t");
		sb.append("forceStop:'");
		sb.append(this.mForceStop);
		sb.append("'\n\t");
		sb.append("type:'");
		sb.append(this.mType);
		sb.append("'\n\t");
		sb.append("metadata:'");
		sb.append(this.mMetadata);
		sb.append("'\n");
		sb.append(")]");
		return (sb.toString());
	}
}

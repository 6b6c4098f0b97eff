/*
 * List adapter for news entries that differs from BaseListAdapter only in reporting the section
 * key KEY_NEWS.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import java.util.ArrayList;

public final class NewsKeyedList extends BaseListAdapter {
	public NewsKeyedList(Activity activity, ArrayList entries) {
		super (activity, entries);
	}
	
	@Override
	protected final String getSectionKey () {
		return "KEY_NEWS";
	}
}

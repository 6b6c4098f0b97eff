/*
 * List adapter for resource news entries that differs from BaseListAdapter only in reporting the
 * section key KEY_RESORUCE_NEWS.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import java.util.ArrayList;

public final class ResourceNewsKeyedList extends BaseListAdapter {
	public ResourceNewsKeyedList(Activity activity, ArrayList entries) {
		super (activity, entries);
	}
	
	@Override
	protected final String getSectionKey () {
		return "KEY_RESORUCE_NEWS";
	}
}

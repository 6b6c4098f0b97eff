/*
 * List adapter for special report entries that differs from BaseListAdapter only in reporting the
 * section key KEY_SPECIAL_REPORT.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import java.util.ArrayList;

public final class SpecialReportKeyedList extends BaseListAdapter {
	public SpecialReportKeyedList(Activity activity, ArrayList entries) {
		super (activity, entries);
	}
	
	@Override
	protected final String getSectionKey () {
		return "KEY_SPECIAL_REPORT";
	}
}

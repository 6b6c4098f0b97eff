/*
 * Toolbar action shown with the back icon; running it finishes the settings activity that was
 * passed in.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class SettingsBackAction extends IndexedAction {
	private SettingsActivity activity;
	
	public SettingsBackAction(SettingsActivity activity) {
		super(R.drawable.icon_back);
		this.activity = activity;
	}
	
	@Override
	public final void execute2() {
		activity.finish();
	}
}

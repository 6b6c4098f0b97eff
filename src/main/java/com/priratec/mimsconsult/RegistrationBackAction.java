/*
 * Toolbar action shown with the back icon; running it finishes the registration activity that was
 * passed in.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class RegistrationBackAction extends IndexedAction {
	private RegistrationActivity activity;
	
	public RegistrationBackAction(RegistrationActivity activity) {
		super(R.drawable.icon_back);
		this.activity = activity;
	}

	@Override
	public final void execute2() {
		activity.finish();
	}
}
